/*
 * Static string helpers for the rest of the package: splitting with index lookups that fall back
 * to an empty string, conversions to numbers, dates, colors and org.json objects that mostly
 * return 0, null or an empty object instead of throwing, quote handling for SQL text, and
 * expansion of {{key}} placeholders with values read through mymodel_pref. The placeholder methods
 * chain together: transform_acc_tp_pref splits a query into words and hands each to
 * convert_acc_tp_pref, while replace_str_with_value rewrites a whole string in one pass. No state
 * is shared between calls apart from the log tag.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_string {

    /**
     * Log tag used by every Log call in this class.
     */
    static String TAG = "mm_string";

    /**
     * An empty string gives an empty result, because StringUtils treats the end index -1 as
     * counting back from the end and returns empty when start passes end; null still throws, since
     * s.length() runs before StringUtils sees it.
     */
    public static String removeLastCharOptional(String s) {
        return StringUtils.substring(s, 0, s.length() - 1);
    }

    /**
     * Returns tab[i], or an empty string when i is past the end, so a short split result never
     * throws here; a negative i passes the size check, throws inside the try and also yields an
     * empty string.
     */
    public static String get_explode(String[] tab, int i) {
        String valeur = "";
        int nb = tab.length;
        if (nb > i) {
            try { valeur = tab[i]; } catch (Exception e) { e.printStackTrace();}
        }
        return valeur;
    }

    /**
     * Turns each backslash-double-quote into a double quote, then each backslash-single-quote into
     * a single quote, so the text a\"b becomes a"b; any other backslash is kept.
     */
    public static String unescape(String ch) {
        String current_echape = "\\\"";
        String return_ch = ch;
        current_echape = "\\'";
        return_ch = mymodel_string.string_replace(return_ch, "\\\"","\"");
        return_ch = mymodel_string.string_replace(return_ch, current_echape, "'");
        return return_ch;
    }

    /**
     * Doubles every single quote, the SQL way of writing a quote inside a quoted literal: it's
     * becomes it''s. No backslashes are added. replace_str_with_value uses this when protection is
     * on.
     */
    public static String addslashes(String ch) {
        String return_ch = ch.replace("'","''");
        return return_ch;
    }

    /**
     * Case-sensitive, unlike ifstringcontains and containsIgnoreCase; a null chaine throws.
     */
    public static Boolean StrExist(String chaine, String string_to_find) {
        Log.d(TAG, "StrExist start, detect " + string_to_find + " in " + chaine);
        Boolean exist = false;
        if (chaine.contains(string_to_find)) { exist = true; }
        return exist;
    }

    /**
     * Reorders a year-month-day date with an optional time into day-month-year and cuts the time
     * to hours and minutes, so YYYY-MM-DD hh:mm:ss becomes DD-MM-YYYY hh:mm. The date part is
     * everything before the first space.
     */
    public static String StrDateEntoFr(String date_en) {
        Log.d(TAG, "StrDateEntoFr");
        String date_fr = "", time_fr = "";
        String[] explodespace = date_en.split(" ");
        try { date_en = explodespace[0]; }  catch (Exception e) { e.printStackTrace();date_en = "";}
        // With no space in the input, time_fr is set to null and only the date part is
        // returned.
        try { time_fr = explodespace[1]; }  catch (Exception e) { e.printStackTrace();time_fr = null;}
        String[] explodetiret = date_en.split("-");
        // Fewer than three dash-separated parts throw inside the try and leave date_fr empty,
        // while a time may still be appended after it.
        try { date_fr = explodetiret[2] + "-" + explodetiret[1] + "-" + explodetiret[0]; }
        catch (Exception e) { e.printStackTrace(); }
        Log.d(TAG, "date_fr : " + date_fr);
        Log.d(TAG, "time_fr : " + time_fr);
        if (time_fr == null) { return date_fr; }
        // Precondition: the time part holds at least one colon, since explodetwodot[1] is read
        // outside any try block.
        String[] explodetwodot = time_fr.split(":");
        date_fr += " " + explodetwodot[0] + ":" + explodetwodot[1];
        return date_fr;
    }

    /**
     * A missing key or non-numeric text gives 0, and the parse error is dropped without logging.
     */
    public static int JSONStrToInt(JSONObject objet, String name) {
        int number = 0;
        String my_number = mymodel_json.StrIsInObj(objet, name);
        try { number = Integer.parseInt(my_number); } catch (Exception e)  { }
        return number;
    }

    /**
     * A null object gives an empty string rather than the text null.
     */
    public static String JsonObjectToStr(JSONObject objet_json) {
        String chaine = "";
        if (objet_json != null) {
            try { chaine = objet_json.toString(); } catch (Exception e) { e.printStackTrace(); }
        } return chaine;
    }

    /**
     * An empty string or text that is not a JSON object gives a new empty JSONObject, so callers
     * can read keys without a null check; chaine itself must not be null, because equals is called
     * on it.
     */
    public static JSONObject StrToJsonObject(String chaine) {
        JSONObject objet_json = new JSONObject();
        if (!chaine.equals("")) {
            try {
                objet_json = new JSONObject(chaine);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } return objet_json;
    }

    /**
     * Same fallback as StrToJsonObject, for arrays: empty or invalid text yields an empty
     * JSONArray.
     */
    public static JSONArray StrToJsonArray(String chaine) {
        JSONArray array_json = new JSONArray();
        if (!chaine.equals("")) {
            try {
                array_json = new JSONArray(chaine);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } return array_json;
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and a set of color names; anything
     * else returns 0, which as an ARGB int is fully transparent black.
     */
    public static int StrToColor(String couleur) {
        int code_color = 0;
        try { code_color = Color.parseColor(couleur); } catch (Exception e) {   e.printStackTrace(); }
        return code_color;
    }

    public static String StrReplace(String ch_src,  String find, String rapl) {
        return ch_src.replace(find, rapl);
    }

    /**
     * Removes every backslash, not only those that escape something: a followed by two backslashes
     * and b becomes ab.
     */
    public static String stripslashes(String ch) {
        String return_ch = ch.replace("\\", "");
        return return_ch;
    }

    public static Float StrToFloat(String chaine) {
        Float val_float = 0F;
        // Only unsigned decimals pass: 12, 0.5 and .5 parse, while -1, 5. and 1e3 fail the regex
        // and return 0. A null chaine throws at matches.
        if(!chaine.matches("\\d*\\.?\\d+")) { chaine = ""; }
        if(!chaine.equals("")) {  try {  val_float = Float.parseFloat(chaine); } catch (NumberFormatException e) { e.printStackTrace();}
        } return val_float;
    }

    /**
     * Picks the pattern by length: exactly 16 characters, as in YYYY-MM-DD hh:mm, drops the
     * seconds, and any other length expects YYYY-MM-DD hh:mm:ss. Unparsable text returns null, so
     * callers must check for it. A new SimpleDateFormat is built per call, which keeps that
     * non-thread-safe class out of shared use; it uses the default locale and time zone.
     */
    public static Date StrToDateHour(String chaine) {
        int taille = mymodel_string.StrLength(chaine);
        Log.i(TAG, "StrToDateHour length_string : " + taille);

        String pattern = "yyyy-MM-dd' 'HH:mm:ss";
        if (taille == 16) { Log.i(TAG, "pattern corrig\u00e9 : " + taille); pattern = "yyyy-MM-dd' 'HH:mm"; }
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        try {
            date = simpleDateFormat.parse(chaine);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * DateFormat.parse reads from the start and ignores trailing text, so a date-time string also
     * parses here, to midnight of that day in the default time zone; unparsable text gives null.
     */
    public static Date StrToDate(String chaine) {
        int taille = mymodel_string.StrLength(chaine);
        Log.i(TAG, "StrToDate length_string : " + taille);

        String pattern = "yyyy-MM-dd";
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        try {
            date = simpleDateFormat.parse(chaine);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Double StrToDouble(String chaine) {
        Double val_double = 0D;
        // Unlike StrToFloat, null maps to 0.0 here and a leading minus is kept (coordinates west
        // or south). Exponent forms still return 0 because of the regex.
        if (chaine == null) { chaine = "0.0"; }
        if(!chaine.matches("-?\\d*\\.?\\d+")) { chaine = ""; }
        if(!chaine.equals("")) { try { val_double = Double.parseDouble(chaine); } catch (NumberFormatException e) { e.printStackTrace();}
        } return val_double;
    }

    /**
     * Null, empty, non-numeric or out-of-range text such as 3000000000 all give 0, because
     * Integer.parseInt throws NumberFormatException for each; a decimal such as 1.5 also gives 0,
     * not 1.
     */
    public static Integer StrToInt(String chaine) {
        int number = 0;
        try {
            number = Integer.parseInt(chaine);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } return number;
    }

    /**
     * Null and empty both count as 0 characters.
     */
    public static Integer StrLength(String ch) {
        if (ch == null) {  ch = ""; }
        int taille = 0;
        if (! ch.equals("")) {
            taille =ch.length();
        } return taille;
    }

    /**
     * Gives 16 lowercase hex characters cut from a random UUID, not a UUID in its dashed form.
     */
    public static String gen_uuid() {
        return generateSeed(16, false);
    }

    /**
     * Builds a random string of exactly len characters. The numeric branch appends one random
     * digit per loop; the other appends 32 hex characters from a random UUID with dashes removed,
     * so len 40 takes two UUIDs. len 0 gives an empty string; a negative len makes substring
     * throw.
     */
    public static String generateSeed(int len, boolean numeric){
        String str = "";
        if (numeric) {
            while (str.length() < len) { str += ThreadLocalRandom.current().nextInt(0,9); }
        } else {
            while (str.length() < len) { str += UUID.randomUUID().toString().replace("-", ""); }
        }
        // Cuts the overshoot, since the UUID branch grows the string in steps of 32: for len 16,
        // one UUID gives 32 characters and the first 16 are kept.
        str = str.substring(0, len);
        return(str);
    }

    /**
     * Reads line by line with the platform default charset and ends each line with \n, so \r\n
     * endings become \n and non-empty input always ends with a newline; an IOException stops
     * reading and returns what was read so far. The whole content goes to the debug log.
     */
    public static String buffer_to_string(InputStream inputStrem) {
        Log.d(TAG, "buffer_to_string start");
        InputStreamReader isr = new InputStreamReader(inputStrem);
        BufferedReader reader = new BufferedReader(isr);
        StringBuilder builder = new StringBuilder();
        String line;
        try { while ((line = reader.readLine()) != null) {
            builder.append(line).append("\n"); }
            reader.close(); } catch (IOException e) { e.printStackTrace(); }
        Log.d(TAG, "buffer_to_string return : " + builder.toString());
        return builder.toString();
    }

    /**
     * Truncates to at most takeaway characters; shorter strings come back unchanged. takeaway must
     * not be negative, or substring throws.
     */
    public static String keepChar(String chaine, int takeaway) {
        if (chaine.length() > takeaway) { chaine = chaine.substring(0, takeaway); }
        return chaine;
    }

    /**
     * Keeps at most take characters after the first point: 3.14159 with take 2 gives 3.14. A
     * string without a point still gains one, 12 gives 12., because the missing second part
     * becomes empty; text after a second point is dropped, 1.2.3 gives 1.2.
     */
    public static String removeafterpoint(String chaine, int take) {
        String explode_0 = "", explode_1 = "";
        String[] split = chaine.split("\\.");
        int nb = split.length;
        if (nb > 0) {
            try { explode_0 = split[0]; } catch (Exception e) { e.printStackTrace(); }
            try { explode_1 = split[1]; } catch (Exception e) { e.printStackTrace(); }
            chaine = explode_0 + "." + keepChar(explode_1, take);
        }
        return chaine;
    }

    /**
     * Strips one character from each end, so [abc] gives abc; the input needs at least two
     * characters, otherwise a substring call throws.
     */
    public static String removeFirstAndLastChar(String chaine) {
        String myStr = chaine.substring(1);
        myStr = myStr.substring(0, myStr.length() - 1);
        return myStr;
    }

    /**
     * Returns only the last character: abc gives c. An empty string throws.
     */
    public static String removeLastChar2(String chaine) {
        String myStr = chaine.substring(chaine.length() - 1);
        return myStr;
    }

    /**
     * Empty input returns empty instead of throwing, and abc gives ab; null throws at equals.
     */
    public static String removeLastChar(String chaine) {
        String myStr = "";
        if (chaine.equals("")) { return myStr; }
        myStr = chaine.substring(0, chaine.length() - 1);
        return myStr;
    }

    /**
     * Case-insensitive and null-tolerant through StringUtils: a null on either side gives false.
     */
    public static Boolean ifstringcontains(String chaine, String substr) {
        return StringUtils.containsIgnoreCase(chaine, substr);
    }

    /**
     * delimiter is a regular expression, so characters such as . or | must be escaped, as
     * SearchStyle does with \\|; trailing empty parts are dropped, so a,b,, gives two parts.
     */
    public static String[] StrExplode(String s, String delimiter) {
        return s.split(delimiter);
    }

    public static String[] ExplodeString(String text, String split) {
        return text.split(split);
    }

    /**
     * Like get_explode, but any out-of-range index, high or negative, is caught inside the try and
     * gives an empty string; an empty array skips the lookup.
     */
    public static String GetValueIndex(String[] myArrayofStrings, int posititonexplode) {
        String valeur = "";
        if (myArrayofStrings.length > 0) {
            try{
                valeur = myArrayofStrings[posititonexplode];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return valeur;
    }

    /**
     * Splits with delimiter as a regex and adds each piece as a string element, so a,b with ,
     * gives ["a","b"]; a trailing delimiter adds no empty element, since split drops trailing
     * empty parts.
     */
    public static JSONArray explode_jsonarray(String chaine, String delimiter) {
        String[] split = chaine.split(delimiter);
        int nb = split.length;
        JSONArray tabexplodejson = new JSONArray();
        for (int i=0; i < nb; i++) {
            mymodel_json.PutStrInArray(tabexplodejson, mymodel_string.get_explode(split,i));
        } return tabexplodejson;
    }

    /**
     * Resolves one {{key}} token from preferences. {{new_date}} returns an empty string before any
     * lookup. Double quotes in the key are removed for the lookup and the found value is wrapped
     * in double quotes again, so {{"city"}} with city stored as v gives "v". An empty value comes
     * back as is, without quotes.
     */
    public static String replace_by_pref(Context context, String value_to_replace) {
        Log.v(TAG,"replace_by_pref start => " + value_to_replace);

        // Every {{ and }} in the text is removed, not only the outer pair.
        String value_name = value_to_replace.replace("{{", "");
        value_name = value_name.replace("}}", "");

        if (value_to_replace.equals("{{new_date}}") ) {
            Log.v(TAG,"exclu {{new_date}}");
            return "";
        }

        Boolean exist = mymodel_string.containsIgnoreCase(value_name, "\""); // gere valeur contenant "
        if (exist) {
            Log.e(TAG,"cl\u00e9 contient double quote je supprime pour reproteger ensuite");
            value_name = mymodel_string.StrReplace(value_name, "\"","");
        } else { Log.e(TAG,"cl\u00e9 contient pas double quote ..."); }

        String  chaine_replace = mymodel_pref.get_my_value_string_preference(context, value_name);
        if (chaine_replace.equals("")) {
            Log.e(TAG,"trouve pas valeur pour cl\u00e9 pref => '" + value_name  + "'");
            return chaine_replace;
        } else {
            Log.e(TAG,"trouve valeur pour cl\u00e9 pref => '" + value_name  + "'");
            if (exist) {
                Log.e(TAG,"cl\u00e9 contient double quote je reprotege ensuite");
                chaine_replace = "\"" + chaine_replace + "\"";
            }
        }
        return chaine_replace;
    }

    /**
     * An empty searchStr matches anything, even a null str. Pattern.LITERAL makes characters such
     * as . or * match themselves, and the two flags are distinct bits, so adding them equals
     * OR-ing them. Without UNICODE_CASE, case folding covers only US-ASCII letters.
     */
    public static boolean containsIgnoreCase(String str, String searchStr)     {
        if (searchStr.equals("")) return true;
        if (str == null || searchStr == null) return false;
        if (str.equals("")) return false;

        final Pattern pattern = Pattern.compile(searchStr, Pattern.CASE_INSENSITIVE + Pattern.LITERAL);
        return pattern.matcher(str).find();
    }

    public static String StrToUppercase (String ch) {
        return ch.toUpperCase();
    }

    public static String Trim (String ch) {
        return ch.trim();
    }

    /**
     * Removes every \n and \r outright, so lines are joined with nothing between them: a, newline,
     * b becomes ab.
     */
    public static String RemoveLineBreak (String ch) {
        String return_ch = ch.replace("\n", "").replace("\r", "");
        return return_ch;
    }

    /**
     * Counts non-overlapping matches, so aaaa with aa gives 2; a null or empty string gives 0
     * through StringUtils.
     */
    public static int CounterCharacter(String ch, String find) {
        return StringUtils.countMatches(ch, find);
    }

    /**
     * Replaces every literal occurrence; given is not a regex, unlike the split helpers.
     */
    public static String string_replace(String ch, String given, String replacement) {
        return ch.replace(given, replacement);
    }

    /**
     * Expands each {{key}} token from preferences; with protection on, a stored value it's becomes
     * 'it''s'. A failure on one token is logged and that token stays as it was.
     */
    public static String replace_str_with_value(Context context, String query_str, Boolean with_protection) {
        // The matcher scans the unchanged query_str while edits go to this copy, so replacements
        // never shift the match positions.
        String newstring = new String(query_str);
        // A token is {{, then a run of characters other than }, then }}; a key containing } is not
        // matched.
        String regex = "\\{\\{[^\\}]*\\}\\}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(query_str);
        while (m.find()) {
            try {
                String word_start = query_str.substring(m.start(), m.end());
                String cle_extract = word_start.replace("{{", "").replace("}}", "");
                String value_new = mymodel_pref.get_my_value_string_preference(context, cle_extract) ;

                String protect = "";
                // With protection on, each value is wrapped in single quotes for SQL, and its
                // single quotes are doubled.
                if (with_protection) { protect = "'";}
                // gen_date overrides any stored preference of that name, though the lookup above
                // still runs.
                if (cle_extract.equals("gen_date")) {
                    value_new = mymodel_date.gen_date();
                }
                // String.replace swaps every copy of the token at once; a repeated token is looked
                // up again on its later match but by then finds nothing left to replace.
                newstring = newstring.replace(word_start, protect + (with_protection ? addslashes(value_new) : value_new) + protect );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newstring;
    }

    public static String trim(final String str) {
        if (str.length() >= 0) { return str.trim(); }
        return str;
    }

    /**
     * Cuts only when end fits the length: hello with 1 and 3 gives el, while hi with 0 and 5 comes
     * back unchanged. A negative start, or a start past end, throws inside the try and also
     * returns the input unchanged.
     */
    public static String substr(String chaine, int start, int end) {
        if (chaine.length() >= end) {
            try {
                chaine = chaine.substring(start, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chaine;
    }

    public static String strtolower(String chaine) {
        return chaine.toLowerCase();
    }

    public static String[] explode(String s, String delimiter) {
        return s.split(delimiter);
    }

    //gere pour utilisatio de expression avec plusieurs cle {{auth_token}} {{auth_token}}

    public static String transform_acc_tp_pref(Context context, String query) {
        Log.i(TAG,"transform_acc_tp_pref");
        String list_response = "";
        // Splits on each single space; runs of spaces give empty words that pass through
        // unchanged, so inner spacing survives, but split drops trailing empty parts.
        String[] split = explode(query," ");
        for (int i = 0, n = split.length; i < n; i++) {
            String item = split[i];
            String after_modif = convert_acc_tp_pref(context, item);
            // Each word, the last one included, is followed by one space, so a b comes back as a b
            // with a trailing space.
            list_response += after_modif + " ";
        }
        Log.i(TAG,"retourne transform_acc_tp_pref => " + list_response);
        return list_response;
    }

    /**
     * Expands {{key}} tokens only when the word contains id_selected in any letter case; any other
     * word is returned unchanged.
     */
    public static String convert_acc_tp_pref(Context context, String query) {
        Log.i(TAG,"convert_acc_tp_pref start for " + query);
        String return_val = query;
        Boolean trouver = false;
        // matches needs the whole word to fit, and . does not cross line breaks, so a word holding
        // a newline is never treated as a parameter.
        if (query.matches("(?i).*id_selected.*") == true) { //cette partie de l'url est un parametre
            Log.i(TAG,"detection ok de id_selected");
            trouver = true;
        }
        if (trouver == true) {
            // The lazy group stops at the first }}, so {{a}}x{{b}} yields the keys a and b
            // separately.
            String val_regex = "\\{\\{(.*?)\\}\\}";
            Pattern p = Pattern.compile(val_regex);
            Matcher m = p.matcher(query);
            while (m.find()) {
                String pref_to_find = m.group(1);
                Log.i(TAG,"pattern trouv\u00e9 ! " + pref_to_find);
                // rechercher dans pref cette valeur
                String valeur_to_modify = mymodel_pref.get_my_value_string_preference(context, pref_to_find);
                Log.i(TAG,"valeur trouv\u00e9e dans pref ! " + valeur_to_modify);
                // faire le replace
                return_val = StrReplace(return_val, "{{" + pref_to_find + "}}", valeur_to_modify);
                Log.i(TAG,"apres replace ! " + return_val);
            }

        } else {
            // rien a faire ..
            Log.i(TAG,"pas de modification de la valeur");
            return_val = query; // renvoie comme envoyé
        }
        Log.i(TAG,"retourne valeur");
        return return_val;
    }

    /**
     * Same result as RemoveLineBreak.
     */
    public static String remove_line_break(String ch) {
        String return_ch = ch.replace("\n", "").replace("\r", "");
        return return_ch;
    }
}
