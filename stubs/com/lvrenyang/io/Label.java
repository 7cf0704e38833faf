// Stand-in for the label-drawing class of the lvrenyang label printer SDK (com.lvrenyang.io), not
// served by any registry: it keeps each page drawn (texts decoded as GBK, QR contents, positions)
// and each print job (page + copies) in lists a caller can read. Nothing is sent to a device, and
// printing on a closed IO does nothing and returns false.
package com.lvrenyang.io;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Label {

    private static final Charset GBK = Charset.forName("GBK");

    /** One element drawn on a page: kind is "text" or "qrcode". */
    public static final class Item {
        public final String kind;
        public final int x;
        public final int y;
        /** Text: font height and style; QR code: version, error level, unit width, rotation. */
        public final int[] params;
        public final String content;

        Item(String kind, int x, int y, int[] params, String content) {
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.params = params;
            this.content = content;
        }

        @Override
        public String toString() {
            return kind + "@" + x + "," + y + ":" + content;
        }
    }

    /** A page as opened by PageBegin, with the items drawn on it. */
    public static final class Page {
        public final int x;
        public final int y;
        public final int width;
        public final int height;
        public final int rotation;
        public final List<Item> items = new ArrayList<>();

        Page(int x, int y, int width, int height, int rotation) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }

        /** The drawn texts, in drawing order. */
        public List<String> texts() {
            List<String> out = new ArrayList<>();
            for (Item item : items) {
                if (item.kind.equals("text")) {
                    out.add(item.content);
                }
            }
            return out;
        }
    }

    /** A page sent to print, with its number of copies. */
    public static final class PrintJob {
        public final Page page;
        public final int copies;

        PrintJob(Page page, int copies) {
            this.page = page;
            this.copies = copies;
        }
    }

    private IO io = new IO();
    private Page current;
    private Page lastEnded;
    private final List<Page> pages = new ArrayList<>();
    private final List<PrintJob> jobs = new ArrayList<>();

    public void Set(IO io) {
        this.io = io;
    }

    public IO GetIO() {
        return io;
    }

    public boolean PageBegin(int x, int y, int width, int height, int rotation) {
        current = new Page(x, y, width, height, rotation);
        return true;
    }

    public boolean DrawPlainText(int x, int y, int fontHeight, int style, byte[] text) {
        return add(new Item("text", x, y, new int[] {fontHeight, style}, new String(text, GBK)));
    }

    /** The content is read in the default charset, the one String.getBytes() uses. */
    public boolean DrawQRCode(int x, int y, int version, int errorLevel, int unitWidth, int rotation, byte[] content) {
        return add(new Item("qrcode", x, y, new int[] {version, errorLevel, unitWidth, rotation},
                new String(content, Charset.defaultCharset())));
    }

    public boolean PageEnd() {
        if (current == null) {
            return false;
        }
        pages.add(current);
        lastEnded = current;
        current = null;
        return true;
    }

    /** Prints the last ended page the given number of times; false when the IO is closed. */
    public boolean PagePrint(int copies) {
        if (io == null || !io.IsOpened() || lastEnded == null) {
            return false;
        }
        jobs.add(new PrintJob(lastEnded, copies));
        return true;
    }

    /** Every page ended with PageEnd, printed or not. */
    public List<Page> getPages() {
        return Collections.unmodifiableList(pages);
    }

    /** Every print job, in order. */
    public List<PrintJob> getPrintJobs() {
        return Collections.unmodifiableList(jobs);
    }

    /** The page of every print job, in order. */
    public List<Page> getPrintedPages() {
        List<Page> out = new ArrayList<>();
        for (PrintJob job : jobs) {
            out.add(job.page);
        }
        return out;
    }

    private boolean add(Item item) {
        if (current == null) {
            return false;
        }
        current.items.add(item);
        return true;
    }
}
