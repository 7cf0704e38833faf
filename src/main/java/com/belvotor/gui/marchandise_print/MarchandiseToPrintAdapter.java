/*
 * Renders each chassis of a JSON array as a list row holding a checkbox, a signature thumbnail and
 * a button that jumps to that chassis. getView loads the row's JSON object and looks up its
 * signature and its open reserves in SQLite. It builds the checkbox text from a form template, the
 * chassis data and a signed or unsigned label, and ticks the box when the chassis id is in the
 * "print_select_chassis" preference. A checkbox click rewrites that preference, so later getView
 * calls and other rows read the same stored selection. The static activity and template are shared
 * by every instance, and the constructor must run before create_info_chassis.
 */
package com.belvotor.gui.marchandise_print;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_color;
import com.belvotor.mymodelsqlite.mymodel_display;
import com.belvotor.mymodelsqlite.mymodel_image;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarchandiseToPrintAdapter extends BaseAdapter
{

    /**
     * Static and assigned by the constructor, so the last adapter built sets the activity used by
     * every instance and by the static create_info_chassis.
     */
    private static Activity mAct;
    private JSONArray data;
    private static String TAG = "MarToPrintAdapter";

    /**
     * These view fields are overwritten on every getView call and only point at the row currently
     * being bound; the click listeners work from their own View argument or captured position
     * instead.
     */
    private View vi;
    private ImageView ImgGoToIndexChassis;
    private ImageView ThumbSignature;

    CheckBox MyCheckBox;

    /**
     * Loaded once on the first create_info_chassis call and then kept for every later row and
     * every adapter instance, because the load runs only while DataTpl is still null.
     */
    private static JSONObject DataTpl;
    private static JSONArray mForm;

    private LinearLayout RowBG;
    private RelativeLayout RowBG2;

    LayoutInflater inflater = null;

    /**
     * Reassigned to the bound row's id in each getView; the checkbox listener takes its id from
     * MixListJson instead.
     */
    String id_chassis ="";


    /**
     * Keeps the array as given; a null array is allowed and simply makes getCount return 0.
     */
    public MarchandiseToPrintAdapter(Activity a, JSONArray d) {

        Log.d(TAG, "MarchandiseToPrintAdapter START");
        this.mAct = a;
        data = d;
        int count_data = 0;
        if(data!=null){
            count_data = data.length();
        }
        Log.d(TAG,"count_data : " + count_data);
        inflater = (LayoutInflater)mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns 0 for a null array, so the list shows no rows instead of failing.
     */
    @Override
    public int getCount() {

        int count = 0;
        if(data!=null){
            count = data.length();
        }
        return count;

    }

    /**
     * Returns the boxed position, not the chassis JSON, so callers that need row data must index
     * the array themselves.
     */
    @Override
    public Object getItem(int position) {

        //On peut très bien ici choisir de renvoyer un autre objet comme un item
        return position;
    }

    @Override
    public long getItemId(int position) {

        //On peut très bien ici choisir de renvoyer un autre objet comme une clef unique
        return position;
    }

    /**
     * Builds the descriptive text for one chassis, such as its fields as laid out by the module's
     * form. It relies on mAct having been set by the constructor.
     */
    public static String create_info_chassis(JSONObject JsonObjct) {
        Log.d(TAG, "create_info_chassis START");

        String text_info_chassis = "";

        //Ici on utilise la fonction form_to_display afin toujours basé son affichage sur le formulaire du module en cours
        if (DataTpl == null) {

            // The template is fetched by its key, and its "select_field_list_table" entry names
            // the table whose form definition is loaded into mForm.
            DataTpl = mymodel_tree.LoadTpl(mAct, "okYmOMcT");
            Log.d(TAG, "DataTpl : " + DataTpl);

            String select_field_list_table = mymodel_json.StrIsInObj(DataTpl, "select_field_list_table");
            Log.d(TAG, "select_field_list_table : " + select_field_list_table);

            String select_field_list = mymodel_json.StrIsInObj(DataTpl, "select_field_list");
            Log.d(TAG, "select_field_list : " + select_field_list);

            mForm = mymodel_sqlite.LoadForm(select_field_list_table, mAct);
            Log.d(TAG, "mForm : " + mForm);

        }


        // Both the template and the form are passed along with the two key names, so the text
        // follows the form's field list rather than a fixed layout.
        text_info_chassis =
                mymodel_display.form_to_display(null, mAct, mAct, mForm, DataTpl, JsonObjct, "select_field_list_table", "select_field_list");

        Log.d(TAG,"text_info_chassis : " + text_info_chassis);


        return text_info_chassis;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Log.d(TAG, "MarchandiseToPrintAdapter START getView START");

        // Android hands back a previously used row in convertView when one is available; a new row
        // is inflated only when none is, so every view property set below must be set on both
        // paths.
        vi = convertView;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.marchandise_list_listitemtoprint, null);
        }


        //Evénement petit avion
        ImgGoToIndexChassis = (ImageView) vi.findViewById(R.id.ImgGoToIndexChassis);

        //signature
        ThumbSignature = (ImageView) vi.findViewById(R.id.img);


        // The listener captures the final position, so each recycled row gets a fresh listener
        // pointing at its own index.
        ImgGoToIndexChassis.setOnClickListener(new View.OnClickListener() { //Renvoyer position actuelle à l'activité
            @Override
            public void onClick(View v) {

                // Envoyer intent broadcast à l'activity principale
                JSONObject JsonObjct = new JSONObject();
                // The broadcast carries the position as a string, for example "3", under the keys
                // generic_act / gotoindexchassis that the receiving activity dispatches on.
                mymodel_json.PutStrInObj(JsonObjct, "broadcast_name", "generic_act");
                mymodel_json.PutStrInObj(JsonObjct, "function_name", "gotoindexchassis");
                mymodel_json.PutStrInObj(JsonObjct, "position", position + "");

                mymodel_broadcast.send_broadcast_obj(mAct, JsonObjct);

            }// Fin onclick
        });

        //Charger images PNG
        int ratioX = 0;
        // A ratioX of 0 is passed with the image key for the jump button's icon.
        mymodel_image.LoadGuiImageViewIndex(mAct ,"0z3tNu7O", ImgGoToIndexChassis, ratioX);

        // Donner une couleur selon l'id dans Rowbackgroud
        RowBG = (LinearLayout) vi.findViewById(R.id.RowBG);
        RowBG2 = (RelativeLayout) vi.findViewById(R.id.RowBG2);


        //Identifier checkbox
        MyCheckBox = (CheckBox) vi.findViewById(R.id.chkBox);

        // The chassis object at this row's position supplies the id, signature reference, number
        // and scan flag used below.
        JSONObject chassisJson = mymodel_json.ObjIsInArrayIndex(data, position);

        //Récupérer données sql
        id_chassis = mymodel_json.StrIsInObj(chassisJson, "id");
        // The "printed" field holds the id of the chassis's SIGNATURE row; an empty value means
        // the chassis is not yet signed, which drives the labels further down.
        String strimg = mymodel_json.StrIsInObj(chassisJson, "printed");
        Log.d(TAG, "id_signature : " +strimg);
        JSONObject DataFoundJson =
                mymodel_sqlite.get_tbl_sqlite(mAct, "SIGNATURE", "id", strimg, "", "");
        Log.d(TAG, "DataFoundJsonSignature : " + DataFoundJson);

        // The SIGNATURE record found by that id is handed to img_to_display together with the row
        // view, which fills the signature thumbnail.
        View vi2 = vi;
        //Charger signature
        mymodel_display.img_to_display(vi2,  mAct, mAct, "SIGNATURE", DataFoundJson, strimg);

        //reset variable
        int LengthReserv = 0;

        //obtenir liste des réserves
        JSONArray ListeReserveJson =
                mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, "RESERVES","validation|_id_chassis|deleted_on" , "FALSE|" + id_chassis + "|\"\"", "", "", "");

        //Count length
        LengthReserv = mymodel_json.LengthJSonArray(ListeReserveJson);
        // The field list and value list of the reserves query are pipe-joined in the same order,
        // so validation is matched with FALSE, _id_chassis with this row's id and deleted_on with
        // a quoted empty string; LengthReserv counts the rows returned.
        Log.d(TAG, "LengthReserv : " + LengthReserv);


        int Color_switch_mytheme = mymodel_color.StringRGBAToColor("#800080");

        // A chassis with at least one open reserve gets a purple row and a red inner background.
        // Otherwise the row goes back to transparent and the inner background to white.
        if(LengthReserv>0) { //S'il y a des réserves

            Log.d(TAG, "LengthReserv active couleur : " + LengthReserv);
            //Changer la couleur Arrière plant
            RowBG.setBackgroundColor(Color_switch_mytheme);
            // Both backgrounds are set in each branch because a recycled row may still carry the
            // colours of the chassis it showed before.
            RowBG2.setBackgroundColor(Color.RED);
        }
        else{

            Log.d(TAG, "LengthReserv active PAS couleur : " + LengthReserv);
            RowBG.setBackgroundColor(Color.TRANSPARENT);
            RowBG2.setBackgroundColor(Color.WHITE);
        }



        // Read as strings from the chassis object: nochassis is not used in the text below, while
        // printed and _is_scan feed the status label.
        String nochassis = mymodel_json.StrIsInObj(chassisJson, "nochassis");

        String printed = mymodel_json.StrIsInObj(chassisJson, "printed");
        String _is_scan = mymodel_json.StrIsInObj(chassisJson, "_is_scan");

        Map<String,String> map = new HashMap<String,String>();
        ArrayList<Map<String,String>> print_select_chassis_array = new ArrayList<Map<String,String>>();
        // print_select_chassis holds the saved selection as a JSON array of objects like
        // {"id_chassis":"12"}; statelistchassistoprint holds "", "removeall" or "addall" and picks
        // how the label is built.
        String print_select_chassis = mymodel_pref.get_my_value_string_preference(mAct,"print_select_chassis");
        String statelistchassistoprint = mymodel_pref.get_my_value_string_preference(mAct,"statelistchassistoprint");

        // Désérialiser JSON to Array
        print_select_chassis_array = new ArrayList<Map<String,String>>();
        Gson gson = new Gson();
        // Deserializing into the raw ArrayList class makes each element a string map, which the
        // membership loops below walk key by key.
        print_select_chassis_array  = gson.fromJson(print_select_chassis,  ArrayList.class);

        Log.d(TAG,"print_select_chassis : " + print_select_chassis);
        Log.d(TAG,"statelistchassistoprint : " + statelistchassistoprint);


        // In switch mode the checkbox is disabled and unchecked. Its checked state is still
        // restored from the saved selection further down.
        if(MarchandiseToPrintListActivity.ModeSwitch==true) {
            Log.d(TAG, "adapter print ModeSwitch est sur true");
            //Disabled
            MyCheckBox.setEnabled(false);
            MyCheckBox.setChecked(false);
        }
        else{

            //checkbox unchecked
            MyCheckBox.setVisibility(View.VISIBLE);
            // A recycled row may come back ticked, so the box is cleared here and only re-ticked
            // by the saved-selection check below.
            MyCheckBox.setChecked(false);
        }

        //Identifier Checkbox

        String langue_statut_sur_bouton_selon_user = mymodel_locale.get_lg_user(mAct);
        // Default label; each branch below replaces it according to the printed field and the
        // user's language.
        String show_printed_or_dejasigne_icon = "\nAllready signed";

        String ConcatTextCheckbox = "";
        //Définir info à afficher sur le checkbox
        if(statelistchassistoprint.equals("")) //il n'est pas à sélection globale via les boutons ajout/suppression
        {

            //show icon si pas premier chassis à signer
            if(printed.equals("")) {

                //Afficher statut sur bouton par rapport à la langue du User
                if(langue_statut_sur_bouton_selon_user.equals("en")) {

                    // In the default state an unsigned chassis also shows its _is_scan value, for
                    // example "\nUnsigned 1" when _is_scan is "1" and the language is "en".
                    show_printed_or_dejasigne_icon = "\nUnsigned " + _is_scan;

                }
                else{
                    show_printed_or_dejasigne_icon = "\nNon signé " + _is_scan;
                }

                Log.d(TAG, "compare : " + id_chassis + " et " + print_select_chassis);

                map = new HashMap<String,String>();
                print_select_chassis_array = new ArrayList<Map<String,String>>();

                // Désérialiser JSON to Array
                try{
                    if(!print_select_chassis.equals("")) {
                        Gson gson2 = new Gson();
                        print_select_chassis_array = gson2.fromJson(print_select_chassis, ArrayList.class);
                    }
                }catch (Exception e){

                }

                map.put("id_chassis",id_chassis);

            }
            else{ //@Afficher déjà fait
                if(langue_statut_sur_bouton_selon_user.equals("en")) {
                    show_printed_or_dejasigne_icon = "\nAllready signed";
                }
                else {
                    show_printed_or_dejasigne_icon = "\nDéjà signé";
                }
            }

            // The label sits on its own line under the form text, for example "<chassis
            // info>\nDéjà signé" for a signed chassis and a non-English user.
            ConcatTextCheckbox = create_info_chassis(chassisJson) + show_printed_or_dejasigne_icon;

        }
        else if(statelistchassistoprint.equals("removeall")) //sélection globale : tout retirer
        {
            //Afficher statut sur bouton par rapport à la langue du User
            if(printed.equals("")) {
                if (langue_statut_sur_bouton_selon_user.equals("en")) {
                    show_printed_or_dejasigne_icon = "\nUnsigned";
                } else {
                    show_printed_or_dejasigne_icon = "\nNon signé";
                }
            }else{
                if(langue_statut_sur_bouton_selon_user.equals("en")) {
                    show_printed_or_dejasigne_icon = "\nAllready signed";
                }
                else {
                    show_printed_or_dejasigne_icon = "\nDéjà signé";
                }
            }

            // Same signed and unsigned labels as the default state, but without the _is_scan value
            // appended.
            ConcatTextCheckbox =

                    create_info_chassis(chassisJson) + show_printed_or_dejasigne_icon;


        }
        else if(statelistchassistoprint.equals("addall")) //sélection globale : tout ajouter
        {
            //Afficher statut sur bouton par rapport à la langue du User
            if(printed.equals("")) {
                if (langue_statut_sur_bouton_selon_user.equals("en")) {
                    show_printed_or_dejasigne_icon = "\nUnsigned";
                } else {
                    show_printed_or_dejasigne_icon = "\nNon signé";
                }

            }else{
                if(langue_statut_sur_bouton_selon_user.equals("en")) {
                    show_printed_or_dejasigne_icon = "\nAllready signed";
                }
                else {
                    show_printed_or_dejasigne_icon = "\nDéjà signé";
                }
            }

            map = new HashMap<String,String>();
            map.put("id_chassis",id_chassis);

            // Same labels as the "removeall" branch.
            ConcatTextCheckbox =
                    create_info_chassis(chassisJson) + show_printed_or_dejasigne_icon;
        }


        //Texte en noir
        MyCheckBox.setTextColor(Color.rgb(0, 0, 0));
        // If the preference holds a state other than the three handled above, the checkbox text
        // stays empty.
        MyCheckBox.setText(ConcatTextCheckbox);

        // Stockage du numéro de position dans Tag et non dans Id
        MyCheckBox.setTag(Integer.valueOf(position));

        // Vérifié si id_chassis est dans array selection
        // L'id_chassis est connu
        ArrayList<Map<String,String>> response_select_chassis_array = new ArrayList<Map<String,String>>();
        Map<String,String> chassis_map = new HashMap<String,String>();
        try{
            // The selection is parsed again inside a try so that an empty or unparsable preference
            // leaves the list empty and no row gets ticked.
            if(!print_select_chassis.equals("")) {
                Gson gson2 = new Gson();
                response_select_chassis_array = gson2.fromJson(print_select_chassis, ArrayList.class);
            }
        }catch (Exception e){

        }

        ArrayList<Map<String, String>> selected_array = response_select_chassis_array;

        for(Map<String,String> map_selected : selected_array){

            for(String map_keys : map_selected.keySet()) {
                System.out.println(map_selected.get(map_keys));

                String test_value = map_selected.get(map_keys);

                Log.d(TAG,"compare id chassis en cours " + id_chassis + " et valeur boucle selection : " + test_value);
                // Any value in any stored map that equals this row's id ticks the box; for a saved
                // [{"id_chassis":"12"}], only the row whose id is "12" is checked.
                if(test_value.equals(id_chassis)){
                    Log.d(TAG,"============> TEST VALUE : " + test_value + " EGALE A id_chassis " + id_chassis);
                    MyCheckBox.setChecked(true);
                }
            }
        }

        // Capture the CheckBox and set the onClick Listener
        MyCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
            // Each click re-reads, edits and saves the whole stored selection, so the preference,
            // not the adapter, is the single record of which chassis are chosen.
            @Override
            public void onClick(View ChkBox) {

                Log.d(TAG,"CLICK CHECKBOX");

                //Position réelle dans liste car listview peut contenir des trous!
                int position_view_listview = (Integer) ChkBox.getTag();
                Log.d(TAG, "position : " + position_view_listview);

                //GetJSONfromarray
                int longeur_tableau = MarchandiseToPrintListActivity.MixListJson.length();
                JSONObject mChassisClicked;
                // The tagged position is looked up in the list activity's MixListJson rather than
                // in this adapter's array, so the two arrays must keep the same order for the
                // right chassis to be added or removed.
                mChassisClicked = mymodel_json.ObjIsInArrayIndex(MarchandiseToPrintListActivity.MixListJson,position_view_listview); //Identifier Json

                Log.d(TAG,"mChassisClicked : " + mChassisClicked);

                String id_chassis_selected = mymodel_json.StrIsInObj(mChassisClicked, "id");

                //Hashmap
                Map<String,String> map = new HashMap<String, String>();
                ArrayList<Map<String,String>> response_select_chassis_array = new ArrayList<Map<String,String>>();
                // Read at click time instead of reusing the value from getView, so changes made by
                // clicks on other rows since this row was bound are kept.
                String print_select_chassis = mymodel_pref.get_my_value_string_preference(mAct,"print_select_chassis");

                Log.d(TAG, "print_select_chassis => " + print_select_chassis);

                try{
                    if (!print_select_chassis.equals("")) {
                        Gson gson2 = new Gson();
                        response_select_chassis_array = gson2.fromJson(print_select_chassis, ArrayList.class);
                        Log.d(TAG,"print_select_chassis deviens un tableau");
                    }else{
                        Log.d(TAG,"print_select_chassis vide donc j'initialise");
                    }

                }catch(Exception e){
                    Log.d(TAG, "ERREUR SUR questionnaire => " +e.toString());
                }

                Log.d(TAG,"id_chassis_selected : " + id_chassis_selected);

                int position_array_detect = 0;

                // Vérifié si ajout ou suppression
                //Si ajout alors "checked" sera en true
                if (((CheckBox) ChkBox).isChecked()) {

                    // A CheckBox toggles before its click listener runs, so isChecked here is the
                    // new state: true means the chassis is being added.
                    Log.d(TAG,"CheckBox isChecked id_chassis_selected : " +id_chassis_selected);

                    try {
                        map = new HashMap<String, String>();
                        map.put("id_chassis", id_chassis_selected);
                    } catch (Exception e) {
                        Log.d(TAG, "ERREUR ajout dans tableau => " + e.toString());
                    }

                    try {
                        int taille_tableau = response_select_chassis_array.size();
                        Log.d(TAG, "Taille du tableau : " + taille_tableau);
                        Log.d(TAG, "OK ajout dans tableau position " + taille_tableau);
                        // Setting at index equal to the list size throws IndexOutOfBoundsException
                        // on a List, so the new entry is actually appended by the catch branch
                        // below.
                        response_select_chassis_array.set(taille_tableau, map);
                    } catch (Exception e) {
                        Log.d(TAG, "Erreur sur modification dans list response donc le slot existe pas je vais le rajouter " + e.getMessage());

                        //Try Ajouter dans array
                        try {
                            Log.d(TAG, "OU AJOUT NOUVELLE ENTREE" + map.toString());
                            response_select_chassis_array.add(map);

                        } catch (Exception er) {
                            Log.d(TAG, "Erreur sur ajout dans list response ... " + er.getMessage());
                        }
                    }
                }
                // Si suppression alors "checked" sera en false
                else {

                    Log.d(TAG,"CheckBox isNotChecked");

                    // Walks the stored maps and records the index of the last entry whose value
                    // equals the clicked chassis id, then removes the entry at that index.
                    int map_index = 0;
                    for(Map<String,String> map_selected : response_select_chassis_array){

                        Log.d(TAG,"READ MAP : " + map_index);

                        for(String map_keys : map_selected.keySet()) {

                            String test_value = map_selected.get(map_keys);

                            if(test_value.equals(id_chassis_selected)){

                                Log.d(TAG,"TEST VALUE : " + test_value + " EGALE A id_chassis " + id_chassis);
                                Log.d(TAG,"position_array_detect est donc " + map_index);
                                position_array_detect = map_index;
                            }
                        }
                        map_index++;
                    }

                    Log.d(TAG,"supprimer A INDEX position_array_detect : " + position_array_detect + " sur longueur : " + map_index);
                    Log.d(TAG,"avant suppression print_select_chassis_array : " + response_select_chassis_array);
                    try{
                        // Removing from an empty list throws; the exception is printed and the
                        // list is saved unchanged.
                        response_select_chassis_array.remove(position_array_detect);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    Log.d(TAG,"apres suppression print_select_chassis_array : " + response_select_chassis_array);
                    position_array_detect = map_index;
                }

                try {

                    //Lancer enregistrement
                    Log.d(TAG,"ENREGISTREMENT VERS STRING DE LA SELECTION ==> " + response_select_chassis_array);

                    // Before saving, the list is walked once more, and any entry whose value
                    // IsInJsonArrayKey finds under "id_chassis" in print_select_json_array is
                    // removed.
                    JSONArray print_select_json_array = new JSONArray();
                    for(Map<String,String> map_selected : response_select_chassis_array){

                        Log.d(TAG,"READ MAP : " + position_array_detect);
                        System.out.println(map_selected.keySet());
                        for(String map_keys : map_selected.keySet()) {

                            System.out.println(map_selected.get(map_keys));
                            String test_value = map_selected.get(map_keys);

                            if(mymodel_json.IsInJsonArrayKey(print_select_json_array,test_value,"id_chassis")){

                                Log.d(TAG,"cette valeur est deja dans selection donc efface");
                                response_select_chassis_array.remove(position_array_detect);
                                continue;
                            }
                            Log.d(TAG,"cette valeur est PAS deja dans selection donc efface PAS");
                        }
                        position_array_detect++;
                    }

                    Log.d(TAG,"ENREGISTREMENT VERS STRING DE LA SELECTION apres nettoyage ==> " + response_select_chassis_array);
                    // The edited list is written back as a JSON string under the same preference
                    // key that getView reads, so rows bound later show the new ticks; any failure
                    // is only logged and the preference keeps its old value.
                    String strresponse_select_chassis = new Gson().toJson(response_select_chassis_array).toString();
                    mymodel_pref.put_my_value_string_preference(mAct, "print_select_chassis", strresponse_select_chassis);

                }catch (Exception e){
                    Log.e(TAG, "ERREUR mise à jour variable  ");
                }
            }
        });


        // The same row view is returned whether it was inflated or recycled.
        return vi;
        //Fin getview

    }
}
