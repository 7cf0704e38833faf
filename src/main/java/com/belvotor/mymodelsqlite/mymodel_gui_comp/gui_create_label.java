/*
 * Adds text labels to a form's vertical layout. CreateLabel shows a given text in black.
 * CreateLabelX reads the localized title and the "require" flag from a field's JSON and adds " *"
 * to required fields. It wraps the label in its own vertical LinearLayout tagged from the field's
 * "in" entry and colours it with the app's "form_label" parameter. Both methods log an error and
 * add nothing when the parent is null. Hidden labels are still added, only set to GONE.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotor.mymodelsqlite.mymodel_color;
import com.belvotor.mymodelsqlite.mymodel_gui;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_param;

import org.json.JSONObject;

public class gui_create_label {

    final static String TAG="MM_form_createlabel";

    // ====================================================================================================
    // FIRST VERSION
    // ====================================================================================================

    public static void CreateLabel(
            Activity mAct,
            String name,
            LinearLayout linearlayoutParent,
            Boolean is_visible
            ) {

        if(linearlayoutParent == null){
            Log.e(TAG,"linearlayoutParent est NULL");
        }
        else{

            // classe layout
            TextView tv = new TextView(mAct);
            tv.setText(name);
            tv.setTextColor(Color.parseColor("#000000"));

            // add view
            linearlayoutParent.addView(tv);

            // ----- if show
            if(!is_visible) tv.setVisibility(View.GONE);

        }

    }

    // ====================================================================================================
    // AFTER PARAM
    // ====================================================================================================

    public static void CreateLabelX
            (
                    Activity mAct,
                    JSONObject FormJsonObject,
                    LinearLayout linearlayoutParent,
                    Boolean is_visible
            ) {

        // The language comes from mymodel_locale for this activity, e.g. "title_en" when it
        // returns "en".
        String name = mymodel_json.StrIsInObj(FormJsonObject,"title_"+mymodel_locale.get_lg_user(mAct));
        String require = mymodel_json.StrIsInObj(FormJsonObject, "require");

        if(linearlayoutParent == null) Log.e(TAG,"linearlayoutParent est NULL");
        else{

            // is required then add star
            if(require.equals("true")) name = name + " *";

            // get pos
            String pos = mymodel_json.StrIsInObj(FormJsonObject,"in");
            mymodel_color.StringRGBAToColor("#000000");
            mymodel_color.StringRGBAToColor("#800080");
            mymodel_color.StringRGBAToColor("#FFFF00");

            // convert
            mymodel_gui.dpToPxInt(mAct,50);

            // layout main
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // ---- vertical parent -------------------------------------------------------------------------
            LinearLayout linearLayoutV = new LinearLayout(mAct);
            // The wrapper is tagged "Label" + the field's "in" value, e.g. "Label3" for "3", so it
            // can be looked up by tag.
            linearLayoutV.setLayoutParams(layoutParams);
            linearLayoutV.setTag("Label"+pos);
            linearLayoutV.setOrientation(LinearLayout.VERTICAL);

            // add parent
            linearlayoutParent.addView(linearLayoutV);

            // ===== LABEL ==============================================================
            TextView label_text = new TextView(mAct);
            label_text.setText(""+name);
            // The tag uses the final text, so a required field's label is tagged with the " *"
            // included.
            label_text.setTag("label_"+name);
            label_text.setTextColor(mymodel_param.get_param_color(mAct,"form_label"));

            linearLayoutV.addView(label_text);

            // ----- if show
            if(!is_visible) label_text.setVisibility(View.GONE);

        }

    }

}
