package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_button.button_title;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page templates and toolbars: loads a page of the config tree (smartphone_data.json), draws its
 * top and bottom toolbars from the SQLite tables TOOLBAR / TOOLBAR_CHILDREN, and opens pages.
 *
 * A toolbar is drawn as: zone (LinearLayout) -> one horizontal LinearLayout tagged with the
 * toolbar id -> one FrameLayout per button, tagged with the button id, each holding
 * [ImageButton, TextView] (built by button_title.create_button_title). In a top toolbar the
 * second FrameLayout is the page title; only its TextView keeps the id title_activity.
 */
public class mymodel_tpl {

    public static String TAG = "mm_tpl";

    // Bar height when the TOOLBAR row gives no "height" (dp)
    private static final int DEFAULT_TOOLBAR_HEIGHT_DP = 50;
    // Width share of the title frame in a top toolbar, the other buttons take 1 each
    private static final float TITLE_WEIGHT = 3f;

    //-----------------------------------------------------------------------------------------
    // Templates

    /**
     * Loads the template of a page and draws its toolbars into zone_button_top / zone_button_bottom
     * of root (or of the activity when root is null). Returns the template, never null (empty when
     * the page is unknown).
     */
    public static JSONObject TplLoad(Activity act, String id_page, View root) {
        JSONObject page = LoadTplNew(act, id_page, root);
        return mymodel_json.ObjIsInObj(page, "data_tpl");
    }

    /**
     * Same as TplLoad, but returns the whole page: data (the tree node data), data_tpl (the
     * template) and children (the sub pages).
     */
    public static JSONObject LoadTplNew(Activity act, String id_page, View root) {
        JSONObject page = load_page(act, id_page);
        JSONObject data_tpl = mymodel_json.ObjIsInObj(page, "data_tpl");
        if (data_tpl.length() > 0) {
            String lg = mymodel_locale.get_lg_user(act);
            String page_title = mymodel_json.StrIsInObj(mymodel_json.ObjIsInObj(page, "data"), "title_" + lg);
            render_page_toolbars(act, data_tpl, page_title, root);
        }
        return page;
    }

    /**
     * Draws the toolbars of an already loaded template object (a MODALE row, for example), which
     * names them id_toolbar_top / id_toolbar_bottom or _id_toolbar_top / _id_toolbar_bottom.
     */
    public static void TplLoadObj(Activity act, JSONObject tpl_obj, View root) {
        if (tpl_obj == null) {
            Log.e(TAG, "TplLoadObj tpl_obj null");
            return;
        }
        String lg = mymodel_locale.get_lg_user(act);
        render_page_toolbars(act, tpl_obj, mymodel_json.StrIsInObj(tpl_obj, "title_" + lg), root);
    }

    /**
     * Finds the page with mymodel_tree.LoadTpl and checks that MainApp.result_recursive_json is
     * really that page (the search leaves the previous result there when nothing matches).
     */
    private static JSONObject load_page(Context ctx, String id_page) {
        JSONObject page = new JSONObject();
        mymodel_json.PutObjInObj(page, "data", new JSONObject());
        mymodel_json.PutObjInObj(page, "data_tpl", new JSONObject());
        mymodel_json.PutArrayInObj(page, "children", new JSONArray());

        if (id_page == null || id_page.equals("")) {
            Log.e(TAG, "load_page id_page vide");
            return page;
        }

        JSONObject data_tpl = null;
        try {
            data_tpl = mymodel_tree.LoadTpl(ctx, id_page);
        } catch (Exception e) {
            // LoadTpl throws when the page has no template
            Log.e(TAG, "load_page pas de template pour " + id_page + " : " + e);
        }

        JSONObject node = MainApp.result_recursive_json;
        String found_id = mymodel_json.StrIsInObj(mymodel_json.ObjIsInObj(node, "attr"), "id");
        if (data_tpl == null || !found_id.equals(id_page)) {
            Log.e(TAG, "load_page page introuvable : " + id_page);
            return page;
        }

        mymodel_json.PutObjInObj(page, "data", mymodel_json.ObjIsInObj(node, "data"));
        mymodel_json.PutObjInObj(page, "data_tpl", data_tpl);
        mymodel_json.PutArrayInObj(page, "children", mymodel_json.ArrayIsInObj(node, "children"));
        return page;
    }

