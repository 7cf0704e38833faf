/*
 * Builds a page from widget descriptions stored as JSON in the smartphone_widget_setup SQLite
 * table and renders the widgets one at a time into a LinearLayout. load_widget reads the page's
 * widget array into static fields. On the first render it measures the height left between the
 * toolbars after layout, then calls start_widget. start_widget renders the widget at index_widget,
 * and each type branch ends with one call to after_render, made directly or from a posted
 * Runnable. after_render takes that widget's height off the remaining space, records measured
 * heights, advances index_widget and calls start_widget again; at the last index it resets the
 * counters and sends a finish_widget broadcast. All progress lives in static fields, so a new
 * load_widget or a find_widget call rewrites the state a running chain reads.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvotor.R;
import com.belvotor.app.MainApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//---------------------------------------------------------------------------------------
//la version mymodel_widget.java se charge de faire les tableaux de type liste et toutes les options
//ce fichier va stocker les fonctions pour génerations tous les modèles
//---------------------------------------------------------------------------------------
public class mymodel_widget {
    public static String TAG = "mm_widget";

    
    //******************************************************
    //* permet de déterminer la version souhaité en lbs ou kgs
    //******************************************************
    public static String switch_lbs_kgs(Activity mActivity,String get_id_pageR) {
        // Maps three specific page ids to a unit-specific variant by appending _kgs or _lbs,
        // depending on which of two unit codes the logged-in user's "unit" value matches; for
        // example page "OrADlcrG" with the first code becomes "OrADlcrG_kgs". Any other page id,
        // and any unit value outside the two codes, including an empty one, is returned unchanged.
        Log.v(TAG, "switch_lbs_kgs start");
        JSONObject LoginObj = mymodel_login.data_user(mActivity);
        String unit = mymodel_json.StrIsInObj(LoginObj, "unit");
        Log.v(TAG, "unit => " + unit);

        if (unit.equals("")) {
            Log.e(TAG, "attention unité vide");
        }


        if (get_id_pageR.equals("6jeCJ1rI")) {
            if (unit.equals("pTHawy0s")) {
                get_id_pageR = "6jeCJ1rI_kgs";
            } else if (unit.equals("bcMS2ooT")) {
                get_id_pageR = "6jeCJ1rI_lbs";
            }

        } else if (get_id_pageR.equals("OrADlcrG")) {
            if (unit.equals("pTHawy0s")) {
                get_id_pageR = "OrADlcrG_kgs";
            } else if (unit.equals("bcMS2ooT")) {
                get_id_pageR = "OrADlcrG_lbs";
            }

        } else if (get_id_pageR.equals("1K2AFHLZ")) {
            if (unit.equals("pTHawy0s")) {
                get_id_pageR = "1K2AFHLZ_kgs";
            } else if (unit.equals("bcMS2ooT")) {
                get_id_pageR = "1K2AFHLZ_lbs";
            }

        }

        return get_id_pageR;
    }


    /**
     * Widget array of the page in progress, one element per widget with its settings under "item";
     * start_widget reads element index_widget. Replaced by load_widget and also by find_widget.
     */
    private static JSONArray DataWidget = new JSONArray();
    /**
     * Position of the widget being rendered; reset to 0 by load_widget and find_widget, advanced
     * by after_render.
     */
    private static int index_widget=0;
    /**
     * Last valid index, count_widget - 1; after_render ends the chain when index_widget reaches
     * it, so a page of 3 widgets ends after index 2.
     */
    private static int max_index_widget=0;
    private static int count_widget = 0;
    /**
     * Pixel height between the toolbars, measured on a first render; it is not reset, so later
     * renders reuse the last measured value.
     */
    private static int space_height_available_px=0;
    /**
     * Remaining height in dip, started from space_height_available_px and reduced in after_render
     * by each recorded widget height; injected into each widget as space_left_dip.
     */
    private static int space_left_dip=0;
    /**
     * Remaining pixels computed in after_render as height_frame_parent minus the accumulated
     * height_bloc; injected into the next widget as space_left_pixel.
     */
    private static int space_left_pixel=0;
    /**
     * Id of the page in progress after the lbs/kgs rewrite; key into getMeasuredHeightObject and
     * getMeasuredHeightArray.
     */
    private static String get_id_page;
    private static JSONObject FullPage = new JSONObject();
    /**
     * Filled by start_widget with one {id, height} entry per rendered webview, subtitle or
     * imageview, placed at that widget's index. after_render reads it at index_widget, and it is
     * emptied when the chain ends.
     */
    static JSONArray tot_height_array = new JSONArray();
    /**
     * Maps each page id to its height_frame_parent as a string, and holds a "children" array where
     * after_render appends index, height, running total and remaining height for each finished
     * widget.
     */
    static JSONObject getMeasuredHeightObject = new JSONObject();
    /**
     * One entry per page with "id", creation date "d" and child list "c"; rebuilt empty on each
     * load_widget call, so it only holds the current page's entry.
     */
    static JSONArray getMeasuredHeightArray = new JSONArray();
    /**
     * Setup object of the last load_widget call; width_parent and height_frame_parent are read
     * from it later, after layout.
     */
    static JSONObject setup_widgetR = new JSONObject();
    static JSONObject DataTpl = new JSONObject();
    /**
     * A non-empty value means the template has a top or bottom toolbar whose height is taken off
     * the available space in load_widget.
     */
    static String id_toolbar_top ="";
    static String id_toolbar_bottom ="";
    /**
     * Render counter: 0 means a first render, which triggers the measurement in load_widget;
     * after_render increments it once per widget.
     */
    static int count_render = 0;
    /**
     * Selected record id from the setup object; the rating widget puts it into its SQL.
     */
    public static String id_select_find ="";
    /**
     * height_frame_parent from the setup object, stored per page in getMeasuredHeightObject.
     */
    private static int getMeasuredHeight = 0;
    /**
     * Set true when the chain reaches its last widget; this class never sets it false.
     */
    public static Boolean isfinish = true;

    //******************************************************
    //* charge les widgets de la page et lance leur rendu
    //******************************************************
    public static Boolean load_widget(final Activity mActivity, JSONObject setup_widgetP, final LinearLayout mParent, final int count_renderP) {
        // Starts rendering one page: resolves the page id, loads its widget array, prepares the
        // shared counters and measurement records, then starts the start_widget/after_render
        // chain, either at once or after the first layout pass. Returns false when the page has no
        // widgets, and true once the chain is started.
        String id_selectR = mymodel_json.StrIsInObj(setup_widgetP, "id_select");
        String get_id_pageR = mymodel_json.StrIsInObj(setup_widgetP, "_id_page");
        DataTpl = mymodel_json.ObjIsInObj(setup_widgetP, "DataTpl");

        Log.v(TAG, "load_widget DataTpl => " + DataTpl);
        // Toolbar ids come from the template, not the widget array; they decide below whether the
        // toolbar heights are subtracted.
        id_toolbar_top = mymodel_json.StrIsInObj(DataTpl, "id_toolbar_top");
        id_toolbar_bottom = mymodel_json.StrIsInObj(DataTpl, "id_toolbar_bottom");

        //réécriture d'id_page si besoin
        get_id_pageR = mymodel_widget.switch_lbs_kgs(mActivity, get_id_pageR);
        Log.v(TAG, "get_id_pageR : " + get_id_pageR);

        setup_widgetR = setup_widgetP;//surtout pour récupérer les width du parent
        id_select_find = id_selectR;
        Boolean result = false;
        // index_widget is reset here and again below, so a new page always starts at its first
        // widget.
        index_widget = 0;
        // With a fresh list, the lookup further down never finds this page, so a new entry is
        // always appended at index 0.
        getMeasuredHeightArray = new JSONArray();//on réécrit
        count_render = count_renderP;
        get_id_page = get_id_pageR; //cette variable me sert vu que findViewById fréquemment
        JSONObject widget_setup = mymodel_sqlite.get_tbl_sqlite(mActivity, "smartphone_widget_setup", "id", get_id_pageR, "", "");
        String id_page_log = get_id_pageR;
        // On a watch the row with id "<page>_watch" replaces the phone row when it has at least
        // one key; otherwise the phone layout is used.
        if (MainApp.hardware_type.equals("watch")) {
            id_page_log = get_id_pageR + "_watch";
            JSONObject widget_setup_watch = mymodel_sqlite.get_tbl_sqlite(mActivity, "smartphone_widget_setup", "id", get_id_pageR + "_watch", "", "");
            int lengtJS = mymodel_json.count_key(widget_setup_watch);
            if (lengtJS > 0) {
                widget_setup = widget_setup_watch;
                Log.v(TAG, "prend version montre pour cette activité");

            }
        }

        Log.v(TAG, "load_widget id_page : " + id_page_log);
        // The row's "json" text is parsed into the widget array; when it yields no element the
        // method returns false before the layout is touched.
        String widget_json = mymodel_json.StrIsInObj(widget_setup, "json");
        DataWidget = mymodel_json.StrToArray(widget_json);
        count_widget = mymodel_json.LengthJSonArray(DataWidget);


        if (count_widget == 0) {
            Log.e(TAG, "Configuration en cours x2 => " + get_id_page);
            return result;
        }

        //je reset le parent
        mParent.removeAllViews();//est-ce génant ????

        //je met à jours
        max_index_widget = count_widget - 1;

        if (mParent == null) {
            Log.e(TAG, "mParent est null !");
            return result;
        }

        // height_bloc is the running total of rendered widget heights that after_render adds to;
        // it is zeroed per page so that left starts from the full parent height.
        mymodel_pref.put_my_value_int_preference(mActivity, "height_bloc", 0);

        getMeasuredHeight = mymodel_json.IntIsInObj(setup_widgetR, "height_frame_parent");


        //on regarde si la page courante est déjà présente dans le json en mémoire
        String tmpid = existinarray(get_id_pageR);
        //j'init
        if (tmpid.equals("")) {
            int index = mymodel_json.StrToInt(tmpid);
            JSONObject getMeasuredHeightObj = new JSONObject();

            mymodel_json.PutStrInObj(getMeasuredHeightObj, "id", get_id_pageR);
            // The entry holds the page id, the date from gen_date and an empty child list "c" that
            // after_render fills.
            mymodel_json.PutStrInObj(getMeasuredHeightObj, "d", mymodel_date.gen_date());
            JSONArray cArr = new JSONArray();
            mymodel_json.PutArrayInObj(getMeasuredHeightObj, "c", cArr);
            mymodel_json.PutObjInArray(getMeasuredHeightArray, getMeasuredHeightObj);
        }

        // Stored as a string under the page id and read back in after_render with StrToInt; a
        // parent height of 1200 is stored as "1200".
        mymodel_json.PutStrInObj(getMeasuredHeightObject, get_id_pageR, getMeasuredHeight + "");


        String mParentHeight = mymodel_pref.get_my_value_string_preference(mActivity, "mParentHeight");
        int mParentHeight_int = mymodel_json.StrToInt(mParentHeight);

        // On later renders this dip value comes from space_height_available_px measured during an
        // earlier first render.
        space_left_dip = mymodel_tpl.PxToDp(space_height_available_px);

        Log.i(TAG, "space_left_dip start, count_render : " + count_render);

        index_widget = 0;//je force comme atteste les différents fichiers java

        //uniquement lors du premier rendu
        if (count_render == 0) {
            // On a first render the space is measured before any widget starts; when
            // layout_general is not found, the chain starts at once with whatever space value is
            // already stored.
            final RelativeLayout layout_general;
            layout_general = (RelativeLayout) mActivity.findViewById(R.id.layout_general);
            if (layout_general == null) {
                Log.e(TAG, "layout_general est null");
                if (mParent != null) {
                    start_widget(mActivity, mParent);
                }
            }

            if (layout_general != null) {
                layout_general.post(new Runnable() {//la méthode post permet d'activer le getHeight dès la fin du rendu
                    public void run() {


                        // Heights read here are pixels after layout; the footer visibility checked
                        // below is only logged and does not change the sum.
                        int frameHeight = layout_general.getHeight();
                        int frameHeight_dip = mymodel_tpl.PxToDp(frameHeight);

                        RelativeLayout toolbar_header;
                        RelativeLayout toolbar_footer;

                        toolbar_header = mymodel_hardware.GetToolbarHeader(mActivity);
                        toolbar_footer = mymodel_hardware.GetToolbarFooter(mActivity);

                        int section_widget_height = layout_general.getHeight();
                        int toolbar_header_height = toolbar_header.getHeight();
                        int toolbar_footer_height = toolbar_footer.getHeight();

                        int is_visible = toolbar_footer.getVisibility();
                        if (is_visible == View.VISIBLE) {
                            Log.d(TAG, "toolbar_footer visible");
                        } else {
                            Log.d(TAG, "toolbar_footer non visible");
                        }

                        // Example: layout_general 1920 px, header 150 and footer 120 with both
                        // toolbar ids set gives 1920 - 150 - 120 = 1650 px; with no bottom toolbar
                        // id the footer is not subtracted, even when it is visible.
                        space_height_available_px = frameHeight;//je définis mais je lisse comme je défalque

                        if (!id_toolbar_top.equals("")) {
                            Log.d(TAG, "id_toolbar_top ok");
                            space_height_available_px = space_height_available_px - toolbar_header_height;
                        }
                        if (!id_toolbar_bottom.equals("")) {
                            Log.d(TAG, "id_toolbar_bottom ok : " + id_toolbar_bottom);
                            space_height_available_px = space_height_available_px - toolbar_footer_height;
                        } else {
                            Log.d(TAG, "id_toolbar_bottom ko");
                        }

                        space_left_dip = mymodel_tpl.PxToDp(space_height_available_px);//la je défalque la taille du toolbar header et footer

                        //fct start
                        start_widget(mActivity, mParent);
                    }
                });
            }


            mParent.post(new Runnable() {//je récupère la width et height du parent après le rendu
                public void run() {
                    int mViewWidth = mParent.getWidth();//la hauteur et largeur est généré aprés le rendu
                    int mViewHeight = mParent.getHeight();
                }
            });
        } else {
            // Later renders start the chain at once with the space measured on the first one.
            start_widget(mActivity, mParent);
        }

        // True only means the chain was started; widgets may still be rendering when the caller
        // gets this value, and the finish_widget broadcast marks the end.
        return true;
    }


    //******************************************************
    //* retourne l'index de la page dans getMeasuredHeightArray, vide si absente
    //******************************************************
    public static String existinarray(String idpage) {
        // Scans every entry and keeps the last index whose "id" matches, returned as a decimal
        // string such as "0"; an empty string means the page has no entry. Callers turn it back
        // into an int with StrToInt.
        int lengthIn = mymodel_json.LengthJSonArray(getMeasuredHeightArray);

        String result = "";
        for (int bIdx = 0; bIdx < lengthIn; bIdx++) {
            JSONObject ObjIn = mymodel_json.ObjIsInArrayIndex(getMeasuredHeightArray, bIdx);

            String id = mymodel_json.StrIsInObj(ObjIn, "id");
            if (idpage.equals(id)) {
                result = "" + bIdx;
            }
        }
        return result;
    }

    //******************************************************
    //* appelé après le rendu d'un widget : met à jour les hauteurs puis lance le widget suivant
    //******************************************************
    public static void after_render(Activity mActivity, LinearLayout mParent, LinearLayout linlayPrincipalR) {
        // Called once per widget by start_widget, directly or from a posted Runnable so that the
        // container has a measured height. It subtracts the finished widget's recorded height from
        // space_left_dip. It then either ends the chain at the last index, or records the widget
        // and calls start_widget for the next one, so the page is built by this back-and-forth
        // between the two methods.
        Log.i(TAG, "after_render start index_widget : " + index_widget + " / max_index_widget : " + max_index_widget);
        count_render++;

        if (isfinish == true) {
        }

        //je recalcul le total

        JSONObject mWidget2 = mymodel_json.ObjIsInArrayIndex(tot_height_array, index_widget);//ce qui est produit dans load_widget => start
        // Only webview, subtitle and imageview widgets that were shown add an entry, aligned to
        // their index by start_widget; for those the configured height_frame is subtracted.
        // Example: space_left_dip 600 and a webview with height_frame 200 leaves 400.
        int height_toSoustract = mymodel_json.IntIsInObj(mWidget2, "height");

        space_left_dip = space_left_dip - height_toSoustract;

        // At the last index the chain stops: counters and the per-page height list are cleared so
        // the next load_widget starts fresh, and the finish_widget broadcast is sent to the name
        // stored in the current_broadcast_name preference.
        if (index_widget == max_index_widget) {
            index_widget = 0;
            tot_height_array = new JSONArray();

//je remet dans la page avant de repartir, mais surtout je sauvegarde
            space_left_dip = 0;
            isfinish = true;

            String current_broadcast_name = mymodel_pref.get_my_value_string_preference(mActivity, "current_broadcast_name");

            Log.v(TAG, "fin du rendu id page : " + get_id_page + " => " + current_broadcast_name);
            JSONObject ObjBroadCastparams = new JSONObject();
            mymodel_json.PutStrInObj(ObjBroadCastparams, "broadcast_name", current_broadcast_name);
            mymodel_json.PutStrInObj(ObjBroadCastparams, "function_name", "finish_widget");
            mymodel_broadcast.send_broadcast_obj(mActivity, ObjBroadCastparams);

            return;
        }

        index_widget = index_widget + 1;//j'incrémente, mais je fais index_widget = 0 aprés car je me sortirais pas après.



        //j'enregistre dans la mémoire qu'un élément à fini (il reste à voir si c'est la liste ou le formulaire)
        int index = mymodel_json.StrToInt(existinarray(get_id_page));
        // Looks up this page's entry, whose "c" list gets one child record per finished widget.
        // The stored index is already the next widget's index, while the id comes from the
        // finished widget's tot_height_array entry.
        JSONObject getMeasuredHeightArrayItem = mymodel_json.ObjIsInArrayIndex(getMeasuredHeightArray, index);

        if (getMeasuredHeightArrayItem.has("c")) {
            JSONArray cArr = mymodel_json.ArrayIsInObj(getMeasuredHeightArrayItem, "c");

            String idW = mymodel_json.StrIsInObj(mWidget2, "id");

            String nameClass = mActivity.getClass().getSimpleName();
            JSONObject ObjChild = new JSONObject();
            mymodel_json.PutStrInObj(ObjChild, "id", idW);
            mymodel_json.PutStrInObj(ObjChild, "index", index_widget + "");
            mymodel_json.PutStrInObj(ObjChild, "a", nameClass + "");
            mymodel_json.PutObjInArray(cArr, ObjChild);

            mymodel_json.PutArrayInObj(getMeasuredHeightArrayItem, "c", cArr);

            try {
                // Writes the updated entry back at the same index so the array holds the extended
                // child list.
                getMeasuredHeightArray.put(index, getMeasuredHeightArrayItem);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        int Parentheight = mParent.getHeight();
        int parentwidth = mParent.getWidth();
        // linlayPrincipalR is the container of the widget just rendered; its laid-out height is
        // added to the height_bloc preference, which carries the running total between calls.
        int linlayPrincipalRHeight = linlayPrincipalR.getHeight();

        int height_blocA = mymodel_pref.get_my_value_int_preference(mActivity, "height_bloc");
        height_blocA = height_blocA + linlayPrincipalRHeight;

        mymodel_pref.put_my_value_int_preference(mActivity, "height_bloc", height_blocA);

        String height_indispo = mymodel_json.StrIsInObj(getMeasuredHeightObject, get_id_page);
        int height_indispo_int = mymodel_json.StrToInt(height_indispo);
        // Example: height_frame_parent 1200 and widgets of 300 then 200 px give height_bloc 300
        // then 500, so left is 900 then 700.
        int left = height_indispo_int - height_blocA;

        // Each child record keeps the index, the widget's own height, the running total and the
        // remaining height; this class never resets getMeasuredHeightObject, so the array keeps
        // growing across pages.
        JSONArray children = mymodel_json.ArrayIsInObj(getMeasuredHeightObject, "children");
        JSONObject ObjItem = mymodel_json.new_obj();
        mymodel_json.PutIntInObj(ObjItem, "index", index_widget);
        mymodel_json.PutIntInObj(ObjItem, "height", linlayPrincipalRHeight);
        mymodel_json.PutIntInObj(ObjItem, "height_tot", height_blocA);
        mymodel_json.PutIntInObj(ObjItem, "left", left);

        mymodel_json.PutObjInArray(children, ObjItem);
        mymodel_json.PutArrayInObj(getMeasuredHeightObject, "children", children);
        // start_widget injects this value into the next widget, so each widget sees the room left
        // after the widgets above it.
        space_left_pixel = left;

        //hauteur disponible en pixels
        start_widget(mActivity, mParent);
    }

    //*********************************************************************************************
    //*  retourne le widget "form" de la page
    //*********************************************************************************************
    public static JSONObject load_widget_setup(Context mContext, String get_id_pageR) {
        // Reads the page's widget array from SQLite and returns the "item" of the last widget
        // whose id is "form"; an empty page id or no such widget gives an empty object.
        JSONObject result = new JSONObject();

        if (get_id_pageR.equals("")) {

        } else {
            //je récupère les données de la page
            JSONObject widget_setup = mymodel_sqlite.get_tbl_sqlite(mContext, "smartphone_widget_setup", "id", get_id_pageR, "", "");
            String widget_json = mymodel_json.StrIsInObj(widget_setup, "json");
            JSONArray DataWidget = mymodel_json.StrToArray(widget_json);
            int count_widget = mymodel_json.LengthJSonArray(DataWidget);

            for (int w = 0; w < count_widget; w++) {
                //je récupère le root
                JSONObject mWidgetRoot = mymodel_json.ObjIsInArrayIndex(DataWidget, w);
                JSONObject mWidget = mymodel_json.ObjIsInObj(mWidgetRoot, "item");
                String idW = mymodel_json.StrIsInObj(mWidget, "id");
                if (idW.equals("form")) {
                    result = mWidget;
                }
            }
        }

        return result;
    }

    //---------------------------------------------------------------
    //- cette fonction permet de recherche les champs à afficher
    //----------------------------------------------------------------
    public static JSONArray get_metier_field(Context mContext, String id_metier) {

        // Loads the service row for the given id and returns its select_field list as a JSON
        // array; an empty id returns an empty array without a query.
        if (id_metier.equals("")) {
            return new JSONArray();
        }

        String select_field = "";


        // The id sits inside double quotes in the SQL, so each embedded double quote is doubled to
        // stay part of the literal; for id ab"c the query matches the row whose id is
        // service_ab"c.
        String req_service = "SELECT * FROM smartphone_widget_setup WHERE id=\"service_" + id_metier.replace("\"", "\"\"") + "\"";
        Log.v(TAG, "req_service : " + req_service);

        JSONObject data_service = mymodel_sqlite.get_tbl_sqlite_raw(mContext, req_service);
        Log.v(TAG, "data_service : " + data_service);

        String json_text = mymodel_json.StrIsInObj(data_service, "json");
        JSONArray datatmp2 = mymodel_json.StrToArray(json_text);

        int i = 0;
        int length = mymodel_json.LengthJSonArray(datatmp2);
        String item = "";
        // When several widgets carry a select_field, the last non-empty one wins; the text is
        // stored escaped and is unescaped before parsing.
        for (i = 0; i < length; i++) {
            JSONObject itemData = mymodel_json.ObjIsInArrayIndex(datatmp2, i);
            JSONObject item2 = mymodel_json.ObjIsInObj(itemData, "item");
            select_field = mymodel_json.StrIsInObj(item2, "select_field");

            if (!select_field.equals("")) {
                item = select_field;
            }
        }


        JSONArray result = new JSONArray();

        Log.v(TAG, "select_field après recherche : " + item);

        if (!item.equals("")) {
            result = mymodel_json.StrToArray(mymodel_string.unescape(item));
            int count_array = mymodel_json.LengthJSonArray(result);
            Log.v(TAG, "count_array : " + count_array);
        }

        return result;
    }

    //*********************************************************************************************
    //*  recherche un widget par son id dans la page (dernier trouvé)
    //*********************************************************************************************
    public static JSONObject search_widget_by_id(Context mContext, String get_id_pageR, String id_objR) {
        //je récupère les données de la page
        JSONObject widget_setup = mymodel_sqlite.get_tbl_sqlite(mContext, "smartphone_widget_setup", "id", get_id_pageR, "", "");

        // Returns the "item" of the last widget whose id equals id_objR, or an empty object when
        // none matches. A caller holding an Activity gets the Activity overload below, because
        // Java picks the more specific parameter type.
        String widget_json_txt = mymodel_json.StrIsInObj(widget_setup, "json");
        JSONArray json_widget = mymodel_json.StrToArray(widget_json_txt);
        Log.i(TAG, "json_widgetStr : " + widget_json_txt);
        Log.i(TAG, "json_widget : " + json_widget);
        JSONObject Result = new JSONObject();
        int i;
        int length = mymodel_json.LengthJSonArray(json_widget);
        for (i = 0; i < length; i++) {
            JSONObject itemData = mymodel_json.ObjIsInArrayIndex(json_widget, i);
            JSONObject item2 = mymodel_json.ObjIsInObj(itemData, "item");

            String id = mymodel_json.StrIsInObj(item2, "id");

            if (id.equals(id_objR)) {
                Result = item2;
            }


        }
        return Result;
    }

    public static JSONObject search_widget_by_id(Activity mActivity, String get_id_pageR, String id_objR) {
        // Unlike the Context overload, this returns the first matching item, null when the row's
        // json text is empty, and an empty object when no widget matches, so callers must handle
        // both null and empty.
        Log.v(TAG, "search_widget_by_id start");
        //je récupère les données de la page
        JSONObject widget_setup = mymodel_sqlite.get_tbl_sqlite(mActivity, "smartphone_widget_setup", "id", get_id_pageR, "", "");

        String json_widgetStr = mymodel_json.StrIsInObj(widget_setup, "json");
        if (json_widgetStr.equals("")) {
            return null;
        }

        JSONObject Result = new JSONObject();
        JSONArray json_widget = mymodel_json.StrToArray(json_widgetStr);


        int i;
        int length = mymodel_json.LengthJSonArray(json_widget);

        if (length == 0) {
            Log.e(TAG, "attention pas de widget");

        }

        for (i = 0; i < length; i++) {
            JSONObject itemData = mymodel_json.ObjIsInArrayIndex(json_widget, i);
            JSONObject item2 = mymodel_json.ObjIsInObj(itemData, "item");

            String id = mymodel_json.StrIsInObj(item2, "id");

            if (id.equals(id_objR)) {
                return item2;
            }


        }
        return Result;
    }

    //**********************************************
    //* recherche dans la page le widget "find_id_widget" (par défaut "form")
    //**********************************************
    public static JSONObject find_widget(Context mContext, JSONObject setup_widgetP, String get_id_pageR) {
        // Returns the first widget item whose id equals the setup's find_id_widget, or "form" when
        // that key is empty. It returns an empty object when the page has no widgets or none
        // matches. It also overwrites DataWidget, index_widget, max_index_widget, count_widget and
        // get_id_page, so calling it while a render chain is pending changes what the next
        // start_widget reads.
        Log.i(TAG, "function find_widget start");
        String id_widget_search = mymodel_json.StrIsInObj(setup_widgetP, "find_id_widget");
        JSONObject Result = new JSONObject();

        if (id_widget_search.equals("")) {
            id_widget_search = "form";
        }

        Log.i(TAG, "get_id_pageR : " + get_id_pageR);
        Log.i(TAG, "id_widget_search x1 : " + id_widget_search);

        if (id_widget_search.equals("")) {
            return null;
        }

        FullPage = setup_widgetP;
        get_id_page = get_id_pageR;
        // An empty page id falls back to the id_page preference.
        if ("".equals(get_id_pageR)) {
            get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
        }

        index_widget = 0;
        //je récupère les données de la page
        JSONObject widget_setup = mymodel_sqlite.get_tbl_sqlite(mContext, "smartphone_widget_setup", "id", get_id_page, "", "");
        String widget_json = mymodel_json.StrIsInObj(widget_setup, "json");
        DataWidget = mymodel_json.StrToArray(widget_json);
        Log.i(TAG, "DataWidget : " + DataWidget);
        count_widget = mymodel_json.LengthJSonArray(DataWidget);
        Log.i(TAG, "count_widget : " + count_widget);
        max_index_widget = count_widget - 1;

        if (count_widget == 0) {
            Log.i(TAG, "arrêt car pas widget");
            return Result;
        }

        int w = 0;
        JSONObject mWidget = new JSONObject();
        JSONObject mWidgetRoot = new JSONObject();

        for (w = 0; w < count_widget; w++) {

            //je récupère le root
            mWidgetRoot = mymodel_json.ObjIsInArrayIndex(DataWidget, w);
            Log.i(TAG, "mWidgetRoot x1 : " + mWidgetRoot);
            mWidget = mymodel_json.ObjIsInObj(mWidgetRoot, "item");
            Log.i(TAG, "widget_tpl x1 : " + mWidget);
            String zone = mymodel_json.StrIsInObj(mWidget, "id");
            Log.i(TAG, "widget_id x1 : " + zone);

            if (zone.equals(id_widget_search)) {
                return mWidget;
            }
        }


        return Result;
    }

    //**********************************************
    //* start crée le template
    //**********************************************
    public static void start_widget(final Activity mActivity, final LinearLayout mParenFullGloballResult) {
        // Renders the widget at index_widget into a new vertical container appended to the parent,
        // then hands over to after_render. DataWidget and index_widget must already have been set
        // by load_widget.
        JSONObject mWidgetRoot = mymodel_json.ObjIsInArrayIndex(DataWidget, index_widget);
        JSONObject mWidget = mymodel_json.ObjIsInObj(mWidgetRoot, "item");

        //j'injecte l'espace disponible en pixel et en dip
        Log.v(TAG, "fct start_widget " + index_widget + " :  mWidget : " + mWidget + " => space_left_pixel : " + space_left_pixel);

        String idw = mymodel_json.StrIsInObj(mWidget, "id");

        // The remaining space is written into the widget's own settings, so code that receives
        // mWidget or mWidgetRoot below can read it.
        mymodel_json.PutIntInObj(mWidget, "space_left_pixel", space_left_pixel);
        mymodel_json.PutIntInObj(mWidget, "space_left_dip", space_left_dip);
        String key_pref_id = mymodel_json.StrIsInObj(mWidget, "key_pref_id");

        //je crée l'objet si il n'existe pas
        String tpl_table_name = mymodel_json.StrIsInObj(mWidget, "table_name");
        boolean encod = false;
        // Placeholders in table_name are replaced by stored values, without encoding, before the
        // name is used as a table and preference key.
        tpl_table_name = mymodel_string.replace_str_with_value(mActivity, tpl_table_name, encod);

        JSONObject ObjectTmpX = mymodel_json.new_obj();

        if (!tpl_table_name.equals("")) {
            // A cached copy of the record is kept in preferences under the table name. When
            // key_pref_id names a preference, its value is the wanted record id; a cached object
            // with a different id is dropped and the new id is saved.
            ObjectTmpX = mymodel_pref.get_ObjectTmp_in_pref(mActivity, tpl_table_name);

            Log.v(TAG, "start_widget ObjectTmp ok " + tpl_table_name + " :) " + ObjectTmpX);

            String id_key_prefx = mymodel_pref.get_id_in_pref(mActivity, tpl_table_name);
            if (!key_pref_id.equals("")) {
                id_key_prefx = mymodel_pref.get_my_value_string_preference(mActivity, key_pref_id);


                String id_key_postv = mymodel_json.StrIsInObj(ObjectTmpX, "id");

                if (!id_key_postv.equals(id_key_prefx)) {
                    //je supprime dès que ya un problème entre les 2 à partir du moment ou key_pref_id ne change pas. Universel mais lourd 1 req SQL de plus à chaque fois
                    ObjectTmpX = new JSONObject();//je détruis
                    mymodel_pref.put_id_in_pref(mActivity, tpl_table_name, id_key_prefx);
                }
            }

            // With no usable cache, the record is read from the table by id and saved to
            // preferences as JSON text.
            if(!ObjectTmpX.has("id")){
                //je sauvegarde le tmp
                JSONObject jobject = mymodel_sqlite.get_tbl_sqlite(mActivity, tpl_table_name, "id", id_key_prefx, "", "");
                mymodel_pref.save_ObjectTmp_in_pref(mActivity, tpl_table_name, jobject + "");

            }
        }

        //pour widget avec une zone de texte position haut
        //je créé un linear layout global
        LinearLayout.LayoutParams paraGlobalLLResultGlobal = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Every widget gets its own container, even the types that draw into the parent; liste and
        // formview pass it to after_render.
        final LinearLayout FullGlob = new LinearLayout(mActivity);
        FullGlob.setTag("fullglobformulaire");
        FullGlob.setOrientation(LinearLayout.VERTICAL);
        FullGlob.setLayoutParams(paraGlobalLLResultGlobal);
        mParenFullGloballResult.addView(FullGlob);
        final String hidden;
        hidden = mymodel_json.StrIsInObj(mWidget, "hidden");

        String hidden_state;
        hidden_state = hidden;
        // A missing hidden value counts as shown; only the exact string "false" lets webview and
        // subtitle add views and heights.
        if (hidden.equals("")) {
            hidden_state = "false";
        }
        Log.v(TAG, "index_widget x1 : " + idw + " '" + index_widget + "' : tpl_table_name : '" + tpl_table_name + "\"");


        // A widget without an id enters no branch, so after_render is not called and the chain
        // stops here without the finish broadcast.
        if (!idw.equals("")) {


            //aligne tot_height_array sur index_widget
            while (mymodel_json.LengthJSonArray(tot_height_array) < index_widget) {
                // Pads with empty objects until the length equals index_widget, so an entry
                // appended by this widget lands at index_widget, where after_render reads it.
                // Example: at index 3 with one entry, two empty objects are added first.
                mymodel_json.PutObjInArray(tot_height_array, new JSONObject());
            }

            // Each case must lead to exactly one after_render call, directly or from a posted
            // Runnable, or the chain stops; posting is used where the next step needs a laid-out
            // view.
            switch (idw) {
                case "liste":
                    //liste affichant les données
                    mymodel_gui.create_listview(mActivity, mWidgetRoot, FullGlob);
                    // Posted so that after_render runs after the list container has been laid out
                    // and its height can be read.
                    FullGlob.post(new Runnable() {
                        public void run() {
                            after_render(mActivity, mParenFullGloballResult, FullGlob);
                        }
                    });
                    break;

                case "webview":
                    Log.v(TAG, "widget WebView start");

                    if (hidden_state.equals("false")) {
                        String width_zone = mymodel_json.StrIsInObj(mWidget, "padding_zone");
                        //je créé un linear layout global
                        LinearLayout linlaywebviewRZONE = mymodel_tpl.create_linearlayout2(mActivity, "", mParenFullGloballResult);
                        mymodel_style.apply_padding_zone(mActivity, linlaywebviewRZONE, width_zone);

                        //je ne repasse pas par tpl car j'ai déjà les données
                        linlaywebviewRZONE.addView(mymodel_gui.create_webview(mActivity, mWidget));

//calcul hauteur
                        int height_frame = mymodel_json.IntIsInObj(mWidget, "height_frame");
                        Log.v(TAG, "height webview : " + height_frame);

                        //add in tot_height_array
                        JSONObject ObjItemTot = new JSONObject();
                        mymodel_json.PutStrInObj(ObjItemTot, "id", idw);
                        mymodel_json.PutIntInObj(ObjItemTot, "height", height_frame);

                        mymodel_json.PutObjInArray(tot_height_array, ObjItemTot);//je met dans le tableau
                    }

                    // after_render is called straight away, before layout, so for this widget the
                    // configured height_frame recorded in tot_height_array is what reduces the
                    // space.
                    after_render(mActivity, mParenFullGloballResult, FullGlob);
                    break;


                case "subtitle":
                    Log.v(TAG, "create subtitle start");

                    String padding_zone = mymodel_json.StrIsInObj(mWidget, "padding_zone");
                    Log.v(TAG, "hidden : " + hidden_state);

                    if (hidden_state.equals("false")) {

                        // Element 1 of padding_zone split on commas is the bottom padding; for
                        // "10,20" a frame with height_frame "20" is added to the parent. A value
                        // with no second element throws, and the exception is only logged.
                        String padding_zoneTab[] = mymodel_string.explode(padding_zone, ",");
                        //j'ajoute un élément margin bottom
                        try {
                            String padding_zonePB_str = padding_zoneTab[1];
                            if (!padding_zonePB_str.equals("0")) {
                                //je créé le margin bottom
                                JSONObject jobject = new JSONObject();
                                mymodel_json.PutStrInObj(jobject, "height_frame", "" + padding_zonePB_str);
                                FrameLayout frameLayout = mymodel_gui.create_framelayout(mActivity, jobject);

                                mParenFullGloballResult.addView(frameLayout);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Log.v(TAG, "create_subtitle_zone start");
                        int height_frame = mymodel_json.IntIsInObj(mWidget, "height_frame");

                        JSONObject ObjItemTot = new JSONObject();
                        mymodel_json.PutStrInObj(ObjItemTot, "id", idw);
                        mymodel_json.PutIntInObj(ObjItemTot, "height", height_frame);
                        mymodel_json.PutObjInArray(tot_height_array, ObjItemTot);//je met dans le tableau
                    }

                    after_render(mActivity, mParenFullGloballResult, FullGlob);
                    break;
                //*********************************************
                case "imageview":
                    //image dans un frame layout
                    final FrameLayout frameLayout = mymodel_gui.create_framelayout(mActivity, mWidget);
                    mParenFullGloballResult.addView(frameLayout);

                    ImageView imageview = mymodel_gui.create_imageview_table(mActivity, mWidget);

                    Log.i(TAG, "create_imageview_table ok : " + mWidget);
                    String id_tmp_img = mymodel_json.StrIsInObj(mWidget, "id_tmp");

                    if (id_tmp_img.equals("sCn21xbs")) {
                    }

                    if (imageview == null) {
                        Log.e(TAG, "attention widget imageview impossible à créer x4 :");
                        after_render(mActivity, mParenFullGloballResult, FullGlob);
                    } else if (imageview != null) {
                        frameLayout.addView(imageview);
                        //calcul hauteur
                        int height_frame = mymodel_json.IntIsInObj(mWidget, "height_frame");

                        //add in tot_height_array
                        JSONObject ObjItemTot = new JSONObject();
                        mymodel_json.PutStrInObj(ObjItemTot, "id", idw);
                        mymodel_json.PutIntInObj(ObjItemTot, "height", height_frame);

                        mymodel_json.PutObjInArray(tot_height_array, ObjItemTot);//je met dans le tableau

                        after_render(mActivity, mParenFullGloballResult, FullGlob);
                    }
                    break;
                case "rating":
                    Log.v(TAG, "rating start");
                    String sql_raw = mymodel_json.StrIsInObj(mWidget, "sql_raw");
//j'injecte la recherche ici
                    Log.v(TAG, "sql_raw : " + sql_raw);
                    Log.v(TAG, "id_select_find : " + id_select_find);

                    // Single quotes in the selected id are doubled and the value is quoted before
                    // it replaces {{id_selected}}; for example ab'c becomes 'ab''c'.
                    String replace = "'" + String.valueOf(id_select_find).replace("'", "''") + "'";
                    String req_service = mymodel_string.string_replace(sql_raw, "{{id_selected}}", replace);//je remplace les variable par la valeur
                    Log.v(TAG, "sql_raw222 : " + req_service);

                    JSONArray aa = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mActivity, req_service);
                    Log.v(TAG, "aa : " + aa);

                    after_render(mActivity, mParenFullGloballResult, FullGlob);
                    break;

                case "toolbar":
                    Log.v(TAG, "widget toolbar start");
                    final String id_toolbar_B = mymodel_json.StrIsInObj(mWidget, "id_toolbar");
                    Log.v(TAG, "widget_tpl : " + mWidget);
                    Log.v(TAG, "id_toolbar_bottom : " + id_toolbar_B);


                    LinearLayout.LayoutParams paraGlobalLLToolbar = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // The toolbar gets its own container, and that container, not FullGlob, is
                    // passed to after_render, so the toolbar's height is what goes into
                    // height_bloc.
                    final LinearLayout FullGlobX = new LinearLayout(mActivity);
                    FullGlobX.setOrientation(LinearLayout.VERTICAL);
                    FullGlobX.setLayoutParams(paraGlobalLLToolbar);
                    mParenFullGloballResult.addView(FullGlobX);

                    mymodel_tpl.TplCreateToolbarSimple(mActivity, FullGlobX, id_toolbar_B, mWidget);

                    FullGlobX.post(new Runnable() {//je fais ça parce que le rendu s'effectue aprêt

                        public void run() {
                            int test_height_toolbar = FullGlobX.getHeight();
                            Log.v(TAG, "test_height_toolbar : " + test_height_toolbar);
                            after_render(mActivity, mParenFullGloballResult, FullGlobX);
                        }
                    });
                    break;
                case "formview":
                    //formulaire affichant les données correspondants à un sql_raw
                    Log.v(TAG, "w1 -  formview start");

                    String hiddenfv = mymodel_json.StrIsInObj(mWidget, "hidden");
                    Log.v(TAG, "hiddenfv : " + hiddenfv);
                    if (hiddenfv.equals("")) {
                        hiddenfv = "false";
                    }
                    // Only a shown formview runs its query and waits for layout; a hidden one
                    // moves straight on to the next widget.
                    if (hiddenfv.equals("false")) {

                        String select_field = mymodel_json.StrIsInObj(mWidget, "select_field");
                        sql_raw = mymodel_json.StrIsInObj(mWidget, "sql_raw");


                        JSONArray SelectFieldForm2 = mymodel_json.StrToArray(mymodel_string.unescape(select_field));
                        int Length2 = mymodel_json.LengthJSonArray(SelectFieldForm2);

                        Log.v(TAG, "w1fv -  SelectFieldForm2 : " + SelectFieldForm2);
                        Log.v(TAG, "w1fv -  Length2 : " + Length2);

                        if (!sql_raw.equals("")) {
                            Log.v(TAG, "w1 - sql_raw22 ok : " + sql_raw);
                            JSONObject ResultFile2 = new JSONObject();
                            String id_test = mymodel_pref.get_id_in_pref(mActivity, "TRANSMIT_SESSION");
                            Log.v(TAG, "w1 - id_test : " + id_test);

                            //je supprimer cela va traiter le remplacement de variable par la bonne valeur
                            encod = true;
                            // Here placeholders are replaced with encoding on, unlike the
                            // table_name replacement above.
                            String new_sql_raw = mymodel_string.replace_str_with_value(mActivity, sql_raw, encod);//je remplace les var par les données

                            Log.v(TAG, "w1 - sql_raw23 ok : " + new_sql_raw);
                            ResultFile2 = mymodel_sqlite.get_tbl_sqlite_raw(mActivity, new_sql_raw);
                            Log.v(TAG, "w1 - ResultFile2 xc ok : " + ResultFile2);

                        }

                        //je dois attendre que la page soit chargée pour récupérer la largeur du linear layout parent
                        mParenFullGloballResult.post(new Runnable() {//je fais ça parce que le rendu s'effectue aprêt

                            public void run() {

                                // Runs after the parent is laid out, so getWidth returns its real
                                // width; that width is stored in the widget as width_parent before
                                // the chain moves on.
                                int width_parent = mymodel_json.IntIsInObj(setup_widgetR, "width_parent");
                                int width_parentB = mParenFullGloballResult.getWidth();

                                Log.v(TAG, "w1 - width_parentB : " + width_parent);
                                Log.v(TAG, "w1 - widget_tpl xc ok : " + mWidget);

                                mymodel_json.PutIntInObj(mWidget, "width_parent", width_parentB);
                                Boolean show_field = false;//je décalate dans créate tableau

                                mymodel_widget.after_render(mActivity, mParenFullGloballResult, FullGlob);
                            }
                        });
                    } else {
                        after_render(mActivity, mParenFullGloballResult, FullGlob);
                    }
                    break;

                // Not rendered yet; the chain moves on to the next widget.
                case "twoway":
                    //futur
                    after_render(mActivity, mParenFullGloballResult, FullGlob);
                    break;

                default:
                    // Unknown ids are logged and skipped so the remaining widgets still render.
                    Log.e(TAG, "widget id non reconnu : " + idw);
                    after_render(mActivity, mParenFullGloballResult, FullGlob);
                    break;

            }
        }

    }

}
