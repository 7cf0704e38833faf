/*
 * Applies display styles stored as rows of the style_smartphone table, fetched by id through
 * mymodel_sqlite.get_tbl_sqlite, to text views, buttons and layouts, and builds small HTML style
 * snippets. Each styling call does its own row lookup, reads font, size, color, gravity and
 * padding through mymodel_json, loads the typeface with mymodel_font and converts padding from dp
 * with mymodel_gui.dpToPxInt. Padding is a comma-separated text in left, top, right, bottom order.
 * SearchStyle works apart from the database, picking a value out of a key|value list.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvotor.R;

import org.json.JSONObject;

public class mymodel_style {

    public static String TAG = "mm_style";

    /**
     * Gives the view the bg_edittext_icon drawable as its background, replacing any earlier one.
     */
    public static void apply_input_bg(Activity activity, TextView txt) {
        txt.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_edittext_icon));
    }

    /**
     * Prepares the text before styling: a backslash followed by a newline, and every <br>, become
     * the system line separator, then {{key}} tokens are filled from preferences without SQL
     * quoting, then escaped quotes are unescaped. Unescaping comes last, so escapes inside
     * filled-in values are undone too. A null view returns at once; a null chaine throws at
     * equals.
     */
    public static void apply_style_text(Activity activity, TextView txt, String chaine, String id_style) {
        if (txt == null) { return; }

        String nom = chaine;
        if (!nom.equals("")) {
            nom = nom.replace("\\\n" , System.getProperty("line.separator") );
            nom = nom.replace("<br>", System.getProperty("line.separator") );
            nom = mymodel_string.replace_str_with_value(activity, nom, false);
            nom = mymodel_string.unescape(nom);
        }

        JSONObject config_global_info = mymodel_sqlite.get_tbl_sqlite(activity, "style_smartphone", "id", id_style, "", "");

        int background_color = mymodel_json.ColorIsInObj(config_global_info, "background_color");
        String id_background = mymodel_json.StrIsInObj(config_global_info, "id_background");

        String id_font_label = mymodel_json.StrIsInObj(config_global_info, "id_font");
        float font_size_label =  mymodel_json.FloatIsInObj(config_global_info, "font_size");
        int color_label = mymodel_json.ColorIsInObj(config_global_info, "color");

        Typeface font_obj = mymodel_font.load_font(activity, id_font_label);
        txt.setTypeface(font_obj);


        txt.setTextColor(color_label);
        // Horizontal centering is fixed for every style; only the vertical gravity comes from the
        // row.
        txt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // A zero or negative size keeps the view's existing text size, as in apply_style_btn.
        if (font_size_label > 0) {
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP,font_size_label);
        }
        txt.setText(nom);
        // CENTER_VERTICAL is the default; the gravity field may switch it to BOTTOM or TOP, and
        // any other value, or none, keeps the default.
        txt.setGravity(Gravity.CENTER_VERTICAL);
        String gravity = mymodel_json.StrIsInObj(config_global_info, "gravity");
        if (gravity.equals("BOTTOM")) {
            txt.setGravity(Gravity.BOTTOM);
        } if (gravity.equals("TOP")) {
            txt.setGravity(Gravity.TOP);
        } if (gravity.equals("CENTER_VERTICAL")) {
            txt.setGravity(Gravity.CENTER_VERTICAL);
        }


        // Padding is read as left,top,right,bottom in dp, for example 8,4,8,4, with each part
        // converted to pixels by mymodel_gui.dpToPxInt. Precondition: at least four
        // comma-separated parts, since indexes 0 to 3 are read without a bounds check.
        String padding = mymodel_json.StrIsInObj(config_global_info, "padding");
        if (!padding.equals("")) {

            String[] sep_padding = mymodel_string.explode( padding +"", "," );
            int padding_left = mymodel_json.StrToInt(sep_padding[0]);
            int padding_top = mymodel_json.StrToInt(sep_padding[1]);
            int padding_right = mymodel_json.StrToInt(sep_padding[2]);
            int padding_bottom = mymodel_json.StrToInt(sep_padding[3]);

            txt.setPadding( mymodel_gui.dpToPxInt(activity, padding_left),
                    mymodel_gui.dpToPxInt(activity, padding_top),
                    mymodel_gui.dpToPxInt(activity, padding_right),
                    mymodel_gui.dpToPxInt(activity, padding_bottom) );
        }
    }



    /**
     * Same styling as apply_style_text for a Button, but the text gets only the line-break
     * conversion and the gravity is always CENTER, whatever the row's gravity field holds.
     */
    public static void apply_style_btn(Activity activity, Button btn, String chaine, String id_style) {
        if (btn == null) { return; }

        String nom = chaine;
        // No placeholder expansion or unescape here.
        if (!nom.equals("")) {
            nom = nom.replace("\\\n" , System.getProperty("line.separator") );
            nom = nom.replace("<br>", System.getProperty("line.separator") );
        }

        JSONObject config_global_info = mymodel_sqlite.get_tbl_sqlite(activity, "style_smartphone", "id", id_style, "", "");

        int background_color = mymodel_json.ColorIsInObj(config_global_info, "background_color");
        String id_background = mymodel_json.StrIsInObj(config_global_info, "id_background");

        String id_font_label = mymodel_json.StrIsInObj(config_global_info, "id_font");
        float font_size_label =  mymodel_json.FloatIsInObj(config_global_info, "font_size");
        int color_label = mymodel_json.ColorIsInObj(config_global_info, "color");


        Typeface font_obj = mymodel_font.load_font(activity, id_font_label);
        btn.setTypeface(font_obj);


        btn.setTextColor(color_label);
        btn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        if (font_size_label > 0) {
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,font_size_label);
        }
        btn.setText(nom);

        btn.setGravity(Gravity.CENTER);


        // Same four-part dp padding format and precondition as in apply_style_text.
        String padding = mymodel_json.StrIsInObj(config_global_info, "padding");
        if (!padding.equals("")) {
            String[] sep_padding = mymodel_string.explode( padding +"", "," );
            int padding_left = mymodel_json.StrToInt(sep_padding[0]);
            int padding_top = mymodel_json.StrToInt(sep_padding[1]);
            int padding_right = mymodel_json.StrToInt(sep_padding[2]);
            int padding_bottom = mymodel_json.StrToInt(sep_padding[3]);

            btn.setPadding( mymodel_gui.dpToPxInt(activity, padding_left),
                    mymodel_gui.dpToPxInt(activity, padding_top),
                    mymodel_gui.dpToPxInt(activity, padding_right),
                    mymodel_gui.dpToPxInt(activity, padding_bottom) );
        }

    }

    /**
     * Applies a left,top,right,bottom dp padding text to a LinearLayout; an empty text leaves the
     * current padding, and fewer than four parts throws.
     */
    public static void apply_padding_zone(Activity activity, LinearLayout zone, String padding) {
        if (!padding.equals("")) {
            String[] sep_padding = mymodel_string.explode( padding +"", "," );
            int padding_left = mymodel_json.StrToInt(sep_padding[0]);
            int padding_top = mymodel_json.StrToInt(sep_padding[1]);
            int padding_right = mymodel_json.StrToInt(sep_padding[2]);
            int padding_bottom = mymodel_json.StrToInt(sep_padding[3]);

            zone.setPadding( mymodel_gui.dpToPxInt(activity, padding_left),
                    mymodel_gui.dpToPxInt(activity, padding_top),
                    mymodel_gui.dpToPxInt(activity, padding_right),
                    mymodel_gui.dpToPxInt(activity, padding_bottom) );
        }
    }

    /**
     * GridView twin of apply_padding_zone, with the same format and precondition.
     */
    public static void apply_padding_zone_gridview(Activity activity, GridView zone, String padding) {
        if (!padding.equals("")) {
            String[] sep_padding = mymodel_string.explode( padding +"", "," );
            int padding_left = mymodel_json.StrToInt(sep_padding[0]);
            int padding_top = mymodel_json.StrToInt(sep_padding[1]);
            int padding_right = mymodel_json.StrToInt(sep_padding[2]);
            int padding_bottom = mymodel_json.StrToInt(sep_padding[3]);

            zone.setPadding( mymodel_gui.dpToPxInt(activity, padding_left),
                    mymodel_gui.dpToPxInt(activity, padding_top),
                    mymodel_gui.dpToPxInt(activity, padding_right),
                    mymodel_gui.dpToPxInt(activity, padding_bottom) );
        }
    }


    /**
     * Returns a CSS rule for p elements built from the row's color text and its font_size read as
     * an int and used in em: color #333333 with font_size 2 gives <style>p {color : #333333;
     * font-size : 2em}</style>.
     */
    public static String apply_style_html(Activity activity, String id_style) {
        JSONObject config_global_info = mymodel_sqlite.get_tbl_sqlite(activity, "style_smartphone", "id", id_style, "", "");

        int background_color = mymodel_json.ColorIsInObj(config_global_info, "background_color");
        String id_background = mymodel_json.StrIsInObj(config_global_info, "id_background");

        String id_font_label = mymodel_json.StrIsInObj(config_global_info, "id_font");
        int font_size_label =  mymodel_json.IntIsInObj(config_global_info, "font_size"); // pour condition em
        String color_label = mymodel_json.StrIsInObj(config_global_info, "color");

        Typeface font_obj = mymodel_font.load_font(activity, id_font_label);

        String padding = mymodel_json.StrIsInObj(config_global_info, "padding");
        if (!padding.equals("")) {

            String[] sep_padding = mymodel_string.explode( padding +"", "," );
            int padding_lefthtml = mymodel_json.StrToInt(sep_padding[0]);
            int padding_tophtml = mymodel_json.StrToInt(sep_padding[1]);
            int padding_righthtml = mymodel_json.StrToInt(sep_padding[2]);
            int padding_bottomhtml = mymodel_json.StrToInt(sep_padding[3]);
        }

        String retour_html = "<style>p {color : " + color_label + "; font-size : " + font_size_label + "em}</style>";

        return  retour_html;
    }



    public static String load_css_style(Activity activity, String id_css) {
        JSONObject config_global_info = mymodel_sqlite.get_tbl_sqlite(activity, "css_smartphone", "id", id_css, "", "");

        int background_color = mymodel_json.ColorIsInObj(config_global_info, "background_color");
        String id_background = mymodel_json.StrIsInObj(config_global_info, "id_background");

        // The css_code field of the CSS_Smartphone row with this id is wrapped as is in a style
        // element.
        JSONObject css_info = mymodel_sqlite.get_tbl_sqlite(activity, "CSS_Smartphone", "id", id_css, "", "");
        String css_code = mymodel_json.StrIsInObj(css_info, "css_code");

        String retour_html = "<style>" + css_code + "</style>";

        return  retour_html;
    }


    /**
     * Looks key_to_find up in a list such as title|big,body|small, where key body gives small.
     * Every entry is checked and the last match wins; no match or an empty list gives an empty
     * string. Precondition: each entry has text after its |, since explode_second[1] is read
     * unguarded and split drops a trailing empty part.
     */
    public static String SearchStyle(String key_to_find, String id_style_related) {
        String value = "";
        if (!id_style_related.equals("")) {
            String[] explode_firstlvl = mymodel_string.explode( id_style_related, ",");
            int length_explode = explode_firstlvl.length;

            if (length_explode > 0) {    // Loop through each key_find|value
                for (int i = 0; i < length_explode; i++) {
                    String todecode = explode_firstlvl[i];
                    // The pipe is escaped because explode passes the delimiter to split as a
                    // regex, where a bare | would split between every character.
                    String[] explode_second = mymodel_string.explode(todecode, "\\|");
                    int length_explode_two = explode_second.length;
                    String key_comes_from_server = explode_second[0]; // cle ajouter par le serveur
                    String css_select_server_server = explode_second[1]; // css a appliquer
                    if (key_comes_from_server.equals(key_to_find)) { value = css_select_server_server; }
                }
            }
        }
        return value;
    }

}
