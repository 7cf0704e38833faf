/*
 * Shows a list for picking one entry inside a modal and keeps all of its state in static fields
 * that every instance, the static receiver and the background task share. onCreateView reads the
 * form description and extra data from preferences, inflates the layout and calls setup_modal.
 * onViewCreated then publishes this modal's broadcast name. CalcData starts BigCalcul, which
 * builds the list off the main thread with ConstructList and binds a modalAdapter when it
 * finishes. mMessageReceiver passes incoming button actions to FragmentBroadcast.SwitchBroadcast
 * and closes the popup when asked to. The receiver is removed in onPause, onDetach and
 * onDestroyView.
 */
package com.belvotor.gui.modal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_DESTINATAIRES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_DOMMAGES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_ELEMENTS;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_GRAVITES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_MODELES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_SESSION_NAVIRES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_SESSION_TRANSPORTEURS;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_TAILLEDOMMAGES;
import com.belvotor.mymodelsqlite.mymodel_sqlite_custom.mymodel_sqlite_custom_TYPOLOGIES;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentModalAlert extends Fragment {

    /**
     * Set to true in onCreateView and set to false when the receiver is asked to unregister.
     * onResume only logs it.
     */
    public static Boolean IsShowed = false;
    /**
     * Read from preferences in onCreateView, with DATAform, for the transport and navire queries.
     */
    private static JSONObject DataJson;
    /**
     * Passed as-is to FragmentBroadcast.SwitchBroadcast and to modalAdapter, which reads its
     * "id_toolbar_adapter" key.
     */
    private static JSONObject DataTpl = new JSONObject();
    public static String get_id_item = "";
    /**
     * Handed to FragmentBroadcast.SwitchBroadcast with every received action.
     */
    public static JSONObject ResultOtherForm = new JSONObject();
    private static String get_id_page_modal = "modallist";
    private static ListView listView;
    private static View rootView;
    private static Activity mAct;
    private static Context mContext;
    /**
     * Form description parsed from the "DATAform" preference. ConstructList reads its "db_type",
     * "db" and "id" keys to choose a data source.
     */
    private static JSONObject DATAform;
    private static String tpl_table_name;
    /**
     * Name used to remove mMessageReceiver. onViewCreated also stores it under
     * "current_broadcast_name" so that search requests can be addressed to this modal.
     */
    private static String broadcast_name = "broadcast_fragment_modal";
    /**
     * Unfiltered list built by ConstructList. It is static, so it keeps the previous list when a
     * new build does not assign it.
     */
    public static JSONArray MyResultBase = null;
    /**
     * Only assigned for the "9zKLLpe1" id, from the "hide" key of that query's result.
     */
    public static String HideToolBarBottom = "";
    public static JSONArray MyResult = null;
    public static boolean edit;
    private static String get_lg_user;
    private static EditText EditTextSearch;
    private static String title_form = "";
    /**
     * Passed to modalAdapter as the key under which each row's label is read.
     */
    private static String title_name_list = "";
    ImageButton btn_clear;
    private static final String TAG = "Modal";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        /*
            Ici toutes les actions que l'on doit faire au tout premier chargement du Fragment
        */
        final String TAG = "Modal";
        Log.i(TAG, "Fragment MODAL onCreateView");
        mContext = getContext();
        IsShowed = true;
        mAct = this.getActivity();
        get_lg_user = mymodel_locale.get_lg_user(mAct);
        // Both JSON objects are re-read from preferences each time the view is created, so they
        // reflect whatever was stored there before the fragment appeared.
        DATAform = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "DATAform"));
        DataJson = mymodel_json.StrToObject(mymodel_pref.get_my_value_string_preference(mAct, "DataJson"));

        rootView = inflater.inflate(R.layout.modal_fragment_content, container, false);
        listView = rootView.findViewById(R.id.listView);

        Log.v(TAG,"DataTpl modal FRAGMENT : "+ DataTpl);

        // Must run after rootView and mAct are assigned, because setup_modal dereferences rootView
        // unconditionally at its end and uses mAct to reach the fragment manager.
        setup_modal();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // FragmentModalFctX reads this preference on every keystroke, so search requests go to
        // whichever modal wrote it last.
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
    }

    public void onAttach(Context context) {
        Log.i(TAG, "FRAGMENT onAttach START");
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume of FRAGMENT modal : "+tpl_table_name);


        // The activity and the user language are refreshed because the static fields are shared
        // with any other instance that may have overwritten them.
        mAct = this.getActivity();
        get_lg_user = mymodel_locale.get_lg_user(mAct);

        // Only logs the popup and visibility state; nothing is changed here.
        if (gui_spinner.changeSortPopUp != null) {
            Log.i(TAG,"modal est ok");
            if (IsShowed) {
                Log.i(TAG,"modal est IsShowed");
            } else {
                Log.i(TAG,"modal est PAS IsShowed");
            }
        } else {
            Log.i(TAG,"modal est PAS affichée");
        }
    }

    /**
     * On vérifie si le fragement est visible pour la suite
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        /*
            Gestion de l'activation du fragment => s'assurer qu'il est visible pour la suite
         */
        Log.i(TAG, "setUserVisibleHint ");
        super.setUserVisibleHint(isVisibleToUser);
        // Re-running onResume when an already resumed fragment becomes visible refreshes mAct and
        // the language. The isResumed check keeps it from running before the fragment is started.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause of FRAGMENT ");
        super.onPause();

        // Removing the receiver on pause means it stops getting modal actions while the fragment
        // is not in the foreground.
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }


    /**
     * Reçoit les actions du modal et se désinscrit quand le traitement le demande
     */
    public static BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String TAG = "Modal";
            Log.v(TAG, "BroadcastReceiver start fragment reserve");
            Bundle extras = intent.getExtras();
            // The action arrives as a JSON string in the "button_object_str" extra.
            JSONObject ButtonObj = mymodel_extra.GetExtraJson("button_object_str", extras);
            // Gets the current shared state. Its boolean result alone decides whether the modal
            // closes.
            boolean must_unregister = FragmentBroadcast.SwitchBroadcast(mAct, rootView, ButtonObj, DATAform, ResultOtherForm, MyResult, DataTpl);
            if (must_unregister) {
                Log.v(TAG, "must_unregister activée");
                mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
                IsShowed = false;
                // The null check covers a popup that was already dismissed. Resetting it to null
                // is what makes onResume log the modal as not shown.
                if (gui_spinner.changeSortPopUp != null) {
                    gui_spinner.changeSortPopUp.dismiss();
                    gui_spinner.changeSortPopUp = null;
                }
            }
        }
    };


    /**
     * Fills MyResultBase according to "db_type". "json" loads the asset list named by "db" plus
     * ".json", so "db" = "ports" reads "ports.json". "mysql" dispatches on "id". Any other value
     * leaves the previous static list in place. It runs on BigCalcul's worker thread.
     */
    public static void ConstructList() {

        String type_item = mymodel_json.StrIsInObj(DATAform, "db_type");

        String db_field = mymodel_json.StrIsInObj(DATAform, "db");
        String id_field = mymodel_json.StrIsInObj(DATAform, "id");

        Log.i(TAG, "id_field => " + id_field + " ");
        // The two checks are independent, and at most one can match because they compare the same
        // string.
        if (type_item.equals("json")) {
            Log.i(TAG, "de type JSON ");
            Log.i(TAG, "db_field ? => " + db_field + " ");
            db_field = db_field + ".json";
            MyResultBase = mymodel_json.get_tbl_liste_json(mAct, db_field, "", "", "", "");
            Log.i(TAG, "MyResult => " + MyResult + " ");
        }
        if (type_item.equals("mysql")) {
            // Each known id uses its own query helper, and some of them take DATAform or DataJson
            // as filter input. Unknown ids fall back to reading the whole table named by "db".
            switch (id_field) {
                case "9zKLLpe1":
                    // This helper returns an object rather than an array. The rows come from its
                    // "result" key and the toolbar flag from "hide".
                    JSONObject ResultRes = mymodel_sqlite_custom_MODELES.req_element(mAct, rootView);
                    MyResultBase = mymodel_json.ArrayIsInObj(ResultRes, "result");
                    HideToolBarBottom = mymodel_json.StrIsInObj(ResultRes, "hide");
                    Log.v(TAG, "HideToolBarBottom c1 ? => " + HideToolBarBottom);
                    break;
                case "destinataire":
                    MyResultBase = mymodel_sqlite_custom_DESTINATAIRES.req_element(mAct, DATAform);
                    break;
                case "transport":
                    MyResultBase = mymodel_sqlite_custom_SESSION_TRANSPORTEURS.req_element_SESSION_TRANSPORTEURS(mAct, DataJson, DATAform);
                    break;
                case "navire":
                    MyResultBase = mymodel_sqlite_custom_SESSION_NAVIRES.req_element_SESSION_NAVIRES(mAct, DataJson, DATAform);
                    break;
                case "reserve_id_element":
                    MyResultBase = mymodel_sqlite_custom_ELEMENTS.req_element(mAct);
                    break;
                case "reservetypologie":
                    MyResultBase = mymodel_sqlite_custom_TYPOLOGIES.req_element(mAct);
                    break;
                case "reserve_id_dommage":
                    MyResultBase = mymodel_sqlite_custom_DOMMAGES.req_element(mAct);
                    break;
                case "tailledommage":
                    MyResultBase = mymodel_sqlite_custom_TAILLEDOMMAGES.req_element(mAct, DATAform);
                    break;
                case "reserve_id_gravite":
                    MyResultBase = mymodel_sqlite_custom_GRAVITES.req_element(mAct);
                    break;
                default:

                    MyResultBase = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, db_field, "", "", "", "", "");
                    break;
            }
        }

        Log.v(TAG, "MyResultBase ? => " + MyResultBase);
        // MyResult points to the same array object, so MyResultBase stays unfiltered only as long
        // as MyResult is reassigned rather than modified in place.
        MyResult = MyResultBase;


    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach start ");
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
        Log.i(TAG, "onDetach end");
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();

        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);

    }

    /**
     * Makes rootView consume the back key, detaches it from any previous parent so it can be
     * attached again, and then empties the activity's platform fragment back stack.
     */
    private static void setup_modal() {
        /*
            Le but ici est d'éviter que Rootview ne s'affiche deux fois
        */


        if (rootView != null) {

            Log.v(TAG, "rootView ok : ");
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    Log.v(TAG, "onKey : " + keyCode);
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Consumes only the press of the back key, so the modal is not closed by
                        // it. Every other key, and the release event, returns false and is handled
                        // normally.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);

                            return true;
                        }
                    }
                    return false;
                }
            });


            Log.d(TAG, "rootview existe deja");
            //  si la vue a déjà été gonflée, supprimez-la de sa vue parent
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        } else {
            Log.e(TAG, "rootview existe pas");
        }

        // Uses the activity's platform FragmentManager, not the androidx one this fragment belongs
        // to.
        int backStackEntry = mAct.getFragmentManager().getBackStackEntryCount();

        Log.d(TAG, "backStackEntry : " + backStackEntry);

        if (backStackEntry > 0) {
            // The count is taken before the loop and one entry is popped per pass, so 3 entries
            // give 3 immediate pops.
            for (int i = 0; i < backStackEntry; i++) {
                mAct.getFragmentManager().popBackStackImmediate();
            }
        }

        // A View holds a single OnKeyListener, so this one replaces the listener set above. It
        // consumes the back press in the same way.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                Log.v(TAG, "onKey : " + keyCode);
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        Log.v(TAG, "rootView KEYCODE_BACK : " + rootView);

                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Starts a new BigCalcul on each call. AsyncTask requires execute to be called from the main
     * thread, and anything execute throws is only printed.
     */
    public static void CalcData() {
        final String TAG = "Modal";

        Log.d(TAG, "CalcData START");

        BigCalcul a = new BigCalcul();
        try {
            a.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground builds the list on a worker thread, and onPostExecute binds it on the UI
     * thread. The 0 and 100 progress values are published but not displayed.
     */
    private static class BigCalcul extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            final String TAG = "Modal";
            Log.d(TAG, "onPreExecute");
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected Void doInBackground(Void... params) {

            final String TAG = "Modal";
            Log.d(TAG, "DEBUT doInBackground");

            publishProgress(0);

            // Writes the static lists from the worker thread. onPostExecute reads them only after
            // this returns, and AsyncTask guarantees that order.
            ConstructList();

            publishProgress(100);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            final String TAG = "Modal";
            Log.d(TAG, "post execute count_mixlist ==>");

            // The adapter takes MyResult as it is when the task completes, so a list built by a
            // later call needs another CalcData.
            modalAdapter page_adapter = new modalAdapter(mAct, MyResult, DataTpl, title_name_list);
            // listView is assigned in onCreateView. It must be set before this task finishes.
            listView.setAdapter(page_adapter);
        }
    }
}
