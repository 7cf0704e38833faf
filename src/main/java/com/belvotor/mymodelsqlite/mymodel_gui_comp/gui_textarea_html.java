/*
 * Two helpers for HTML-formatted text fields. construct_textarea_html builds an EditText from a
 * field descriptor, sizes it from the stored screen orientation, can give it keyboard focus, fills
 * it with the unescaped stored value and adds it to the layout. PostFixHTML takes an edited
 * fragment (field name and value) and normalizes its markup. It turns tab sequences and
 * non-breaking spaces into spaces, turns simple bold spans into b tags and drops stray breaks. It
 * then stores the result in the result object under the field name.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_string;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gui_textarea_html
{

    static final String TAG = "MM_form_textarea";

    /**
     * zone_champ_text_dyn may be null; the field is then built but not added, and an error is
     * logged.
     */
    public static void construct_textarea_html(final LinearLayout zone_champ_text_dyn,
                                               final JSONObject dataField,
                                               String value_sqlite,
                                               final Activity mAct,
                                               Boolean enabled) throws JSONException {

        Log.v (TAG, "FONCTION construct_textarea_html DATA " + dataField);

        String data_focus = mymodel_json.StrIsInObj (dataField, "focus_enable");
        int  field_position = mymodel_json.IntIsInObj (dataField, "pos");
        String traduit = mymodel_json.StrIsInObj (dataField, "traduit");
        String title_field = mymodel_json.StrIsInObj (dataField, "title_fr");

        String field_name = mymodel_json.StrIsInObj (dataField, "name");

        String tag_edit_text = field_name;

        // When "traduit" is "true", the user's language is appended to the tag. For example, field
        // "desc" with language "fr" gets the tag "desc_fr", so each language's text has its own
        // tag.
        if (traduit.equals("true"))
            tag_edit_text = field_name + "_" + mymodel_locale.get_lg_user(mAct);

        JSONArray liste_button_html = new JSONArray("['font','ul', 'ol']");

        EditText edittext = new EditText (mAct);

        edittext.setId (field_position);

        edittext.setTag (tag_edit_text);
        int height_webview = 0;

        // The height is 300 pixels when the stored orientation is "landscape" and 600 for any
        // other value, including an unset preference.
        if (mymodel_pref.get_my_value_string_preference (mAct, "screen_orientation").equals ("landscape"))
            height_webview = 300;
        else
            height_webview = 600;

        Log.v (TAG, "height : " + height_webview);

        // The width fills the parent, and the height is the fixed value chosen above.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams (
                ViewGroup.LayoutParams.MATCH_PARENT,
                height_webview);

        edittext.setLayoutParams(lp);

        // The field starts out drawn in its activated and pressed state.
        edittext.setActivated(true);
        edittext.setPressed(true);

        String field_value_type = mymodel_json.StrIsInObj (dataField, "value_type");

        if (field_value_type.equals ("FBh4n4zf")) {
            Log.v (TAG, "ACTIVER STRING UPPERCASE");
        }

        // this device model always opens the keyboard in the field
        if (mymodel_hardware.get_model_hardware ().equals ("gta3xl"))
            data_focus = "true";

        // The field is made focusable and given focus before the keyboard request, because
        // showSoftInput targets that view; toggleSoftInput with SHOW_FORCED follows as a second
        // request.
        if (data_focus.equals ("true")) {


            Log.v (TAG, "ACTIVER keyboard dans le champ");
            edittext.setFocusable (true);
            edittext.setFocusableInTouchMode (true);
            edittext.requestFocus ();
            InputMethodManager inputMgr = (InputMethodManager) mAct.getSystemService (Context.INPUT_METHOD_SERVICE);
            inputMgr.showSoftInput (edittext, InputMethodManager.SHOW_IMPLICIT);
            inputMgr.toggleSoftInput (InputMethodManager.SHOW_FORCED, 0);
        }
        Log.v (TAG, "value_sqlite textarea : " + value_sqlite);

        // The stored text is unescaped by mymodel_string before it is shown.
        String rendered = mymodel_string.unescape (value_sqlite);
        rendered.replace ("\n", "<br>");
        edittext.setText (rendered);

        if (zone_champ_text_dyn != null) {
            Log.v (TAG, "vajoute champ texte");
            zone_champ_text_dyn.addView (edittext);

            // A disabled field stays attached, hidden with GONE.
            if (!enabled) {
                edittext.setVisibility (View.GONE);
            }
        } else
            Log.e (TAG, "impossible ajouter champ texte");
    }

    /**
     * dataFrag supplies "field_name" and "value"; ResultWebView is changed in place and also
     * returned.
     */
    public static JSONObject PostFixHTML(JSONObject dataFrag, JSONObject ResultWebView)
    {

        String field_name = mymodel_json.StrIsInObj (dataFrag, "field_name");
        String field_value = mymodel_json.StrIsInObj (dataFrag, "value");
        // "\\t" here matches a literal backslash followed by t, not a tab character; each such
        // pair and each &nbsp; entity becomes one space.
        field_value = field_value.replace ("\\t", " ");
        field_value = field_value.replace ("&nbsp;", " ");

        Log.i (TAG, "field_name : " + field_name);
        Log.i (TAG, "field_value : " + field_value);
        Log.i (TAG, "ResultWebView frag : " + ResultWebView);

        // A bold span holding no other span becomes a b tag; other spans keep their own end tag.
        String value2 = field_value.replaceAll ("(?s)<span style=\"font-weight: 700;\">((?:(?!</?span).)*)</span>", "<b>$1</b>");

        // These replacements run after the conversion, so bold tags holding only a break are
        // removed, including ones just made from spans. A break right before a closing paragraph
        // tag is also dropped, so "<p>text<br></p>" becomes "<p>text</p>".
        value2 = value2.replace ("<b><br></b>","");
        value2 = value2.replace ("<br></p>","</p>");

        Log.i (TAG, "result 2 frag : " + value2);

        // The cleaned value overwrites any earlier entry for this field in the result object.
        mymodel_json.PutStrInObj (ResultWebView, field_name, value2);

        return ResultWebView;
    }
}
