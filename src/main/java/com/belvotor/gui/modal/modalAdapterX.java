/*
 * Shows a read-only list of JSON rows in a modal, one line per row, whose text joins the values of
 * the fields described in FieldData with "<br>". Fields marked "traduit" are read under a key
 * carrying the user's language suffix. Types "1" and "222" fall back to the "_fr" key when empty,
 * and type "8" values are replaced by a title built from a sqlite row. Each line is built in a
 * Runnable posted to it, so its width is known, and no selection state is kept.
 */
package com.belvotor.gui.modal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_formX;
import com.belvotor.mymodelsqlite.mymodel_gui;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class modalAdapterX extends BaseAdapter  implements View.OnClickListener {

    LayoutInflater inflater=null;
    private  String 			TAG="modalAdapter";
    private Activity mAct;
    private Context mContext;
    /**
     * data holds one JSON object per list position; FieldData describes which keys make up each
     * line and how they are read.
     */
    private JSONArray data,FieldData;
    private JSONObject 	    DataTpl=new JSONObject();
    private String 			 id_toolbar_adapter="";

    private JSONArray list_selected_field;


    public modalAdapterX(Activity a, JSONArray mixList, JSONObject DataTpl_arg, JSONArray FieldData_arg) {
        Log.d(TAG, "modalAdapter START");

        DataTpl=DataTpl_arg;
        FieldData=FieldData_arg;

        mAct = a;
        mContext=a;

        Log.d(TAG, "modale FieldData x17 : "+FieldData);

        data=mixList;
        Log.d(TAG, "modale mixList : "+mixList);

        id_toolbar_adapter=mymodel_json.StrIsInObj(DataTpl,"id_toolbar_adapter");
        Log.d(TAG, "id_toolbar_adapter : "+id_toolbar_adapter);



        if(inflater==null)
            inflater = (LayoutInflater)mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The count follows the length of data, and is zero when data is null.
     */
    public int getCount() {
        if (data!=null){
            return mymodel_json.LengthJSonArray(data);
        }else {
            return 0;
        }
    }

    /**
     * Returns the position itself, not the JSON row.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if(vi==null)
            vi = inflater.inflate(R.layout.generic_list_prog_listitem,null);

        final LinearLayout LineZone = (LinearLayout)vi.findViewById(R.id.LineZone);
        final LinearLayout zone_button_adapter = (LinearLayout)vi.findViewById(R.id.zone_button_adapter);
        // The button zone is hidden on every row.
        zone_button_adapter.setVisibility(View.GONE);

        final JSONObject DataFoundJson= mymodel_json.ObjIsInArrayIndex(data, position);

        LineZone.post(new Runnable() {
            public void run() {
                // posté pour que LineZone soit mesurée avant l'appel à getWidth()

                LineZone.removeAllViews();
                // Clearing first removes the views of a recycled row; label_value then collects
                // each non-empty trimmed value.
                String label_value="";
                String key_name="";
                String key_type="";

                int width_total = mymodel_tpl.PxToDp(LineZone.getWidth());

                String my_id=mymodel_json.StrIsInObj(DataFoundJson,"id");

                // The picture id is the row's "icon" when present, otherwise its "id".
                String my_id_tpl_picto=my_id;
                if(DataFoundJson.has("icon")) {
                   my_id_tpl_picto = mymodel_json.StrIsInObj(DataFoundJson, "icon");
                }


                JSONObject DataIm=new JSONObject();
                mymodel_json.PutStrInObj(DataIm, "width_image","40");
                mymodel_json.PutStrInObj(DataIm, "height_image","40");
                mymodel_json.PutStrInObj(DataIm, "pos_image","0");
                mymodel_json.PutStrInObj(DataIm, "table_name","graphisme_smartphone");
                mymodel_json.PutStrInObj(DataIm, "id_image",""+my_id_tpl_picto);


                mymodel_gui.create_imageview_table(mAct,DataIm);


                // The text frame gets the converted line width less 50.
                width_total=width_total-50;


                int field_length=mymodel_json.LengthJSonArray(FieldData);

                if(field_length==0){
                    Log.e(TAG, "Attention length field est à 0, impossible d'effectuer affichage ligne");
                }
                else{
                    Log.i(TAG, "LengthField sup à 0 : "+field_length);
                }

                for (int j = 0; j <field_length; j++) {
                    JSONObject fieldobj= mymodel_json.ObjIsInArrayIndex(FieldData, j);

                    key_name=mymodel_json.StrIsInObj(fieldobj,"name");
                    key_type=mymodel_json.StrIsInObj(fieldobj,"type");
                    String  key_traduit=mymodel_json.StrIsInObj(fieldobj,"traduit");
                    Log.v(TAG, "key_name adapter "+fieldobj+" : '"+key_name+"' et key_type : '"+key_type+"'");

                    // champ traduit : la clé prend le suffixe de la langue de l'utilisateur
                    if(key_traduit.equals("true")){
                        // For example, field name "titre" with user language "en" is read under
                        // the key "titre_en".
                        String lg = mymodel_locale.get_lg_user(mAct);
                        key_name=key_name+"_"+lg;
                        Log.v(TAG, "chanmp traduit il devient donc : "+key_name);
                    }


                    String value=mymodel_json.StrIsInObj(DataFoundJson,key_name);
                    if(key_name.equals("updated_on")) {
                        value = mymodel_date.convert_to_french(value);
                    }


                    // la valeur de la clé est vide et il existe une clé_fr je prend la valeur de base
                    if(key_type.equals("1") && value.equals("")){
                        value=mymodel_json.StrIsInObj(DataFoundJson,key_name+"_fr");
                    }

                    // la valeur de la clé est vide et il existe une clé_fr je prend la valeur de base
                    if(key_type.equals("222") && value.equals("")){
                        value=mymodel_json.StrIsInObj(DataFoundJson,key_name+"_fr");
                    }


                    // Looks up the row with this id in the table named by the field's "db", and
                    // shows CreateBestValueTitle's text instead of the raw id.
                    if(key_type.equals("8")){

                        String table_sqlite="";
                        table_sqlite=mymodel_json.StrIsInObj(fieldobj,"db");

                        JSONObject DATAtmp=mymodel_sqlite.get_tbl_sqlite(mContext,table_sqlite, "id", value, "", "");

                        value=mymodel_formX.CreateBestValueTitle(mContext,fieldobj,table_sqlite,"",DATAtmp);


                    }



                    String tmp=mymodel_string.trim(value);
                    // "<br>" goes only between non-empty values; for example, "A", "" and "B" give
                    // "A<br>B".
                    if(!tmp.equals("")){label_value=label_value+((j>0 && !label_value.equals("")?"<br>":""))+tmp;}

                }

                // A row whose values are all empty keeps no child views, since LineZone was
                // already cleared.
                if(label_value.equals("")){return;}


                Log.v(TAG, "label_value finish => "+label_value+" "+FieldData);



                JSONObject frame = new JSONObject();
                mymodel_json.PutStrInObj(frame, "width_frame", ""+width_total);
                mymodel_json.PutStrInObj(frame, "height_frame", "WRAP_CONTENT");


                mymodel_json.PutStrInObj(frame, "text_value", label_value);


                // A null result only logs, leaving the line empty.
                TextView mTextView=mymodel_gui.create_textview_cfg2(mAct,frame);

                if(mTextView!=null){


                    mTextView.setTextColor(Color.BLACK);
                    LineZone.addView(mTextView);

                }
                else {
                    Log.e(TAG, "mTextView adapter null");
                }


            }
        });
        return vi;
    }



    /**
     * Only logs the click.
     */
    @Override
    public void onClick(View v) {
        Log.v(TAG, "GenListAdapter click !");
    }



}
