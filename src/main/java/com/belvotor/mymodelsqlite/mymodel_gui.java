/*
 * Builds Android views (image buttons, text views, linear and frame layouts, list views, image
 * views, web views, progress bars and a yes/no dialog) from JSON widget descriptions, reading each
 * setting through the mymodel_json helpers. Sizes come from keys such as width_frame and
 * height_frame, where the height value "LEFT" switches to the precomputed space_left_pixel. The
 * list and table-image builders also query SQLite through mymodel_sqlite, and fill their
 * placeholders from mymodel_string and stored preferences. Click and dialog actions do not act
 * directly: they pack a JSON object and hand it to mymodel_broadcast.send_broadcast_obj. The class
 * holds no state beyond its log tag, so the static builders can be called in any order.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvotor.gui.GenericList.GenericListAdapterW;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Every member is static, so callers use the builders without an instance; each builder returns a
 * new, unattached view except create_listview, which also adds its list to the given parent.
 */
public class mymodel_gui {
    /**
     * Log tag shared by every builder in this class.
     */
    public static String TAG="mm_gui";

    /**
     * Returns null when the JSON width is 0, and otherwise always returns a button, even when its
     * pictogram file cannot be found.
     */
    public static ImageButton create_imagebutton(Activity mAct, JSONObject DataLT){
        ImageButton mImageButton = new ImageButton(mAct);
        int int_width_picto_dpi = mymodel_json.IntIsInObj(DataLT, "width");
        int int_height_picto_dpi = mymodel_json.IntIsInObj(DataLT, "height");

        // Only width is checked; a zero height still yields a button, just one with zero pixel
        // height.
        if(int_width_picto_dpi==0){
            Log.e(TAG,"arret creation car largeur picto à 0");
            return null;
        }
        // Both sizes are given in dp and converted here, e.g. 24 dp at density 2.0 becomes 48 px.
        int int_width_picto_pxi = mymodel_gui.dpToPxInt(mAct,int_width_picto_dpi);
        int int_height_picto_pxi = mymodel_gui.dpToPxInt(mAct,int_height_picto_dpi);

        mImageButton.setLayoutParams(new
                RelativeLayout.LayoutParams(int_width_picto_pxi,int_height_picto_pxi));
        // Resource 0 removes the default button background so that only the pictogram shows.
        mImageButton.setBackgroundResource(0);
        // The top padding is passed to setPadding as read from JSON, without going through
        // dpToPxInt like the width and height.
        mImageButton.setPadding(0,mymodel_json.IntIsInObj(DataLT,"padding_top"),0,0);

        String id_picto = mymodel_json.StrIsInObj(DataLT, "id_icon");
        int pos_picto = 0;
        // Without an "index" key the first pictogram position, 0, is used.
        if(DataLT.has("index"))pos_picto = mymodel_json.IntIsInObj(DataLT, "index");

        File return_file_picto = mymodel_image.LoadGuiPictoIndexSpec(mAct,  id_picto,pos_picto);
        if(return_file_picto!=null){
            // Glide loads the file centred to fit, without a fade-in and without writing it to its
            // disk cache.
            Glide.with(mAct).
                    load(return_file_picto).
                    fitCenter().
                    dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mImageButton);
            return mImageButton;
        }

