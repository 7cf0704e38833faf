/*
 * Attaches a TextWatcher to the given EditText and returns it, so the caller keeps a handle that
 * could be passed to removeTextChangedListener. The watcher only logs edits and writes the text
 * itself only when it is not empty.
 */
package com.belvotor.mymodelsqlite.mymodel_gui_comp;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

public class gui_textlistener {

    static final String TAG = "MM_gui_textlistener";

    /**
     * monText is dereferenced when the watcher is attached, so a null argument throws.
     */
    public static TextWatcher textlisten(EditText monText) {

        Log.v (TAG, "mm_gui_textlistener");

        TextWatcher ecouteur =
                new TextWatcher() {

                    public void afterTextChanged(Editable zeText) {

                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        Log.v (TAG, "onTextChanged ok ... ");

                        // After an edit that empties the field, only the generic log line is
                        // written.
                        if (s.length() != 0) {

                            Log.v (TAG, "ecoute texte ok " + s);
                        }
                    }
                };
        monText.addTextChangedListener(ecouteur);

        return ecouteur;

    }
}
