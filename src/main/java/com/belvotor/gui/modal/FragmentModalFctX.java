/*
 * Attaches a TextWatcher to the view's SearchInput field. After every change it stores the text in
 * preferences, keyed by the session id, and broadcasts a "CalcList" request carrying the term and
 * a "db" value. The target broadcast name is not fixed: it is read on each edit from the
 * "current_broadcast_name" preference, which FragmentModalAlert.onViewCreated writes.
 */
package com.belvotor.gui.modal;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;

import org.json.JSONObject;

public class FragmentModalFctX {

    private static String TAG = "FragmentModalFct";
    private static String search_term = "";
    private static String tpl_table_name = "";

    /**
     * The view must contain SearchInput, because the result of findViewById is used without a null
     * check. Each call adds another watcher.
     */
    public static void EnableTextListener(Activity mAct, View view) {
        // The session id is read once at attach time and captured by the watcher.
        String current_id_session = mymodel_pref.get_id_in_pref(mAct, "SESSION");

        EditText editTextSearch = view.findViewById(R.id.SearchInput);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    return;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG, "afterTextChanged x1 => " + editable);
                if (search_term == null) {
                    search_term = "";
                }
                // Clearing the field stores and broadcasts "" as the term.
                search_term = ""+editable;
                mymodel_pref.put_my_value_string_preference(mAct, "search_term" + current_id_session + tpl_table_name, search_term);
                JSONObject BigObj = new JSONObject();
                mymodel_json.PutStrInObj(BigObj, "function_name", "CalcList");
                mymodel_json.PutStrInObj(BigObj, "search_term", search_term);
                // tpl_table_name is never assigned in this class, so "db" is always "".
                mymodel_json.PutStrInObj(BigObj, "db",  tpl_table_name);
                // Read on each edit, so the request reaches whichever modal registered its name
                // most recently.
                String current_broadcast_name = mymodel_pref.get_my_value_string_preference(mAct, "current_broadcast_name");
                Log.d(TAG, "current_broadcast_name x1 => "+current_broadcast_name);

                mymodel_json.PutStrInObj(BigObj, "broadcast_name",  current_broadcast_name);
                mymodel_broadcast.send_broadcast_obj(mAct, BigObj);
            }

        });


    }
}