    /**
     * Fills the top and bottom zones from the template's toolbar ids. A zone whose id is empty is
     * left as it is (screens hide it themselves). Runs on the UI thread.
     */
    private static void render_page_toolbars(final Activity act, JSONObject tpl, final String page_title, final View root) {
        if (act == null) {
            Log.e(TAG, "render_page_toolbars act null");
            return;
        }
        final String id_top = toolbar_id(tpl, "top");
        final String id_bottom = toolbar_id(tpl, "bottom");
        final String table_name = mymodel_json.StrIsInObj(tpl, "table_name");

        Runnable render = new Runnable() {
            @Override
            public void run() {
                // the buttons act on the item selected for the template's table
                String id_item = "";
                if (!table_name.equals("")) {
                    id_item = mymodel_pref.get_my_value_string_preference(act, "id_selected_" + table_name);
                }
                Boolean in_store = item_in_store(act, table_name, id_item);

                if (!id_top.equals("")) {
                    LinearLayout zone_top = find_zone(act, root, R.id.zone_button_top);
                    if (zone_top != null) {
                        build_toolbar(act, zone_top, id_top, true, page_title, table_name, in_store, null, null);
                    } else {
                        Log.e(TAG, "zone_button_top introuvable pour " + id_top);
                    }
                }
                if (!id_bottom.equals("")) {
                    LinearLayout zone_bottom = find_zone(act, root, R.id.zone_button_bottom);
                    if (zone_bottom != null) {
                        build_toolbar(act, zone_bottom, id_bottom, false, page_title, table_name, in_store, null, null);
                    } else {
                        Log.e(TAG, "zone_button_bottom introuvable pour " + id_bottom);
                    }
                }
            }
        };
        run_on_ui(act, render);
    }

    private static String toolbar_id(JSONObject tpl, String place) {
        String id = mymodel_json.StrIsInObj(tpl, "id_toolbar_" + place);
        if (id.equals("")) {
            id = mymodel_json.StrIsInObj(tpl, "_id_toolbar_" + place);
        }
        return id;
    }

    //-----------------------------------------------------------------------------------------
    // Toolbars

    /**
     * Draws TOOLBAR id_toolbar inside root: into zone_button_top or zone_button_bottom, as the
     * TOOLBAR row's "position" says ("top" / "bottom"); without it, into the top zone while that
     * one is empty (or already holds this toolbar), else into the bottom zone.
     */
    public static void TplCreateToolbar(final Activity act, final View root, final String id_toolbar) {
        if (act == null || root == null || id_toolbar == null || id_toolbar.equals("")) {
            Log.e(TAG, "TplCreateToolbar arguments incomplets : " + id_toolbar);
            return;
        }
        run_on_ui(act, new Runnable() {
            @Override
            public void run() {
                JSONObject toolbar = mymodel_sqlite.get_tbl_sqlite(act, "TOOLBAR", "id", id_toolbar, "", "");
                String position = mymodel_json.StrIsInObj(toolbar, "position");

                LinearLayout zone_top = find_zone(act, root, R.id.zone_button_top);
                LinearLayout zone_bottom = find_zone(act, root, R.id.zone_button_bottom);

                boolean is_top;
                if (position.equals("top")) {
                    is_top = true;
                } else if (position.equals("bottom")) {
                    is_top = false;
                } else {
                    is_top = zone_top != null
                            && (zone_top.getChildCount() == 0 || holds_toolbar(zone_top, id_toolbar));
                }

                LinearLayout zone = is_top ? zone_top : zone_bottom;
                if (zone == null) {
                    Log.e(TAG, "TplCreateToolbar pas de zone pour " + id_toolbar + " (top ? " + is_top + ")");
                    return;
                }
                build_toolbar(act, zone, id_toolbar, is_top, "", "", false, null, null);
            }
        });
    }

    /**
     * Draws the toolbar of a list row into zone (cleared first, rows are recycled). Each button
     * acts on the row: it selects row.id as id_selected_<table_name>, and uses the "_up" variants
     * when the row is stored in SQLite.
     */
    public static void TplCreateToolbar2(Activity act, String id_toolbar, LinearLayout zone, JSONObject row, String table_name) {
        if (zone == null) {
            Log.e(TAG, "TplCreateToolbar2 zone null");
            return;
        }
        if (table_name == null) table_name = "";
        String id_item = mymodel_json.StrIsInObj(row, "id");
        Boolean in_store = item_in_store(act, table_name, id_item);
        build_toolbar(act, zone, id_toolbar, false, "", table_name, in_store, row, null);
    }

