/*
 * Shows a stored HTML value read-only: it adds a label, then a WebView that renders the value,
 * into the given layout, using the descriptor's "pos" as the view id.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class gui_textarea_view
{

    static final String TAG = "MM_form_textarea";

    public static void construct_textarea(final JSONObject data, String value_sqlite,
                                          final Activity mAct,
                                          Boolean enabled,
                                          final LinearLayout zone_champ_text_dyn) throws JSONException {

        Log.v (TAG, "FONCTION construct_textarea DATA " + data);

        // If "pos" is missing or not an integer, the exception is caught and logged, and the
        // WebView gets id 0.
        int field_position = 0;

        try {
            field_position = Integer.parseInt (data.getString ("pos"));
        } catch (NumberFormatException h) {
            h.printStackTrace ();
        } catch (JSONException e) {
            e.printStackTrace ();
        }

        String title_field = "";

        // The title comes only from "title_fr"; without it the label is empty.
        if (data.has ("title_fr"))
            title_field = data.getString ("title_fr");

        Log.v (TAG, "title_field : " + title_field);

        gui_create_label.CreateLabel (mAct, title_field, zone_champ_text_dyn, enabled);

        WebView webview = new WebView (mAct);
        webview.setId (field_position);
        // A null base URL renders value_sqlite directly as UTF-8 HTML, so relative links in it
        // have no base to resolve against.
        webview.loadDataWithBaseURL (null, value_sqlite, "text/html", "UTF-8", null);

        RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams (0, 0);

        // The WebView is added filling its parent's width and height.
        btnLp = new RelativeLayout.LayoutParams (
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        Log.v (TAG, "value_sqlite " + value_sqlite);
        zone_champ_text_dyn.addView (webview, btnLp);

        // A disabled view stays attached, hidden with GONE.
        if (!enabled) {
            webview.setVisibility (View.GONE);
        }
    }
}
