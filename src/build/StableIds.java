import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Writes aapt2's --stable-ids file from the int fields of the committed R.java, so its ids hold. */
public class StableIds {
    public static void main(String[] args) throws Exception {
        Pattern type = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+) = (-?\\d+|0x[0-9a-fA-F]+);");
        List<String> out = new ArrayList<>();
        String current = null;
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            Matcher t = type.matcher(line);
            if (t.find()) { current = t.group(1); continue; }
            Matcher f = field.matcher(line);
            if (current == null || current.equals("styleable") || !f.find()) continue;
            long id = Long.decode(f.group(2)) & 0xffffffffL;
            out.add(String.format("com.belvotor:%s/%s = 0x%08x", current, f.group(1), id));
        }
        Files.write(Path.of(args[1]), out);
    }
}