    /**
     * Draws a toolbar into zone; every key of ctx that a button does not have is added to that
     * button, so its click carries the context (field id, table...). An empty id does nothing.
     */
    public static void TplCreateToolbarSimple(Activity act, LinearLayout zone, String id_toolbar, JSONObject ctx) {
        if (id_toolbar == null || id_toolbar.equals("")) {
            return;
        }
        if (zone == null) {
            Log.e(TAG, "TplCreateToolbarSimple zone null pour " + id_toolbar);
            return;
        }
        String table_name = mymodel_json.StrIsInObj(ctx, "tpl_table_name");
        String id_item = "";
        if (!table_name.equals("")) {
            id_item = mymodel_pref.get_my_value_string_preference(act, "id_selected_" + table_name);
        }
        Boolean in_store = item_in_store(act, table_name, id_item);
        build_toolbar(act, zone, id_toolbar, false, "", table_name, in_store, null, ctx);
    }

    /**
     * Clears zone and, when id_toolbar is set, adds the bar of its TOOLBAR_CHILDREN. Clicks go to
     * button_click.fct_click_button_obj(act, id_data, item_in_store, button, data_found).
     */
    private static void build_toolbar(Activity act, LinearLayout zone, String id_toolbar, boolean is_top,
                                      String page_title, String id_data, Boolean item_in_store,
                                      JSONObject data_found, JSONObject ctx) {
        zone.removeAllViews();
        if (id_toolbar == null || id_toolbar.equals("")) {
            return;
        }

        JSONObject toolbar = mymodel_sqlite.get_tbl_sqlite(act, "TOOLBAR", "id", id_toolbar, "", "");
        int height_dp = mymodel_json.StrToInt(mymodel_json.StrIsInObj(toolbar, "height"));
        if (height_dp <= 0) height_dp = DEFAULT_TOOLBAR_HEIGHT_DP;

        LinearLayout bar = new LinearLayout(act);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mymodel_gui.dpToPxInt(act, height_dp)));
        bar.setTag(id_toolbar);

        String lg = mymodel_locale.get_lg_user(act);
        int title_id = act.getResources().getIdentifier("title_activity", "id", act.getPackageName());

        JSONArray buttons = toolbar_children(act, id_toolbar);
        int count = buttons.length();
        for (int i = 0; i < count; i++) {
            JSONObject button = mymodel_json.ObjIsInArrayIndex(buttons, i);
            if (ctx != null) {
                add_missing_keys(button, ctx);
            }
            String id_button = mymodel_json.StrIsInObj(button, "id");
            boolean is_title = is_top && i == 1;

            String title = mymodel_json.StrIsInObj(button, "title_" + lg);
            if (is_title && title.equals("") && page_title != null) {
                title = page_title;
            }
            if (title.contains("{{")) {
                // {{key}} -> preference value, e.g. {{pref_title_session}}
                title = mymodel_string.replace_str_with_value(act, title, false);
            }

            FrameLayout frame = new FrameLayout(act);
            frame.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,
                    is_title ? TITLE_WEIGHT : 1f));
            frame.setTag(id_button);
            bar.addView(frame);

            try {
                button_title.create_button_title(act, id_data, item_in_store, title, button, data_found, frame);
            } catch (Exception e) {
                Log.e(TAG, "create_button_title erreur pour " + id_button + " : " + e);
                continue;
            }

            for (int c = 0; c < frame.getChildCount(); c++) {
                View child = frame.getChildAt(c);
                child.setTag(id_button);
                if (child instanceof ImageButton) {
                    ImageButton image_button = (ImageButton) child;
                    image_button.setBackgroundResource(0);
                    image_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    load_icon(act, image_button, mymodel_json.StrIsInObj(button, "icon"));
                } else if (child instanceof TextView) {
                    // only the page title answers to findViewById(title_activity)
                    if (!is_title || child.getId() != title_id) {
                        child.setId(View.NO_ID);
                    }
                }
            }
        }

        zone.addView(bar);
        zone.setVisibility(View.VISIBLE);
    }

    /**
     * Buttons of a toolbar: TOOLBAR_CHILDREN with _id_toolbar = id and hidden = "false", not
     * deleted (empty deleted_on), by pos. Each row is a copy (the query result is cached and
     * clicks change the button object).
     */
    private static JSONArray toolbar_children(Context ctx, String id_toolbar) {
        JSONArray result = new JSONArray();
        JSONArray rows = mymodel_sqlite.get_tbl_liste_sqlite_json(ctx, "TOOLBAR_CHILDREN", "_id_toolbar|hidden",
                id_toolbar + "|false", "pos", "asc", "");
        int count = mymodel_json.LengthJSonArray(rows);
        for (int i = 0; i < count; i++) {
            JSONObject row = mymodel_json.ObjIsInArrayIndex(rows, i);
            if (!mymodel_json.StrIsInObj(row, "deleted_on").equals("")) {
                continue;
            }
            try {
                result.put(new JSONObject(row.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static void add_missing_keys(JSONObject button, JSONObject ctx) {
        Iterator<String> keys = ctx.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!button.has(key)) {
                try {
                    button.put(key, ctx.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void load_icon(Activity act, ImageButton image_button, String icon) {
        if (icon.equals("")) {
            return;
        }
        File picto = mymodel_image.LoadGuiPicto(act, icon);
        if (picto == null) {
            Log.e(TAG, "picto introuvable : " + icon);
            return;
        }
        try {
            Glide.with(act)
                    .load(picto)
                    .fitCenter()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(image_button);
        } catch (Exception e) {
            Log.e(TAG, "chargement picto " + icon + " : " + e);
        }
    }

    private static boolean holds_toolbar(LinearLayout zone, String id_toolbar) {
        if (zone.getChildCount() == 0) return false;
        Object tag = zone.getChildAt(0).getTag();
        return tag != null && tag.equals(id_toolbar);
    }

    private static LinearLayout find_zone(Activity act, View root, int id_zone) {
        View zone = (root != null) ? root.findViewById(id_zone) : act.findViewById(id_zone);
        if (zone instanceof LinearLayout) {
            return (LinearLayout) zone;
        }
        return null;
    }

    /**
     * True when id_item is a row of the SQLite table table_name.
     */
    private static Boolean item_in_store(Context ctx, String table_name, String id_item) {
        if (table_name == null || id_item == null) return false;
        if (table_name.equals("") || id_item.equals("") || table_name.contains("{{")) return false;
        return mymodel_sqlite.get_tbl_sqlite(ctx, table_name, "id", id_item, "", "") != null;
    }

    private static void run_on_ui(Activity act, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            act.runOnUiThread(runnable);
        }
    }

    //-----------------------------------------------------------------------------------------
    // Navigation

    /**
     * Opens the page btn._id_page: its tree node gives the template id (data.t), whose
     * smartphone_tpl row gives the activity (MainApp.app_package_name + "." + package_name).
     * Sets pref id_page, stores btn.id_item as id_selected_<template table_name>, starts the
     * activity and finishes the caller. "{{back}}" goes one step back in the history.
     */
    public static void data_tpl_to_intent(final Activity act, final JSONObject btn) {
        if (act == null || btn == null) {
            Log.e(TAG, "data_tpl_to_intent act ou btn null");
            return;
        }
        run_on_ui(act, new Runnable() {
            @Override
            public void run() {
                open_page(act, btn);
            }
        });
    }

    public static void data_tpl_to_intent_id(Activity act, String id_page) {
        JSONObject btn = new JSONObject();
        mymodel_json.PutStrInObj(btn, "_id_page", id_page);
        data_tpl_to_intent(act, btn);
    }

    private static void open_page(Activity act, JSONObject btn) {
        String id_page = mymodel_json.StrIsInObj(btn, "_id_page");
        Log.d(TAG, "open_page " + id_page + " : " + btn);

        if (id_page.equals("")) {
            Log.e(TAG, "open_page _id_page vide");
            return;
        }
        if (id_page.equals("{{back}}")) {
            MainApp.service.activityBack(act, 1);
            return;
        }

        mymodel_tree.LoadPage(act, id_page);
        JSONObject node = MainApp.result_recursive_json;
        String found_id = mymodel_json.StrIsInObj(mymodel_json.ObjIsInObj(node, "attr"), "id");
        if (!found_id.equals(id_page)) {
            Log.e(TAG, "open_page page introuvable : " + id_page);
            mymodel_toast.make_toast(act, "Activité en cours de construction ...");
            return;
        }

        String id_tpl = mymodel_json.StrIsInObj(mymodel_json.ObjIsInObj(node, "data"), "t");
        JSONObject tpl = mymodel_json.ObjIsInObj(mymodel_json.ObjIsInObj(node, "tpl"), id_tpl);

        JSONObject tpl_view = mymodel_sqlite.get_tbl_sqlite(act, "smartphone_tpl", "id", id_tpl, "", "");
        String package_name = mymodel_json.StrIsInObj(tpl_view, "package_name");
        if (package_name.equals("")) {
            Log.e(TAG, "open_page pas de package_name pour tpl " + id_tpl + " (page " + id_page + ")");
            mymodel_toast.make_toast(act, "Activité en cours de construction ...");
            return;
        }

        String class_name = MainApp.app_package_name + "." + package_name;
        Class<?> cls;
        try {
            cls = Class.forName(class_name);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "open_page classe introuvable " + class_name + " : " + e);
            mymodel_toast.make_toast(act, "Activité en cours de construction ...");
            return;
        }

        if (mymodel_json.StrIsInObj(tpl_view, "remove_history").equals("true")) {
            mymodel_pref.put_my_value_string_preference(act, "saved_name_activity", "");
        }

        mymodel_pref.put_my_value_string_preference(act, "id_page", id_page);

        // the item the button points at becomes the selection of the target page's table
        String id_item = mymodel_json.StrIsInObj(btn, "id_item");
        String table_name = mymodel_json.StrIsInObj(tpl, "table_name");
        if (!id_item.equals("") && !table_name.equals("") && !table_name.contains("{{")) {
            mymodel_pref.put_my_value_string_preference(act, "id_selected_" + table_name, id_item);
        }

        Intent intent = new Intent(act, cls);
        intent.putExtra("click_button", act.getComponentName().getClassName());
        MainApp.isBackTransition = false;
        act.startActivity(intent);
        // screens are rebuilt from the history on back, as AppService.activityBack does
        act.finish();
    }

    //-----------------------------------------------------------------------------------------
    // Widgets and sizes

    /**
     * Pixels to dp with the system display density.
     */
    public static int PxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * New vertical LinearLayout (tagged when tag is not empty), added to parent and returned.
     */
    public static LinearLayout create_linearlayout2(Activity act, String tag, LinearLayout parent) {
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (tag != null && !tag.equals("")) {
            layout.setTag(tag);
        }
        if (parent != null) {
            parent.addView(layout);
        }
        return layout;
    }

    /**
     * Subtitle of a widget: a TextView filling its frame with text_<lg> (else title_<lg>),
     * styled by the style_smartphone row subtitle_id_style when the widget names one.
     */
    public static View create_subtitle_zone(Activity act, JSONObject widget_tpl) {
        String lg = mymodel_locale.get_lg_user(act);
        String text = mymodel_json.StrIsInObj(widget_tpl, "text_" + lg);
        if (text.equals("")) {
            text = mymodel_json.StrIsInObj(widget_tpl, "title_" + lg);
        }

        TextView subtitle = new TextView(act);
        subtitle.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String id_tmp = mymodel_json.StrIsInObj(widget_tpl, "id_tmp");
        if (!id_tmp.equals("")) {
            subtitle.setTag("subtitle_" + id_tmp);
        }

        String id_style = mymodel_json.StrIsInObj(widget_tpl, "subtitle_id_style");
        if (!id_style.equals("")) {
            mymodel_style.apply_style_text(act, subtitle, text, id_style);
        } else {
            subtitle.setText(mymodel_string.replace_str_with_value(act, text, false));
            subtitle.setTextColor(Color.BLACK);
            subtitle.setGravity(Gravity.CENTER_VERTICAL);
        }
        return subtitle;
    }

    /**
     * The driver_data entry of table (found by db, then by id) when its template has
     * list_thumb "true", i.e. the table has a "<db>_file" table; else null.
     */
    public static JSONObject table_has_file(Context ctx, String table) {
        if (table == null || table.equals("")) {
            return null;
        }
        JSONObject driver = mymodel_json.get_tbl_json(ctx, "driver_data", "db", table, "", "");
        if (driver == null) {
            driver = mymodel_json.get_tbl_json(ctx, "driver_data", "id", table, "", "");
        }
        if (driver == null) {
            return null;
        }
        String list_thumb = mymodel_json.StrIsInObj(mymodel_json.ObjIsInObj(driver, "tpl"), "list_thumb");
        if (list_thumb.equals("true")) {
            return driver;
        }
        return null;
    }
}
