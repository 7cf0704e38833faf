/*
 * Shows a list of JSON rows in a modal, one line per row, whose text is built from the fields
 * described in FieldData. For form type "CnQN84bI", each line also gets a checkbox in front of the
 * text. The constructor loads the ids already chosen for this form field from a preference object
 * stored under table_form_metier, and keeps them in data_fieldA. Each checkbox click updates
 * data_fieldA, builds a label from the matching rows' nom and prenom, and broadcasts the new value
 * to "generic_act". It then writes the value back to the same preference object, so the ticks are
 * restored the next time the adapter is built.
 */
package com.belvotor.gui.modal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_formX;
import com.belvotor.mymodelsqlite.mymodel_gui;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class modalAdapterWidget  extends BaseAdapter  implements View.OnClickListener {

    LayoutInflater inflater=null;
    private  String 			TAG="modalAdapter";
    private Activity mAct;
    private Context mContext;
    /**
     * data holds one JSON object per list position; FieldData lists the fields whose values are
     * joined into each line.
     */
    private JSONArray data,FieldData;
    private JSONObject 	    DataTpl=new JSONObject();
    private JSONObject 	    DATAform=new JSONObject();
    private String 			type_form;
    private String 			name_form;
    /**
     * Ids currently ticked, shared by every row's click handler: ticking appends to it in place,
     * unticking replaces it with a new array.
     */
    private JSONArray      data_fieldA;
    /**
     * Preference key of the form's temporary values object; it is read here and read and rewritten
     * again on each click.
     */
    private String         table_form_metier="";
    private String 			 id_toolbar_adapter;


    public modalAdapterWidget(Activity a, JSONArray mixList, JSONObject DataTpl_arg, JSONArray FieldData_arg,JSONObject DATAformR) {
        Log.d(TAG, "modalAdapter START");

        DataTpl=DataTpl_arg;
        FieldData=FieldData_arg;
        DATAform=DATAformR;
        mAct = a;
        mContext=a;

        Log.d(TAG, "modale FieldData x17 : "+FieldData);
        Log.d(TAG, "modale DATAformR x17 : "+DATAformR);

        type_form=mymodel_json.StrIsInObj(DATAformR,"type");
        name_form=mymodel_json.StrIsInObj(DATAformR,"name");
        Log.d(TAG, "modale name_form x17 : "+name_form);



        table_form_metier=mymodel_pref.get_my_value_string_preference(mContext,"table_form_metier");
        Log.d(TAG, "table_form_metier x17 : "+table_form_metier);
        JSONObject data_x=mymodel_pref.get_ObjectTmp_in_pref(mContext, table_form_metier);
        Log.d(TAG, "data_x x17 : "+data_x);

        // sélection déjà enregistrée pour ce champ du formulaire
        String data_field=mymodel_json.StrIsInObj(data_x, name_form);
        Log.d(TAG, "data_field x17 : "+data_field);

        // The stored value is the JSON text of an id array, the form the click handler writes, so
        // it is parsed back into an array here.
        data_fieldA=mymodel_json.StrToArray(data_field);
        Log.d(TAG, "data_fieldA x17 : "+data_fieldA);


        data=mixList;
        Log.d(TAG, "modale mixList : "+mixList);

        id_toolbar_adapter=mymodel_json.StrIsInObj(DataTpl,"id_toolbar_adapter");
        Log.d(TAG, "id_toolbar_adapter x1 : "+id_toolbar_adapter);


        if(inflater==null)
            inflater = (LayoutInflater)mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Row count follows the length of data; a null data gives an empty list.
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
        // Inflates only when the list has no recycled view to reuse.
        if(vi==null)
            vi = inflater.inflate(R.layout.generic_list_prog_listitem,null);

        final LinearLayout LineZone = (LinearLayout)vi.findViewById(R.id.LineZone);
        final LinearLayout zone_button_adapter = (LinearLayout)vi.findViewById(R.id.zone_button_adapter);
        // The layout's button zone is hidden on every row.
        zone_button_adapter.setVisibility(View.GONE);

        // Row for this position, captured by the posted Runnable and by the checkbox listener.
        final JSONObject DataFoundJson= mymodel_json.ObjIsInArrayIndex(data, position);

        LineZone.post(new Runnable() {
            public void run() {
                // posté pour que LineZone soit mesurée avant l'appel à getWidth()

                LineZone.removeAllViews();
                // The children were removed first because a recycled view still holds the previous
                // row's checkbox and text; label_value then collects each non-empty trimmed value.
                String label_value="";
                String key_name="";
                String key_type="";

                int width_total = mymodel_tpl.PxToDp(LineZone.getWidth());

                String my_id=mymodel_json.StrIsInObj(DataFoundJson,"id");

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


                // The text frame gets the converted line width less 50.
                width_total=width_total-50;


                int field_length=mymodel_json.LengthJSonArray(FieldData);

                // An empty FieldData only logs; the row still gets a text view with an empty
                // label.
                if(field_length==0){
                    Log.e(TAG, "Attention length field est à 0, impossible d'effectuer affichage ligne");
                }

                for (int j = 0; j <field_length; j++) {
                    JSONObject fieldobj= mymodel_json.ObjIsInArrayIndex(FieldData, j);

                    key_name=mymodel_json.StrIsInObj(fieldobj,"name");
                    key_type=mymodel_json.StrIsInObj(fieldobj,"type");

                    String value=mymodel_json.StrIsInObj(DataFoundJson,key_name);
                    // updated_on values are reformatted by convert_to_french before display.
                    if(key_name.equals("updated_on")) {
                        value = mymodel_date.convert_to_french(value);
                    }


                    // la valeur de la clé est vide et il existe une clé_fr je prend la valeur de base
                    if(key_type.equals("1") && value.equals("")){
                        value=mymodel_json.StrIsInObj(DataFoundJson,key_name+"_fr");
                    }


                    if(key_type.equals("8")){// valeur à chercher dans une table sqlite
                        String table_sqlite="";
                        table_sqlite=mymodel_json.StrIsInObj(fieldobj,"db");

                        // Fetches the row whose id equals the stored value from the table named by
                        // the field's "db", then CreateBestValueTitle turns that row into the text
                        // shown in place of the raw id.
                        JSONObject DATAtmp=mymodel_sqlite.get_tbl_sqlite(mContext,table_sqlite, "id", value, "", "");

                        value=mymodel_formX.CreateBestValueTitle(mContext,fieldobj,table_sqlite,"",DATAtmp);

                    }

                    String tmp=mymodel_string.trim(value);
                    // A separator goes only between non-empty values: " " for form type
                    // "CnQN84bI", "<br>" otherwise. For example, values "A", "" and "B" give
                    // "A<br>B", or "A B" in checkbox mode, and the empty-label test keeps a
                    // leading separator out.
                    if(!tmp.equals("")){label_value=label_value+((j>0 && !label_value.equals("")?(type_form.equals("CnQN84bI")?" ":"<br>"):""))+tmp;}

                }


                JSONObject frame = new JSONObject();
                mymodel_json.PutStrInObj(frame, "width_frame", ""+width_total);

                // DATAform and DATAformR are the same object, so this matches type_form.
                String typeFORM=mymodel_json.StrIsInObj(DATAform,"type");


                // A checkbox is created for every row but added to LineZone only in "CnQN84bI"
                // mode.
                CheckBox myCheckBox = new CheckBox(mAct);
                int px5=mymodel_gui.dpToPxInt(mAct,5);

                if(typeFORM.equals("CnQN84bI")){
                    myCheckBox.setMinimumHeight(0);
                    myCheckBox.setMinimumWidth(0);

                    String test_id=mymodel_json.StrIsInObj(DataFoundJson,"id");
                    // The tick state is set from data_fieldA on each bind, so a recycled view does
                    // not keep another row's tick.
                    if(mymodel_json.test_id_is_in_arrayS(data_fieldA,test_id)){
                        Log.d(TAG, "OK cet id : "+test_id+" est dans data_fieldA : "+data_fieldA);
                        myCheckBox.setChecked(true);
                    }else{
                        myCheckBox.setChecked(false);
                    }

                    // The frame narrows by 5 dp converted to pixels to leave room for the
                    // checkbox.
                    mymodel_json.PutStrInObj(frame, "width_frame", ""+(width_total-px5));
                }



                mymodel_json.PutStrInObj(frame, "height_frame", "WRAP_CONTENT");

                mymodel_json.PutStrInObj(frame, "text_value", label_value);


                // create_textview_cfg2 can return null; then nothing is added and the line stays
                // empty.
                TextView mTextView=mymodel_gui.create_textview_cfg2(mAct,frame);

                if(mTextView!=null){

                    mTextView.setTextColor(Color.BLACK);

                    if(typeFORM.equals("CnQN84bI")){

                        myCheckBox.setPadding(0,0,0,0);

                        mTextView.setGravity(Gravity.CENTER_VERTICAL);

                        // The checkbox is added before the text view so it sits at the start of
                        // the line.
                        LineZone.addView(myCheckBox);
                        myCheckBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String id_to_add_select=mymodel_json.StrIsInObj(DataFoundJson,"id");


                                // isChecked already holds the new state when onClick runs.
                                if(myCheckBox.isChecked()){

                                    Log.d(TAG, "Checked x17 "+id_to_add_select+" : " + DataFoundJson);


                                    mymodel_json.PutStrInArray(data_fieldA,id_to_add_select);

                                    Log.d(TAG, "data_fieldA devient apres sélection => " + data_fieldA);
                                }
                                else{
                                    Log.d(TAG, "Un-Checked x17 "+id_to_add_select+" : " +DataFoundJson);
                                    // Unticking copies every entry except those equal to this id
                                    // into a new array, which then replaces data_fieldA.
                                    JSONArray newArray=mymodel_json.new_array();
                                    int lengtha=mymodel_json.LengthJSonArray(data_fieldA);
                                    for (int i = 0; i < lengtha; i++) {
                                        String idtest=mymodel_json.StrIsInArrayIndex(data_fieldA,i);
                                        if(!idtest.equals(id_to_add_select)){
                                            mymodel_json.PutStrInArray(newArray,idtest);
                                        }
                                    }
                                    Log.d(TAG, "data_fieldA devient => " + newArray);
                                    data_fieldA=newArray;
                                }

                                Log.d(TAG, "retrouver le label : "+data);

                                // The label is "nom-prenom," for each selected id, in selection
                                // order and with a trailing comma; for example, two ids give
                                // "A-B,C-D,".
                                String label_concat="";
                                int length_selection=mymodel_json.LengthJSonArray(data_fieldA);
                                int length_all=mymodel_json.LengthJSonArray(data);
                                for (int i = 0; i < length_selection; i++) {
                                    String id=mymodel_json.StrIsInArrayIndex(data_fieldA,i);
                                    Log.d(TAG, "ok id dans sélection => "+id);
                                   JSONObject data_item=find_label(id,data);
                                    Log.d(TAG, "ok findext => "+data_item);
                                    label_concat=label_concat+mymodel_json.StrIsInObj(data_item,"nom")+"-"+mymodel_json.StrIsInObj(data_item,"prenom")+",";

                                }

                                Log.d(TAG, "label_concat x17 : "+label_concat);


                                // The listener named "generic_act" gets the new value through
                                // CalcFormAndChangeValue under this field's name. The value is
                                // the array's JSON text.
                                JSONObject MyData = new JSONObject();
                                mymodel_json.PutStrInObj(MyData, "broadcast_name","generic_act");
                                mymodel_json.PutStrInObj(MyData, "function_name","CalcFormAndChangeValue");
                                mymodel_json.PutStrInObj(MyData, "change_key",name_form);
                                mymodel_json.PutStrInObj(MyData, "change_value",""+data_fieldA);
                                mymodel_json.PutStrInObj(MyData, "change_value_label",""+label_concat);
                                mymodel_json.PutStrInObj(MyData, "change_type","CnQN84bI");

                                // The broadcast is sent before the preference object is written.
                                mymodel_broadcast.send_broadcast_obj(mContext,MyData);


                                Log.d(TAG, "sauvegarde x17 start");
                                // The stored object is re-read on each click rather than reusing
                                // the constructor's copy; this field's key is set to the array's
                                // JSON text and the object is stored back.
                                JSONObject data_x=mymodel_pref.get_ObjectTmp_in_pref(mContext, table_form_metier);
                                Log.d(TAG, "data_x x17 : "+data_x);
                                mymodel_json.PutStrInObj(data_x,name_form,""+data_fieldA);
                                Log.d(TAG, "data_x après update x17 : "+data_x);
                                mymodel_pref.put_ObjectTmp_in_pref(mContext,table_form_metier,data_x);


                            }
                        });
                    }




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
     * Scans data_arg for items whose "id" equals id_arg. The loop does not stop on a match, so
     * with duplicate ids the last one wins, and with no match the object from new_obj is returned.
     */
    private JSONObject find_label(String id_arg,JSONArray data_arg){
        JSONObject obj_res=mymodel_json.new_obj();
        int length_all=mymodel_json.LengthJSonArray(data_arg);

        for (int i = 0; i < length_all; i++) {
            JSONObject data_item=mymodel_json.ObjIsInArrayIndex(data_arg,i);
            String id=mymodel_json.StrIsInObj(data_item,"id");
            if(id.equals(id_arg)){
                Log.d(TAG, "ok trouvé data_item => "+data_item);
                obj_res=data_item;
            }


        }



        return obj_res;
    }



    /**
     * Only logs; selection is handled by each checkbox's own listener.
     */
    @Override
    public void onClick(View v) {
        Log.v(TAG, "GenListAdapter click !");
    }



}
