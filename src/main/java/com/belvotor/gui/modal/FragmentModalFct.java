/*
 * Makes the search field send a list-filter request on every edit. The method attaches a
 * TextWatcher to the SearchInput field of the given view. After each change it stores the text in
 * preferences, keyed by session, and broadcasts a "CalcList" request with the term to
 * "broadcast_fragment_modal".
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

public class FragmentModalFct {

    private static String TAG = "FragmentModalFct";
    private static String key_search_engine = "";
    private static String request_raw = "";
    private static String search_term = "";
    /**
     * Never assigned in this class, so the preference key is "search_term" plus the session id.
     * For example, session "12" gives "search_term12".
     */
    private static String tpl_table_name = "";
    private static String broadcast_name = "broadcast_fragment_modal";

    /**
     * Does nothing if the view has no SearchInput. Each call adds another watcher, so calling it
     * twice on the same view sends two broadcasts per edit.
     */
    public static void EnableTextListener(Activity mAct, View view, JSONObject data) {
        // The session id is read once when the watcher is attached, and that value is reused for
        // every edit.
        String current_id_session = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");
        EditText editTextSearch = view.findViewById(R.id.SearchInput);
        if (editTextSearch != null){
            editTextSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Only logs. Returning early here does not stop afterTextChanged from running.
                    if (charSequence.length() == 0) {
                        return;
                    } else {
                        Log.d(TAG, "onTextChanged => " + charSequence);
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    Log.d(TAG, "beforeTextChanged => " + charSequence);
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    Log.d(TAG, "afterTextChanged => " + editable);
                    if (search_term == null) {
                        search_term = "";
                    }
                    // An empty field gives "", and it is still stored and broadcast, so clearing
                    // the text requests the list with an empty term.
                    search_term = ""+editable;
                    mymodel_pref.put_my_value_string_preference(mAct, "search_term" + current_id_session + tpl_table_name, search_term);
                    JSONObject objToSend = new JSONObject();
                    mymodel_json.PutStrInObj(objToSend, "broadcast_name", broadcast_name);
                    mymodel_json.PutStrInObj(objToSend, "function_name", "CalcList");
                    mymodel_json.PutStrInObj(objToSend, "search_term", search_term);
                    // The receiver picks its action from "function_name" and filters with
                    // "search_term".
                    mymodel_broadcast.send_broadcast_obj(mAct, objToSend);
                }
            });


        }
    }
}
