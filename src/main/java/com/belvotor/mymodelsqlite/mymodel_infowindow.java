/*
 * Shows an osmdroid info bubble for a map Marker or Polygon whose title holds one record as a JSON
 * string. The constructor stores the form and template in static fields, and onOpen reads them to
 * turn the record into text. onOpen also loads an image for the record and sets up a button that
 * sends the record's id on to data_tpl_to_intent. Because the fields are static, the most recently
 * built window's form and template apply to every instance.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotor.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

public class mymodel_infowindow extends MarkerInfoWindow {
    public static String TAG="mm_infowindow";
    public static Context mContext;
    public static Activity mAct;
    /**
     * Static, so each new instance's constructor replaces the template and form that all existing
     * bubbles render with.
     */
    public static JSONObject DataTpl = new JSONObject();
    public static JSONArray DataForm = new JSONArray();
    public mymodel_infowindow(Activity mAct, MapView mapView, JSONObject tpl, JSONArray form) {
        // onOpen looks up bubble_layout, bubble_description, bubble_moreinfo and bubble_picture
        // inside this layout, so those ids must exist in it.
        super(R.layout.bonuspack_bubble_custom, mapView);

        mymodel_infowindow.mAct = mAct;
        DataForm = form;
        DataTpl = tpl;
    }
  @Override public void onOpen(Object item) {
    Log.i(TAG,"onOpen infowindow => " );
    String get_id="";
    String get_json_data="";
    try {
      // A given item matches at most one of these two casts. The cast that fails throws, and the
      // exception is caught and printed. If the item is neither type, the id and JSON stay empty
      // strings.
      Marker marker = (Marker)item;
      get_id = marker.getId();
      get_json_data = marker.getTitle();
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      Polygon polygon = (Polygon)item;
      get_id = polygon.getId();
      get_json_data = polygon.getTitle();
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.i(TAG,"onOpen get_id => " +get_id );
    Log.i(TAG,"onOpen get_json_data => " +get_json_data);

    // This parsed record drives both the rendered text and the id sent by the more-info button.
    JSONObject DataJson = mymodel_json.StrToObject(get_json_data);
    LinearLayout layout = mView.findViewById(R.id.bubble_layout);
    TextView description = mView.findViewById(R.id.bubble_description);
    Button button = mView.findViewById(R.id.bubble_moreinfo);
    ImageView bubbletImage = mView.findViewById(R.id.bubble_picture);
    String details_text= mymodel_display.form_to_text(mAct,mView,mAct,DataForm,DataTpl,DataJson,"select_field_table","select_field");
    // display image
    mymodel_pref.put_my_value_string_preference(mContext,"tpl_table_name","CHASSIS");
    mymodel_pref.put_my_value_string_preference(mContext,"id_item","CHASSIS");
    JSONObject DataJsonImg = new JSONObject();
    // The image request is keyed on the fixed CHASSIS table name, not on the item's own table.
    mymodel_json.PutStrInObj(DataJsonImg,"select_field_table","CHASSIS");
    mymodel_display.img_to_display2(bubbletImage,mAct,mAct,DataJsonImg,DataJson);
    description.setText(details_text);
    button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           Log.i(TAG,"bubble_moreinfo click start");
            JSONObject button_object = new JSONObject();
            // Read from the record captured when this bubble opened, so a click targets that item.
            String button_value = mymodel_json.StrIsInObj(DataJson,"id");
            // The fixed _id_page value and the item id together form the object passed to
            // data_tpl_to_intent.
            mymodel_json.PutStrInObj(button_object,"_id_page","6jeCJ1rI");
            mymodel_json.PutStrInObj(button_object,"id_item",button_value);
            Log.i(TAG,"button_object to send");
            mymodel_tpl.data_tpl_to_intent(mAct,button_object);
        }
    });
      // Setting a listener makes the layout clickable, so the layout itself takes taps inside the
      // bubble.
      layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
      });
  }

  /**
   * Nothing is held between openings, because onOpen sets new listeners each time.
   */
  @Override public void onClose() {
  }
}