        Log.e(TAG,"trouve pas picto radio_on ou radio_off");
        // The caller still gets a usable but empty button, so it must not assume an image was set.
        return mImageButton;
    }
    /**
     * The HTML-formatted text is passed in rather than read from the JSON; size and background
     * colour come from the frame keys.
     */
    public static TextView create_textview_cfg(Activity mAct, String text, JSONObject DataLT){
        int zone_width_pixel = mymodel_json.PxIsInObj(mAct, DataLT, "width_frame");
        int zone_height_pixel = mymodel_json.PxIsInObj(mAct, DataLT, "height_frame");
        int zone_color = mymodel_json.ColorIsInObj(DataLT, "frame_color_image");
        int space_dip = 0;
        // space_dip is 0, so this padding is 0 px at any density.
        int int_dpi_pixel = Math.round(space_dip *
                mAct.getResources().getDisplayMetrics().density);

        // The third argument is a layout weight of 0, so the view keeps exactly the width and
        // height read from JSON.
        LinearLayout.LayoutParams newLayout = new LinearLayout.LayoutParams
                (zone_width_pixel, zone_height_pixel,0);
        TextView mTextView = new TextView(mAct);
        mTextView.setBackgroundColor(0x00000000);
        if (android.os.Build.VERSION.SDK_INT
                >= android.os.Build.VERSION_CODES.HONEYCOMB)
            mTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mTextView.setLayoutParams(newLayout);
        mTextView.setText(Html.fromHtml(text));
        mTextView.setTextColor(Color.BLACK);
        mTextView.setPadding(int_dpi_pixel, int_dpi_pixel, int_dpi_pixel, int_dpi_pixel);
        // This colour replaces the transparent background set earlier, so frame_color_image is
        // what the user finally sees.
        mTextView.setBackgroundColor(zone_color);
        return mTextView;
    }
    /**
     * Builds a vertical container whose height is either height_frame or, when height_frame is
     * "LEFT", the remaining space stored in space_left_pixel.
     */
    public static LinearLayout create_linearlayout_cfg(Activity mAct,JSONObject mWidgetRootX){
        int frame_width_pixel = mymodel_json.PxIsInObj(mAct, mWidgetRootX, "width_frame");


        int frame_height_pixel=0;
        String frame_height_str = mymodel_json.StrIsInObj(mWidgetRootX, "height_frame");
        if(frame_height_str.equals("LEFT")){
            frame_height_pixel = mymodel_json.PxIsInObj(mAct, mWidgetRootX, "space_left_pixel");
        }
        else frame_height_pixel = mymodel_json.PxIsInObj(mAct, mWidgetRootX, "height_frame");

        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams
                (frame_width_pixel, frame_height_pixel);
        // A zero height, whether missing or computed, falls back to full parent width, wrapped
        // content height and a layout weight of 17.
        if(frame_height_pixel==0){
            LP = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 17);
        }
        LinearLayout DynLay_x1 = new LinearLayout(mAct);
        DynLay_x1.setOrientation(LinearLayout.VERTICAL);
        DynLay_x1.setLayoutParams(LP);

        // The tag is set only when the key exists, so views built from JSON without "tag" keep a
        // null tag.
        if(mWidgetRootX.has("tag")) {
            String tag_linear = mymodel_json.StrIsInObj(mWidgetRootX, "tag");
            Log.v(TAG,"attribue tag a LinearLayout x1 : "+tag_linear);
            DynLay_x1.setTag(tag_linear);
        }
        int background_color_frame = mymodel_json.ColorIsInObj(mWidgetRootX, "background_color_frame");
        DynLay_x1.setBackgroundColor(background_color_frame);

        mymodel_json.StrIsInObj(mWidgetRootX, "padding_zone");
        return DynLay_x1;
    }

    /**
     * Creates a list sized from the "item" template, attaches it to the parent, then fills it from
     * a raw SQL query whose rows are rendered by GenericListAdapterW with the template and the
     * "children" array.
     */
    public static ListView create_listview(Activity mAct,JSONObject mWidgetRoot,LinearLayout mWidgetParent){
        Log.d(TAG,"create_listview start");
        Log.d(TAG,"mWidgetRoot : "+mWidgetRoot);
        // The "item" object drives height, colour, table names and the query; mChildren is only
        // forwarded to the adapter.
        JSONObject widget_tplR = mymodel_json.ObjIsInObj(mWidgetRoot,"item");
        Log.d(TAG,"widget_tplR : "+widget_tplR);
        String id_tmp_test = mymodel_json.StrIsInObj(widget_tplR,"id");
        Log.d(TAG,"id_tmp_test : "+id_tmp_test);
        JSONArray mChildren = mymodel_json.ArrayIsInObj(mWidgetRoot,"children");

        Log.d(TAG,"mChildren : "+mChildren);

        String size_height_pixel_str = mymodel_json.StrIsInObj(widget_tplR,"height_frame");
        Log.d(TAG,"create_listview size_height_pixel_str : "+size_height_pixel_str);
        if(size_height_pixel_str.equals("MATCH_PARENT")){
            size_height_pixel_str = "MATCH_PARENT";
        }
        int size_height_pixel_int;
        // With "LEFT", the height comes from space_left_pixel; a value of 0 or below is clamped to
        // 0.
        if(size_height_pixel_str.equals("LEFT")){
            size_height_pixel_int = mymodel_json.IntIsInObj(widget_tplR,"space_left_pixel");
            // The dip-based height is converted only so that it can be compared with
            // space_left_pixel in the log below.
            int size_height_dip_int = mymodel_json.IntIsInObj(widget_tplR,"space_left_dip");
            int pixel_height = dpToPxInt(mAct,size_height_dip_int);
            Log.v(TAG,"pixel_height 2 => "+pixel_height+" vs "+size_height_pixel_int);
            if(size_height_pixel_int>0){
                Log.v(TAG,"space_left_pixel ok pour liste  => "+size_height_pixel_int);
            }
            else size_height_pixel_int =0;
        }
        else size_height_pixel_int = mymodel_json.PxIsInObj(mAct, widget_tplR, "height_frame");

        // When the height was taken from the remaining space, the value PxToDp returns for 60 is
        // subtracted from it.
        if(size_height_pixel_str.equals("LEFT")){
            Log.v(TAG,"on prend espace restant en hauteur 2 => "+size_height_pixel_int);
            // shrink the remaining height by a fixed amount
            int less_dip = 60;
            int less_pixel=mymodel_tpl.PxToDp(less_dip);
            Log.v(TAG,"less_dip 2 => "+less_pixel);

            size_height_pixel_int=size_height_pixel_int-less_pixel;
        }

        ListView mListView = new ListView(mAct);
        // The list always spans the full parent width; only its height varies.
        AbsListView.LayoutParams LP = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                size_height_pixel_int);
        mListView.setLayoutParams(LP);

        int background_color_frame = mymodel_json.ColorIsInObj(widget_tplR, "background_color_frame");
        mListView.setBackgroundColor(background_color_frame);
        // The list is attached to the parent before its adapter is set, so it is on screen even if
        // the query returns no rows.
        mWidgetParent.addView(mListView);


        final ListView mListViewF = mListView;


        // The current page id comes from stored preferences, not from the JSON, and is passed on
        // to every row through the adapter.
        String id_page = mymodel_pref.get_my_value_string_preference(mAct, "id_page");

        String table_name_page = mymodel_json.StrIsInObj(widget_tplR, "table_name");
        String table_name_type = mymodel_json.StrIsInObj(widget_tplR, "table_type");

        Log.d(TAG, "sql_raw liste table_name : " + table_name_page);
        Log.d(TAG, "sql_raw liste table_type : " + table_name_type);

        String sql_raw = mymodel_json.StrIsInObj(widget_tplR, "sql_raw");
        Log.d(TAG, "sql_raw liste widget 1 : " + sql_raw);

        boolean convert_sql_raw = false;
        // Placeholders in the SQL are first replaced with values (with conversion off), then the
        // string is unescaped before it reaches SQLite.
        sql_raw = mymodel_string.replace_str_with_value(mAct, sql_raw, convert_sql_raw);
        sql_raw = mymodel_string.unescape(sql_raw);
        Log.d(TAG, "sql_raw liste widget : " + sql_raw);
        JSONObject return_sqlite_raw = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw2(mAct, sql_raw);

        Log.i(TAG, "request_raw 3 ReadReturn : " + return_sqlite_raw);

        // Only the "data" array of the query result is used; its length is read here just for the
        // log.
        JSONArray return_sqlite_raw_OK = mymodel_json.ArrayIsInObj(return_sqlite_raw, "data");
        int count_result = mymodel_json.LengthJSonArray(return_sqlite_raw_OK);

        Log.i(TAG, "count_result 3 liste : " + count_result);
        // The adapter gets the rows, the item template, the page id and the child widget list, and
        // builds each row from these.
        GenericListAdapterW mAdaptaI = new GenericListAdapterW(mAct, return_sqlite_raw_OK, widget_tplR, id_page, mChildren);
        mListViewF.setAdapter(mAdaptaI);
        return mListView;

    }



    /**
     * Same sizing rules as create_linearlayout_cfg, but lays children out horizontally and always
     * sets the tag, using whatever StrIsInObj returns when "tag" is absent.
     */
    public static LinearLayout create_linearlayout_cfg_horizontal(Activity mAct,JSONObject mWidgetRootX){
        Log.v(TAG,"create create_linearlayout_cfg_horizontal start ");
        int frame_width_pixel = mymodel_json.PxIsInObj(mAct, mWidgetRootX, "width_frame");
        String tag_linear = mymodel_json.StrIsInObj(mWidgetRootX, "tag");

        int frame_height_pixel=0;
        String frame_height_str = mymodel_json.StrIsInObj(mWidgetRootX, "height_frame");
        if(frame_height_str.equals("LEFT")){
            frame_height_pixel = mymodel_json.PxIsInObj(mAct, mWidgetRootX, "space_left_pixel");
        }
        else frame_height_pixel = mymodel_json.PxIsInObj(mAct, mWidgetRootX, "height_frame");

        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams
                (frame_width_pixel, frame_height_pixel);
        // A zero height falls back to full width, wrapped height and a layout weight of 17, as in
        // the vertical variant.
        if(frame_height_pixel==0){
            LP = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 17);
        }
        LinearLayout DynLay_x1 = new LinearLayout(mAct);
        DynLay_x1.setOrientation(LinearLayout.HORIZONTAL);
        DynLay_x1.setLayoutParams(LP);
        DynLay_x1.setTag(tag_linear);
        int background_color_frame = mymodel_json.ColorIsInObj(mWidgetRootX, "background_color_frame");
        DynLay_x1.setBackgroundColor(background_color_frame);

        mymodel_json.StrIsInObj(mWidgetRootX, "padding_zone");
        return DynLay_x1;
    }
    /**
     * Resolves which image row to show, either by article id or through a raw SQL query, falls
     * back to a default graphic when none is found, and optionally makes the image clickable to
     * broadcast an action. Returns null when no id or no data can be found.
     */
    public static ImageView create_imageview_table(Activity mActR,JSONObject DataTplR){
        int background_image = mymodel_json.ColorIsInObj(DataTplR
                , "background_color_image");
        int image_width_pixel = mymodel_json.PxIsInObj(mActR, DataTplR , "width_image");
        int image_height_pixel = mymodel_json.PxIsInObj(mActR, DataTplR , "height_image");

        String pos_image = mymodel_json.StrIsInObj(DataTplR, "pos_image");
        String data_image_table_store = mymodel_json.StrIsInObj(DataTplR, "table_name_form");
        String id_zone_table_store = mymodel_json.StrIsInObj(DataTplR, "table_name");
        // TABLE_SRC_DATA keeps the original table name, because id_zone_table_store may be
        // switched to "graphisme_smartphone" further down.
        String TABLE_SRC_DATA = mymodel_json.StrIsInObj(DataTplR, "table_name");
        String sql_raw_select = mymodel_json.StrIsInObj(DataTplR, "sql_raw");
        String fill = mymodel_json.StrIsInObj(DataTplR, "fill");

        String function_name_top = mymodel_json.StrIsInObj(DataTplR, "function_name");
        String function_id = mymodel_json.StrIsInObj(DataTplR, "function_id");

        JSONObject data_pic = new JSONObject();

        String id_image = mymodel_json.StrIsInObj(DataTplR, "id_image");

        // The literal placeholder "{{id_selected}}" means the id is taken from the "id_select" key
        // instead.
        if(id_image.equals("{{id_selected}}")){
            id_image = mymodel_json.StrIsInObj(DataTplR, "id_select");
        }

        String table_image="";
        // Without sql_raw the image must be found by id, so a missing id stops here.
        if(sql_raw_select.equals("")){

            if(id_image.equals("")){
                Log.e(TAG,"arret car id image manquant");
                return null;
            }
            // The "_file" suffix is stripped then appended, so both "photo" and "photo_file"
            // resolve to the table "photo_file".
            table_image = mymodel_string.StrReplace(id_zone_table_store,"_file","")+"_file";

            // Filter fields and their values are joined by "|" in matching order; deleted_on is
            // matched against a quoted empty string, and results are sorted by pos ascending.
            data_pic = mymodel_sqlite.get_tbl_sqlite(mActR
                    , table_image
                    , "article_id|deleted_on", id_image+"|\"\""
                    , "pos", "asc"
            );

        }
        if(!sql_raw_select.equals("")){
            Log.v(TAG,"sql_raw ok : "+sql_raw_select);

            table_image = mymodel_string.StrReplace(id_zone_table_store,"_file","")+"_file";
            // A non-empty table_name_form overrides the image table derived from table_name.
            if(!data_image_table_store.equals("")){
                table_image = data_image_table_store+"_file";
            }
            // Substituted values are wrapped by quoteSqlText, so an id such as 4"2 is inserted as
            // "4""2".
            String sql_raw= mymodel_string.StrReplace
                    (sql_raw_select, "{{id_selected}}", quoteSqlText(id_image));
            sql_raw= mymodel_string.StrReplace
                    (sql_raw, "{{dyn_table_store}}", quoteSqlText(data_image_table_store));

            sql_raw = mymodel_string.replace_str_with_value(mActR, sql_raw,true);
            Log.e(TAG,"sql_raw widget image => "+sql_raw);

            data_pic = mymodel_sqlite.get_tbl_sqlite_raw(mActR,sql_raw);

            // The query result decides the image: article_id is preferred, with "id" used when it
            // is empty, and pos replaces the configured position.
            String id_image_select = mymodel_json.StrIsInObj(data_pic, "article_id");
            pos_image =  mymodel_json.StrIsInObj(data_pic, "pos");

            if(id_image_select.equals(""))id_image_select =  mymodel_json.StrIsInObj(data_pic, "id");
            id_image=id_image_select;

        }
        // Either query path may return null; no view is built in that case.
        if(data_pic==null){
            return null;
        }
        JSONObject data_pic_new = new JSONObject();
        // First tries the exact article and position; an empty position defaults to "0".
        if(!id_image.equals("")){
            if(pos_image.equals(""))pos_image="0";

            data_pic_new =mymodel_sqlite.get_tbl_sqlite(mActR
                    , table_image
                    , "article_id|pos", id_image+"|"+pos_image
                    , "", ""
            );
            Log.v(TAG,"data_pic x1Z "+table_image+"  => "+data_pic_new);

            // If no row matches that position, any row for the article is accepted.
            if(data_pic_new==null){
                data_pic_new =mymodel_sqlite.get_tbl_sqlite(mActR
                        , table_image
                        , "article_id", id_image
                        , "", ""
                );
                Log.v(TAG,"data_pic x2Z => "+data_pic_new);
            }
        }



        // When still nothing is found and a default graphic id is set, it is read from the
        // graphisme_smartphone_file table, displayed at half of width_frame, and loaded from the
        // "graphisme_smartphone" zone.
        if(data_pic_new==null){
            Log.e(TAG,"pas de data image retourne rien "+id_image+" ...");
            String id_graphisme_default = mymodel_json.StrIsInObj(DataTplR, "id_graphisme_default");
            if(!id_graphisme_default.equals("")){
                data_pic_new = mymodel_sqlite.get_tbl_sqlite(mActR
                        , "graphisme_smartphone_file"
                        , "article_id"
                        , id_graphisme_default
                        , "", ""
                );
                image_width_pixel=mymodel_json.PxIsInObj(mActR, DataTplR , "width_frame")/2;
                id_zone_table_store = "graphisme_smartphone";
            }
        }

        LinearLayout.LayoutParams ParamLy = new LinearLayout.LayoutParams
                (image_width_pixel, image_height_pixel);
        // The image is centred within its LinearLayout parent.
        ParamLy.gravity = Gravity.CENTER;

        String top_margin = mymodel_json.StrIsInObj(DataTplR, "top_margin");

        // top_margin is converted through StrToIntToPx before becoming the top margin.
        if(!top_margin.equals("")){
            int top_margin_pixel = mymodel_json.StrToIntToPx(mActR, top_margin);
            Log.e(TAG,"top_margin_pixelX : "+top_margin_pixel);
            ParamLy.topMargin=top_margin_pixel;
        }

        ImageView mImageView = new ImageView(mActR);
        mImageView.setLayoutParams(ParamLy);

        // The row found above is loaded into the view under the chosen zone name, which may now be
        // the default graphic zone.
        mymodel_image.LoadGuiImageViewIndexTable(mActR, id_zone_table_store, data_pic_new,  mImageView);

        mImageView.setBackgroundColor(background_image);

        // "scaleAspectFill" crops to fill the box, and "FIT_XY" scales to fit inside it with
        // bounds adjusted; both replace the configured background with black.
        if(fill.equals("scaleAspectFill")){
            Log.e(TAG,"scaleAspectFill start... "+pos_image);

            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setBackgroundColor(Color.BLACK);
        }


        if(fill.equals("FIT_XY")){
            Log.e(TAG,"FIT_XY start... "+pos_image);
            Log.e(TAG,"FIT_XY height_image_pixel... "+image_height_pixel);

            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageView.setAdjustViewBounds(true);
            mImageView.setBackgroundColor(Color.BLACK);


        }
        // Final copies let the anonymous click listener capture these values.
        final JSONObject data_pic_parent = data_pic;
        final JSONObject DataTplR_function = DataTplR;
        final Activity mActR_function = mActR;
        final String function_id_function = function_id;
        final String id_zone_table_store_fnt = TABLE_SRC_DATA;


        // A click action exists only when function_name is set; otherwise the image is not
        // clickable.
        if(!function_name_top.equals("")) {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e(TAG,"MyImgView, click function_name image : "+function_name_top);
                    Log.e(TAG,"data_pic_parentF : "+data_pic_parent);

                    // The item id sent is the "id" of the first lookup result, data_pic, not of
                    // the row actually displayed.
                    String id_parent = mymodel_json.StrIsInObj(data_pic_parent,"id");
                    JSONObject data_parent_line = mymodel_json.ObjIsInObj(DataTplR_function,"data_parent_line");
                    String button_value = mymodel_json.StrIsInObj(DataTplR_function,"button_value");

                    // The stored "index_edit" preference is cleared before the action is
                    // broadcast.
                    mymodel_pref.remove_my_value_string_preference(mActR_function, "index_edit");

                    Log.e(TAG,"id_parent : "+id_parent);

                    // The broadcast always targets "generic_act" and carries the function, page
                    // id, item id, original table name, parent line, whole template and button
                    // value.
                    JSONObject new_broadcast = new JSONObject();
                    mymodel_json.PutStrInObj(new_broadcast, "broadcast_name", "generic_act");
                    mymodel_json.PutStrInObj(new_broadcast, "function_name", function_name_top);
                    mymodel_json.PutStrInObj(new_broadcast, "_id_page", function_id_function);
                    mymodel_json.PutStrInObj(new_broadcast, "id_item", id_parent);
                    mymodel_json.PutStrInObj(new_broadcast, "table_name", id_zone_table_store_fnt);
                    mymodel_json.PutObjInObj(new_broadcast, "data_parent_line", data_parent_line);
                    mymodel_json.PutObjInObj(new_broadcast, "DataTplR", DataTplR_function);
                    mymodel_json.PutStrInObj(new_broadcast, "button_value", button_value);

                    Log.e(TAG,"MyImgView, new_broadcast : "+new_broadcast);

                    mymodel_broadcast.send_broadcast_obj(mActR_function, new_broadcast);

                }
            });
        }
        return mImageView;
    }
    /**
     * Wraps a value in double quotes for SQL and doubles any inner quote, e.g. a"b becomes "a""b";
     * null becomes "".
     */
    private static String quoteSqlText(String value){
        if(value==null)value="";
        return "\""+value.replace("\"","\"\"")+"\"";
    }
    /**
     * Builds a full-width image of the given height with only a top margin; the width argument is
     * not used.
     */
    public static ImageView create_imageview_padding(Activity mAct,JSONObject data_pic,String id_zone_table_store
            ,int image_width_pixel,int image_height_pixel,int top_margin_pixel){
        LinearLayout.LayoutParams ParamLy = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, image_height_pixel);
        ParamLy.gravity = Gravity.CENTER;
        ParamLy.setMargins(0,top_margin_pixel,0,0);

        ImageView mImageView = new ImageView(mAct);
        mImageView.setLayoutParams(ParamLy);

        mymodel_image.LoadGuiImageViewIndexTable(mAct, id_zone_table_store, data_pic,  mImageView);
        return mImageView;
    }

    /**
     * Like create_textview_cfg, but the text comes from the widget's "text_value" key and a tag is
     * set only when "tag" is not empty.
     */
    public static TextView create_textview_cfg2(Activity mActR,JSONObject mWidgetA){
        int zone_width_pixel = mymodel_json.PxIsInObj(mActR, mWidgetA, "width_frame");
        int zone_height_pixel = mymodel_json.PxIsInObj(mActR, mWidgetA, "height_frame");
        int zone_color = mymodel_json.ColorIsInObj(mWidgetA, "frame_color_image");
        String text_value = mymodel_json.StrIsInObj(mWidgetA, "text_value");

        int int_dpi_pixel = 0;

        LinearLayout.LayoutParams newLayout = new LinearLayout.LayoutParams
                (zone_width_pixel, zone_height_pixel,0);
        TextView mTextView = new TextView( mActR );
        mTextView.setBackgroundColor(0x00000000);
        mTextView.setLayoutParams(newLayout);
        String tag = mymodel_json.StrIsInObj(mWidgetA,"tag");
        if(!tag.equals("")) mTextView.setTag(tag);


        // Html.fromHtml interprets the text as HTML, so markup in text_value is rendered rather
        // than shown as characters.
        mTextView.setText(Html.fromHtml(text_value));

        mTextView.setTextColor(Color.BLACK);
        mTextView.setPadding(int_dpi_pixel, int_dpi_pixel, int_dpi_pixel, int_dpi_pixel);

        // From API 11 upward, any hardware or software layer on the view is turned off.
        if (android.os.Build.VERSION.SDK_INT
                >= android.os.Build.VERSION_CODES.HONEYCOMB)
            mTextView.setLayerType(View.LAYER_TYPE_NONE, null);

        // frame_color_image replaces the transparent background set just after creation.
        mTextView.setBackgroundColor(zone_color);

        return mTextView;
    }

    /**
     * A null view counts as not visible; otherwise isShown requires the view and every ancestor to
     * be visible and attached to a window.
     */
    public static Boolean TextIsVisible(TextView targetTextView){
        if(targetTextView!=null){
            if(targetTextView.isShown()) {
                Log.v(TAG,"TextIsVisible ok");
                return true;
            }
            Log.v(TAG,"TextIsVisible ko");
        }
        return false;
    }



    /**
     * Takes padding as "left,top,right,bottom", e.g. "4,8,4,8"; each part goes through
     * StrToIntToPx. A null layout, empty string or any count other than four parts leaves the
     * padding unchanged.
     */
    public static void setPaddingLinearlyout(Activity mActR,LinearLayout mLinearly, String padding){
        if(mLinearly!=null&&!padding.equals("")){
            String padding_split[] = mymodel_string.ExplodeString(padding,",");
            if(padding_split.length==4){
                int padding_pixel_left = mymodel_json.StrToIntToPx(mActR, padding_split[0]);
                int padding_pixel_top = mymodel_json.StrToIntToPx(mActR, padding_split[1]);
                int padding_pixel_rigth = mymodel_json.StrToIntToPx(mActR, padding_split[2]);
                int padding_pixel_bottom = mymodel_json.StrToIntToPx(mActR, padding_split[3]);
                mLinearly.setPadding(padding_pixel_left,padding_pixel_top,padding_pixel_rigth,padding_pixel_bottom);


            }
        }
    }
    /**
     * Both sizes are in dp; the image fills the parent width with a layout weight of 17, and the
     * given file is loaded at index 0.
     */
    public static ImageView create_imageviewX(Activity mAct,String file_to_open,int table_image_width_ipx,int table_image_height_ipx){
        Log.v(TAG,"create_imageview start x1");

        dpToPxInt(mAct,table_image_width_ipx);
        int size_height_dpi_int = dpToPxInt(mAct,table_image_height_ipx);

        Log.v(TAG,"int_size_height_dpi : x1 : "+size_height_dpi_int);
        LinearLayout.LayoutParams ParamLy = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, size_height_dpi_int, 17);


        ImageView mImageView = new ImageView(mAct);
        mImageView.setLayoutParams(ParamLy);

        mymodel_image.LoadGuiImageViewIndex(mAct,file_to_open,mImageView,0);

        // Padding is 10 dp, truncated to whole pixels, e.g. 15 px at density 1.5.
        int int_dpi_pixel = (int) (10 *
                mAct.getResources().getDisplayMetrics().density);
        mImageView.setPadding(int_dpi_pixel, int_dpi_pixel, int_dpi_pixel, int_dpi_pixel);

        return mImageView;
    }

    /**
     * Sizes are already in pixels here; the image row is loaded into the view before the layout
     * params are attached.
     */
    public static ImageView create_imageview(Activity mAct,JSONObject data_pic,String id_zone_table_store
            ,int image_width_pixel,int image_height_pixel){
        LinearLayout.LayoutParams ParamLy = new LinearLayout.LayoutParams
                (image_width_pixel, image_height_pixel);



        ImageView mImageView = new ImageView(mAct);
        mymodel_image.LoadGuiImageViewIndexTable(mAct,id_zone_table_store,data_pic,mImageView);

        mImageView.setLayoutParams(ParamLy);

        return mImageView;
    }

    /**
     * Builds a web view whose HTML comes from the key for the user's language, e.g. "text_fr",
     * with placeholders filled in and an optional stylesheet and subtitle style added in front of
     * the body.
     */
    public static WebView create_webview(Activity mAct,JSONObject mWidgetRoot){
        Log.v(TAG, "create_webview start");
        String lg_user = mymodel_locale.get_lg_user(mAct);
        String text_value = mymodel_json.StrIsInObj( mWidgetRoot, "text_"+lg_user);

        Log.v(TAG, "text_value 1 : "+text_value);
        // Unescaping runs before placeholder replacement, so substituted values are not unescaped.
        text_value= mymodel_string.unescape(text_value);

        text_value = mymodel_string.replace_str_with_value(mAct, text_value, false);
        String id_view = mymodel_json.StrIsInObj( mWidgetRoot, "id_view");

        // The view tag falls back to id_tmp when id_view is empty, so callers can find the view by
        // either key.
        if(id_view.equals(""))id_view = mymodel_json.StrIsInObj( mWidgetRoot, "id_tmp");

        String style_subtitle = mymodel_json.StrIsInObj( mWidgetRoot, "subtitle_id_style");
        String html_body = "<head>"+
                mymodel_style.apply_style_html(mAct, style_subtitle)+
                "</head><body>"+text_value+"</body";

        String _id_stylesheet = mymodel_json.StrIsInObj( mWidgetRoot, "_id_stylesheet");
        String stylesheet = mymodel_style.load_css_style(mAct, _id_stylesheet);

        // An empty style block counts as no stylesheet and is not prepended.
        if(stylesheet.equals("<style></style>")){
            stylesheet = "";
        }

        if(!stylesheet.equals("")) html_body = stylesheet+html_body;

        Log.v(TAG,"text_value webview : "+html_body);

        LinearLayout.LayoutParams ParamLy = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WebView myWebView = new WebView(mAct);
        // A transparent background is set at creation; background_color from JSON replaces it
        // after the content is loaded.
        int webview_background = 0x00000000;
        myWebView.setBackgroundColor(webview_background);

        if (android.os.Build.VERSION.SDK_INT
                >= android.os.Build.VERSION_CODES.HONEYCOMB)
            myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        myWebView.setLayoutParams(ParamLy);
        myWebView.setTag(id_view);

        // With a null base URL the HTML is loaded from the string itself, declared as UTF-8.
        myWebView.loadDataWithBaseURL(null, html_body, "text/html; charset=utf-8", "utf8", null);

        int webview_background2 = mymodel_json.ColorIsInObj(mWidgetRoot, "background_color");

        myWebView.setBackgroundColor(webview_background2);

        return myWebView;
    }
    /**
     * Sizes a FrameLayout like the linear builders (including the "LEFT" and zero-height
     * fallbacks), adds optional top and left margins, tags it "frame_" plus id_tmp and applies the
     * padding string.
     */
    public static FrameLayout create_framelayout(Activity mAct,JSONObject mWidgetRoot){
        mymodel_json.StrIsInObj(mWidgetRoot,"width_frame");
        int frame_width_pixel = mymodel_json.PxIsInObj(mAct, mWidgetRoot, "width_frame");


        int frame_height_pixel=0;
        String frame_height_str = mymodel_json.StrIsInObj(mWidgetRoot, "height_frame");
        if(frame_height_str.equals("LEFT")){
            frame_height_pixel = mymodel_json.PxIsInObj(mAct, mWidgetRoot, "space_left_pixel");
        }
        else frame_height_pixel = mymodel_json.PxIsInObj(mAct, mWidgetRoot, "height_frame");

        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams
                (frame_width_pixel, frame_height_pixel);
        if(frame_height_pixel==0){
            LP = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 17);
        }

        String margin_top = mymodel_json.StrIsInObj(mWidgetRoot, "margin_top");

        // Unlike the padding, margins go through StrToInt rather than StrToIntToPx.
        if(!margin_top.equals("")){
            int margin_top_int = mymodel_json.StrToInt(margin_top);

            LP.topMargin=margin_top_int;
        }
        String margin_left = mymodel_json.StrIsInObj(mWidgetRoot, "margin_left");

        if(!margin_left.equals("")){
            int margin_left_int = mymodel_json.StrToInt(margin_left);

            LP.leftMargin=margin_left_int;
        }

        FrameLayout DynLay_x1 = new FrameLayout(mAct);
        DynLay_x1.setLayoutParams(LP);
        String id_tmp = mymodel_json.StrIsInObj(mWidgetRoot, "id_tmp");
        // With id_tmp "12" the tag becomes "frame_12", which lets callers find this frame later.
        DynLay_x1.setTag("frame_"+id_tmp);
        int frame_background_color = mymodel_json.ColorIsInObj(mWidgetRoot, "background_color_frame");
        DynLay_x1.setBackgroundColor(frame_background_color);

        String padding_zone = mymodel_json.StrIsInObj(mWidgetRoot, "padding_zone");
        // Layout params must already be set, because setPaddingFrameView reads them back from the
        // frame.
        setPaddingFrameView(mAct,DynLay_x1,padding_zone);
        return DynLay_x1;
    }

    /**
     * Same "left,top,right,bottom" format as setPaddingLinearlyout; the frame must have layout
     * params, since they are read and set again after the padding is applied.
     */
    public static void setPaddingFrameView(Activity mActR,FrameLayout mLinearly, String padding){
        if(!padding.equals("")){
            String padding_split[] = mymodel_string.ExplodeString(padding,",");
            if(padding_split.length==4){
                int padding_pixel_left = mymodel_json.StrToIntToPx(mActR, padding_split[0]);
                int padding_pixel_top = mymodel_json.StrToIntToPx(mActR, padding_split[1]);
                int padding_pixel_rigth = mymodel_json.StrToIntToPx(mActR, padding_split[2]);
                int padding_pixel_bottom = mymodel_json.StrToIntToPx(mActR, padding_split[3]);

                mLinearly.setPadding(padding_pixel_left,padding_pixel_top,padding_pixel_rigth,padding_pixel_bottom);
                ViewGroup.LayoutParams params = mLinearly.getLayoutParams();
                int height = params.height;

                // Setting the same params again makes the frame request a new layout.
                mLinearly.setLayoutParams(params);


            }
        }
    }

    /**
     * Looks up pictogram index 0 for the given name; if no file is found, the frame's background
     * is left as it was.
     */
    public static void set_background_image(Activity mAct,String file_picto_name,FrameLayout mFrame){
        Log.d(TAG,"set_background_image start");

        File return_file_bg = mymodel_image.LoadGuiPictoIndexSpec(mAct,  file_picto_name,0);
        if(return_file_bg==null)Log.e(TAG,"attention BgFile est null");
        else{
            Log.e(TAG,"BgFile est ok");
            set_background_file(return_file_bg,mFrame);
        }
    }

    /**
     * Drawable.createFromPath returns null for a file it cannot decode, which clears the frame's
     * background.
     */
    public static void set_background_file(File file_path, FrameLayout mFrame){

        mFrame.setBackground(Drawable.createFromPath(file_path.getAbsolutePath()));
    }

    /**
     * Restyles the given bar in place and returns it; a null or empty colour leaves the bar
     * untouched.
     */
    public static ProgressBar mProgressBar(Context context ,ProgressBar mProgressBar,String color_progress_bar ) {
        if(color_progress_bar==null)color_progress_bar="";
        if(!color_progress_bar.equals("")) {
            // Eight values give the x and y radius of each of the four corners, 5 px each.
            float[] roundedCorners = new float[]{5, 5, 5, 5, 5, 5, 5, 5};

            ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
            String colorString = color_progress_bar.replace("#","");


            // The hex string is parsed as a long so that 8-digit values do not overflow; e.g.
            // "#FF8800" gives red FF, green 88 and blue 00.
            int androidColor = (int) Long.parseLong(colorString,16);
            int colorA=(androidColor >> 16) & 0xff;
            int colorB=(androidColor >> 8) & 0xff;
            int colorC=(androidColor >> 0) & 0xff;



            // Only the lower three bytes are used, so any alpha in the string is dropped and the
            // colour is opaque.
            int color1 = Color.rgb(colorA,colorB,colorC);
            pgDrawable.getPaint().setColor(color1);

            // The clip reveals the coloured shape from the left edge in proportion to the progress
            // level.
            ClipDrawable progressDrawable = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            mProgressBar.setProgressDrawable(progressDrawable);
            Drawable background = context.getResources().getDrawable(android.R.drawable.progress_horizontal);
            mProgressBar.setBackgroundDrawable(background);
            return mProgressBar;
        } else {
            Log.d(TAG,"pas de color_progress_bar en entré => :( ! "+color_progress_bar);
            return mProgressBar;
        }
    }

    /**
     * Shows a dialog whose title is info_text, with yes/no items in French when the user's
     * language is "fr" and in English otherwise.
     */
    public static void CreateBuilder(Context mContext,String info_text,String id_select_find,String action_broadcast){



        String lg_user = mymodel_locale.get_lg_user(mContext);


        final CharSequence[] items = lg_user.equals("fr")
                ?  new CharSequence[]{"Oui", "Non"} : new CharSequence[]{"Yes", "No"};

        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(mContext);
        pictureDialog.setTitle(info_text);

        pictureDialog.setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the first item ("Oui"/"Yes") sends anything; choosing the second
                        // just lets the dialog close.
                        switch (which) {
                            case 0:
                                Log.d(TAG,info_text);
                                Log.d(TAG,"Envoi broadcast delete : "+id_select_find);
                                String broadcast_name = mymodel_pref.get_my_value_string_preference(mContext, "current_broadcast_name");
                                Log.d(TAG,"DeleteMeConfirm brodcast : "+broadcast_name);

                                // The broadcast name stored in preferences is used, with
                                // "generic_act" when none is stored.
                                if(broadcast_name.equals("")) broadcast_name = "generic_act";

                                Log.d(TAG,"DeleteMeConfirm2 broadcast_name : "+broadcast_name);

                                // The broadcast carries the requested action as function_name and
                                // the selected element as id_ele.
                                JSONObject json_brodcast = new JSONObject();
                                mymodel_json.PutStrInObj(json_brodcast, "function_name", action_broadcast);
                                mymodel_json.PutStrInObj(json_brodcast, "id_ele", id_select_find);
                                mymodel_json.PutStrInObj(json_brodcast, "broadcast_name", broadcast_name);

                                mymodel_broadcast.send_broadcast_obj(mContext, json_brodcast);


                                return;
                        }
                    }
                });
        AlertDialog dialog = pictureDialog.create();
        dialog.show();
    }
    /**
     * Converts dp to pixels with the screen density, truncating toward zero; e.g. 10 dp at density
     * 1.5 gives 15 px.
     */
    public static int dpToPxInt(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

    }

}
