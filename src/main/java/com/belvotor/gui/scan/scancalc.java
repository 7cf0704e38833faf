package com.belvotor.gui.scan;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belvotor.app.AppService;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_scan_field;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class scancalc {

    private static String TAG = "ScanActivityFct";
    /**
     * The pattern is anchored with ^ and $, so find() behaves as a whole-string match. It is
     * compiled once and shared by all calls.
     */
    private static Pattern alphanumericPattern = Pattern.compile("^[a-zA-Z0-9\\s]*$");

    public static boolean isAlphaNumeric(String s) {
        return alphanumericPattern.matcher(s).find();
    }

    /**
     * Looks up a scanned chassis value in the template table for the given session. It updates the
     * temp record in preferences and returns a result object. The "action" field tells the caller
     * whether to stop, go back, or go back to editing, and "error" and "msg" describe the outcome.
     * field_font names the column to search.
     */
    public static JSONObject calc_scan(Activity my_act,Context my_cont, String scan_data, String tpl_table_name,String _id_session, String view_ref,String field_font) {
        Log.d(TAG,"calc_scan start");
        Log.d(TAG,"tpl_table_name : " +tpl_table_name);
        JSONObject return_object = new JSONObject();
        String ean = mymodel_string.Trim(mymodel_string.remove_line_break(scan_data));
        Log.d(TAG,"ean -->"+ean+"<--");

        // The check runs after trimming and line-break removal, so scanners that append a newline
        // still pass. Only ASCII letters, digits and whitespace are accepted. An empty string also
        // matches, and that case is rejected further down.
        if(!isAlphaNumeric(ean)){
            Log.d(TAG,"Erreur ne contient pas que chiffres et lettres");
            mymodel_json.PutStrInObj(return_object,"error","true");
            mymodel_json.PutStrInObj(return_object,"msg","Erreur ne contient pas que chiffres et lettres");
            mymodel_json.PutStrInObj(return_object, "action","stop");
            return return_object;
        }

        // The temp record is kept per table, under the key ObjectTmp followed by the table name.
        String key = "ObjectTmp"+tpl_table_name;
        JSONObject ResultFile = mymodel_pref.get_my_value_object_preference(my_cont, key);
        Log.d(TAG,"ResultFile tmp : "+ResultFile);
        String id_tmp = mymodel_json.StrIsInObj(ResultFile,"id");
        Log.d(TAG,"id_tmp ? : "+id_tmp);

        // With no temp record stored under ObjectTmp plus the table name, the last chassis of the
        // session is reused as the temp. It then gets a freshly generated id, so later writes do
        // not overwrite that chassis's own id.
        if(id_tmp.equals("")){
            Log.d(TAG, "cas ou en mode paddage on valide chassis puis de nouveau scan");//TODO PADDAGE
            JSONObject last_obj_scan = mymodel_sqlite.MyLastChassis(my_act, _id_session);
            Log.d(TAG, "last_obj_scan : " + last_obj_scan);
            String id_tmp_last_scan = mymodel_json.StrIsInObj(last_obj_scan, "id");
            Log.d(TAG, "id_tmp_last_scan : " + id_tmp_last_scan);
            if(!id_tmp_last_scan.equals("")){
                //devient le ObjectTmp
                ResultFile = last_obj_scan;
                // id_tmp keeps the reused chassis's original id only for the emptiness check
                // below. ResultFile itself now carries the new uuid.
                id_tmp = id_tmp_last_scan;
                mymodel_json.PutStrInObj(ResultFile, "id", mymodel_string.gen_uuid());
            }
        }

        // The stop here is reached when neither the temp record nor the session's last chassis
        // yields an id.
        if(id_tmp.equals("")){
            Log.d(TAG,"arrêt car pas normal id vide dans tmp ...");
            mymodel_json.PutStrInObj(return_object,"error","true");
            mymodel_json.PutStrInObj(return_object,"msg","arrêt car pas normal id vide dans tmp ...");
            mymodel_json.PutStrInObj(return_object, "action","stop");
            return return_object;
        }

        if(ean.equals("")){
            Log.d(TAG,"Ean resultat vide donc revient sur formulaire");
            mymodel_json.PutStrInObj(return_object,"error","true");
            mymodel_json.PutStrInObj(return_object,"msg","Ean resultat vide donc revient sur formulaire");
            mymodel_json.PutStrInObj(return_object, "action","stop");
            return return_object;
        }else {//alors on recherche
            String lat = mymodel_pref.get_my_value_string_preference(my_cont, "mylat");
            String lng = mymodel_pref.get_my_value_string_preference(my_cont, "mylng");
            String north = mymodel_pref.get_my_value_string_preference(my_cont, "mynorth");

            String tmp_id = mymodel_json.StrIsInObj(ResultFile, "id");
            String tmp_ean = mymodel_json.StrIsInObj(ResultFile, "nochassis");
            String tmp_is_scan = mymodel_json.StrIsInObj(ResultFile, "_is_scan");

            Log.d(TAG,"Début de SCAN");
            Log.d(TAG, "ResultFile : " + ResultFile);
            Log.d(TAG, "tmp_id : " + tmp_id);
            Log.d(TAG, "tmp_ean : " + tmp_ean);
            Log.d(TAG, "tmp_is_scan : " + tmp_is_scan);//TODO _is_scan

            Log.d(TAG,"current_id_session : "+_id_session);

            Log.d(TAG,"Met à jour dans clé préférence : "+view_ref+" , " +
                    "valeur suivante : "+ean);

            //on va rechercher du côté SQLITE CHASSIS si ce chassis n existe pas suivant la requête demandée
            String table_name = tpl_table_name;
            JSONObject test_if_find = mymodel_sqlite.get_tbl_sqlite(my_cont, table_name, field_font+"|_id_session", ean+"|"+_id_session,"","");
            Log.d(TAG,"test_if_find : "+test_if_find);
            // A null result means no row matches both the full scanned value and the session. Only
            // in that case is the looser suffix search tried, and only when the session holds
            // Excel-imported rows.
            if(test_if_find==null){//si pas d'info de chassis alors recherche 6 derniers caractères
                Log.i(TAG,"ne trouve pas ean en entier : -->"+ean+"<--");
                //on verifie si excel imported
                int count_excel = mymodel_json.LengthJSonArray(mymodel_sqlite.get_tbl_liste_sqlite_json(my_cont, "CHASSIS", "excel|_id_session", "1|"+_id_session, "", "", ""));
                Log.d(TAG,"count_excel1 : "+count_excel);
                // When the count is zero, test_if_find stays null and the code below treats the
                // scan as an unknown chassis.
                if(count_excel > 0){
                    //cas session détection excel donc on compare qu'avec 6 derniers caractères chassis
                    mymodel_json.PutStrInObj(return_object,"mode_excel","true");
                    int length_x = mymodel_string.StrLength(ean);
                    Log.d(TAG,"length_x : "+length_x);
                    String eanCut;
                    if(length_x > 6){
                        Log.d(TAG,"ok 6 caractères sup : "+ean);
                        try {
                            // This keeps the last six characters. For example, a 17-character ean
                            // with length_x = 17 gives substring(11), which is characters 11 to
                            // 16. Inputs of six characters or fewer are used unchanged.
                            eanCut = ean.substring(length_x-6);
                        } catch (Exception e) {
                            e.printStackTrace();
                            eanCut = "";
                        }
                        Log.d(TAG,"ok 17 caractères eanCut : "+eanCut);
                    }else {
                        eanCut = ean;
                    }
                    if(eanCut.equals("")){
                        String msg = "Ean vide après tronquer à 6 caractères, Ean original : "+ean;
                        Log.d(TAG,msg);
                        mymodel_json.PutStrInObj(return_object,"error","true");
                        mymodel_json.PutStrInObj(return_object,"msg",msg);
                        mymodel_json.PutStrInObj(return_object, "action","stop");
                        return return_object;
                    }else {//alors on recherche
                        Log.d(TAG,"count_excel1 sup a 0 considere que session est detection par excel donc compare que sur 6 dernier caracteres ean "+ean+" devient "+eanCut);
                        // The LIKE pattern has a leading wildcard only, so it matches rows whose
                        // field ends with eanCut, restricted to the current session and to rows
                        // flagged excel = "1". LIMIT 10 caps the candidate list that is returned
                        // in data_found.
                        String req = "SELECT * FROM "+table_name+" WHERE "+field_font+" LIKE \"%"+eanCut+"\" AND _id_session = \""+_id_session+"\" AND excel = \"1\" LIMIT 10";
                        Log.d(TAG,"req_excel : "+req);
                        JSONArray test_list_e = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(my_cont, req);
                        Log.d(TAG,"test_list_find : "+test_list_e);
                        int count_found = mymodel_json.LengthJSonArray(test_list_e);
                        Log.d(TAG,"count_found : "+count_found);
                        // Only the first of possibly several suffix matches becomes the found
                        // record. count_found and the full list are still reported so the caller
                        // can tell when the match was ambiguous.
                        if(count_found > 0){
                            Object obJ = mymodel_json.ObjIsInArrayIndex(test_list_e, 0);
                            test_if_find = (JSONObject) obJ;
                            Log.d(TAG,"chassis trouve avec ean tronqué : "+test_if_find);
                        }
                        mymodel_json.PutIntInObj(return_object,"count_found",count_found);
                        mymodel_json.PutStrInObj(return_object,"data_found",""+test_list_e);
                        // This message is set whether zero, one or several rows matched. The
                        // caller has to read count_found rather than this text.
                        mymodel_json.PutStrInObj(return_object,"msg","Plusieurs chassis trouvés se terminant par "+eanCut);
                    }//fin else recherche
                }else{
                    Log.i(TAG,"pas de chassis excel present");
                    mymodel_json.PutStrInObj(return_object,"mode_excel","false");
                }

            }//fin if not find

            if(test_if_find != null){
                Log.i(TAG,"Numéro de chassis TROUVE excel ou déjà enregistré : "+test_if_find);
                //récupère les données dans temporaire et dans trouvé
                //enregistre id du chassis dans val préférence
                String pref_key_name = "id_selected_" + table_name;
                Log.v(TAG,"x1 -  pref_key_name : "+pref_key_name);//id_selected_CHASSIS
                String id_found = mymodel_json.StrIsInObj(test_if_find,"id");
                String  _is_scan = mymodel_json.StrIsInObj(test_if_find,"_is_scan");
                String lat_found = mymodel_json.StrIsInObj(test_if_find, "lat");
                String _id_modeles = mymodel_json.StrIsInObj(test_if_find, "_id_modeles");
                String modeleslibre = mymodel_json.StrIsInObj(test_if_find,"modeleslibre");
                Log.v(TAG,"x1 - id_found : "+id_found);
                Log.v(TAG,"x1 - _is_scan : "+_is_scan);
                Log.v(TAG,"x1 - _id_modeles : "+_id_modeles);
                Log.v(TAG,"x1 - modeleslibre : "+modeleslibre);

                // The found row is read fresh from SQLite. A non-empty _is_scan there means an
                // earlier scan was already saved, so the form reopens in edit mode with that row
                // as the temp record. No merge is done in this case.
                if(!_is_scan.equals("")){//already scan
                    String qLang = mymodel_locale.get_lg_user(my_cont);
                    String msg = "Chassis trouvé et déjà scanné ("+ean+")";
                    if(qLang.equals("en")){
                        msg = "Chassis found but already scanned ("+ean+")";
                    }

                    Log.v(TAG,"chassis déjà scanné donc on rebascule en mode édition");
                    //on enregistre id du chassis
                    mymodel_pref.put_my_value_string_preference(my_cont, pref_key_name, id_found);
                    //on revient sur fiche chassis
                    mymodel_pref.put_my_value_string_preference(my_act, "ObjectTmp"+table_name,  test_if_find.toString());
                    //renvoi message pour voir il est trouvé

                    mymodel_json.PutStrInObj(return_object,"error","false");
                    mymodel_json.PutStrInObj(return_object,"msg",msg);
                    mymodel_json.PutStrInObj(return_object, "action","back_edit");
                    return return_object;
                }

                //détermine si c est le même chassis qui est passé et re passé une 2e fois
                String id_cur = mymodel_json.StrIsInObj(ResultFile,"id");
                // The temp's _is_scan is kept only when the temp is the very same chassis.
                // Otherwise it is cleared so that a stale scan date does not carry over to a
                // different record.
                if(id_cur.equals(id_found)){
                    Log.v(TAG,"je scanne une 2e fois le même chassis ...");
                }else {
                    //netoi la valeur de _is_scan car pas same chassis
                    Log.v(TAG,"je scanne PAS une 2e fois le même chassis ...");
                    mymodel_json.PutStrInObj(ResultFile, "_is_scan","");//netoi le tmp
                    _is_scan = "";
                }

                //enregistre pref id_selected_CHASSIS id du chassis trouvé
                mymodel_pref.put_my_value_string_preference(my_cont, pref_key_name, id_found);//id_selected_CHASSIS  OK ENREGISTREE

                Log.v(TAG,"test en fonction valeur de _is_scan x2");

                //test en fonction valeur de _is_scan x2 found
                if(_is_scan.equals("")){
                    Log.v(TAG,"_is_scan est vide x2");

                    mymodel_json.PutStrInObj(return_object,"error","false");
                    mymodel_json.PutStrInObj(return_object,"msg","Chassis trouvé, 1er scan");
                    mymodel_json.PutStrInObj(return_object, "action","back");
                    mymodel_json.PutStrInObj(return_object, "found_in_db","found_new");

                    //chassis pas déjà scanné donc bascule tmp sur les valeurs find

                    mymodel_json.PutStrInObj(test_if_find,"created_on",mymodel_date.gen_date());

                    // Stored coordinates take precedence. GPS values from preferences are written
                    // only when the found row has no latitude.
                    if(lat_found.equals("") ){//si pas de lat, lng on met les valeurs données par GPS si present
                        Log.v(TAG,"lat vide donc maj de lat, lng");
                        mymodel_json.PutStrInObj(test_if_find,"lat",lat);
                        mymodel_json.PutStrInObj(test_if_find,"lng",lng);
                        mymodel_json.PutStrInObj(test_if_find,"true_north",north);
                    }else{
                        Log.v(TAG,"lat PAS vide donc PAS maj de lat, lng");
                    }
                    mymodel_json.PutStrInObj(test_if_find,"updated_on",mymodel_date.gen_date());

                    // A free-text model entered in the form wins over the stored model id, so
                    // _id_modeles is dropped from the temp before the merge.
                    if(modeleslibre.equals("")){//si me present que modele saisi dans form ça écrase modele trouvé auto
                        if(_id_modeles.equals("")) {
                            Log.v(TAG,"pas de _id_modeles donc je vais le calculer");
                            String id_model_return = "";
                            Log.v(TAG,"id_model_return : "+id_model_return);
                            if(id_model_return.equals("")){
                                mymodel_json.PutStrInObj(test_if_find,"_id_modeles",id_model_return);
                            }else {
                                Log.v(TAG,"id_model_return est vide");
                            }
                        }else {
                            Log.v(TAG,"OK _id_modeles donc  pas besoin de calculer");
                        }//fin test si _id_modeles vide donc pas de modif ou pas besoin
                    }else {
                        Log.v(TAG,"modele libre present je supprime id modele dans le temporaire");
                        //netoi si pas vide ResultFile id model saisi dans form
                        ResultFile = mymodel_json.removeinobj(ResultFile,"_id_modeles");
                    }//fin test modele libre present

                    //on merge test_if_find et ResultFile est envoye le tout dans le tmp
                    ResultFile = mymodel_json.merge_two_json(test_if_find, ResultFile);

                    //scanned
                    String last_id_act_hist = AppService.FindLastIdActHistory(my_act);//on recherche dernière activité
                    Log.d(TAG,"LastIdActHistory : " +last_id_act_hist);
                    // The fixed activity id marks the mode in which _is_scan is left unset. This
                    // lets the next form fill it in; in every other mode the scan date is stamped
                    // now.
                    if(last_id_act_hist.equals("6UGDDqO5")){
                        Log.d(TAG,"je suis en mode paddage donc je met _is_scan à vide afin que dans le formulaire qui suit la valeur de _is_scan puisse être remplie");
                    }else {//on est en mode normal
                        Log.d(TAG,"je suis pas en mode paddage");
                        mymodel_json.PutStrInObj(ResultFile, "_is_scan",  mymodel_date.gen_date());
                    }

                    Log.v(TAG,"test_if_find après récup des valeurs temporaire : "+ResultFile);

                    //dans le formulaire c'est celui là temporaire qui est apparu
                    //et donc au moment de la validation c est ce tmp qui sera enregistre en sqlite
                    //mettre à jour tmp valeur de test_find
                    //puis basculement vers formulaire normal CHASSIS
                    //et sur enregistrer tout sera enregistré
                    Log.v(TAG,"mise à jour dans clé :  ObjectTmp"+table_name);
                    //on va rechercher le dernier chassis scanné car si pb on garde infos sauf si on a changé de session
                    JSONObject last_obj_scan = mymodel_sqlite.MyLastChassis(my_act,_id_session);
                    String last_zone = mymodel_json.StrIsInObj(last_obj_scan,"zone");
                    String last_file = mymodel_json.StrIsInObj(last_obj_scan,"file");
                    String last_id_meteo = mymodel_json.StrIsInObj(last_obj_scan,"_id_meteo");
                    Log.v(TAG,"last_id_meteo : "+last_id_meteo);
                    Log.v(TAG,"last_zone : "+last_zone);
                    Log.v(TAG,"last_file : "+last_file);

                    mymodel_json.PutStrInObj(ResultFile, "_id_meteo",  last_id_meteo);

                    Log.v(TAG,"ResultFile après récup infos préc. : "+ResultFile);
                    //on enregistre ce ResultFile qui est plus complet dans tmp
                    mymodel_pref.put_my_value_string_preference(my_act, "ObjectTmp"+table_name, ResultFile+"");

                    Log.v(TAG,"renseigne pour bascule que nouvel id est : "+id_found);

                    //on sauvegarde ça immédiatement en sqlite
                    JSONObject insert_values = new JSONObject();
                    mymodel_json.PutStrInObj(insert_values, "file", ""+last_file);
                    mymodel_json.PutStrInObj(insert_values, "zone", ""+last_zone);
                    mymodel_json.PutStrInObj(insert_values, "_id_meteo", ""+last_id_meteo);
                    mymodel_json.PutStrInObj(insert_values, "updated_on", ""+mymodel_date.gen_date());
                    // These inherited fields are written to the found CHASSIS row immediately,
                    // before the form is validated. Note that table_name is not used for this
                    // write.
                    JSONObject return_update = mymodel_sqlite.update_sqlite(my_cont, "CHASSIS", insert_values, "id", id_found);
                    Log.v(TAG,"return_update : "+return_update);

                }else {
                    Log.v(TAG,"_is_scan est PAS vide x2");
                    Log.v(TAG,"Chassis déjà scanné passe en mode édition ...");
                    //enleve temporaire car trouve en db et puis déjà scanné
                    mymodel_pref.remove_my_value_string_preference(my_act, "ObjectTmp"+table_name);
                    //va vers form
                    mymodel_json.PutStrInObj(return_object,"error","false");
                    mymodel_json.PutStrInObj(return_object,"msg","Chassis déjà scanné passe en mode édition ...");
                    mymodel_json.PutStrInObj(return_object, "action","back_edit");
                    mymodel_json.PutStrInObj(return_object, "found_in_db","already");
                }//fin déjà scanné
                //on enregistre ID à conserver
                mymodel_pref.put_my_value_string_preference(my_cont, pref_key_name,  id_found);//id_selected_CHASSIS

            }//fin déjà trouvé

            else {
                Log.i(TAG,"Numéro de chassis NON trouvé dans session existant : "+test_if_find+" (non référencé non plus par import excel)");
                //chassis non connu
                Log.d(TAG,"Met à jour dans clé préférence : "+view_ref+" , valeur suivante  "+ean);
                String msg = "N° ok "+ean+" (chassis non connu / temporaire)";

                mymodel_json.PutStrInObj(return_object,"error","false");
                mymodel_json.PutStrInObj(return_object,"msg",msg);
                mymodel_json.PutStrInObj(return_object, "action","back");
                mymodel_json.PutStrInObj(return_object, "found_in_db","false");
                mymodel_json.PutStrInObj(return_object, "mode","classic");

                //on revient donc sur le formulaire avec mode edition CHASSIS par exemple
                //on enregistre nouvelle info de fiche en temp modele
                mymodel_json.PutStrInObj(ResultFile, "nochassis",  ean);
                mymodel_json.PutStrInObj(ResultFile, "lat",  lat);
                mymodel_json.PutStrInObj(ResultFile, "lng",  lng);
                mymodel_json.PutStrInObj(ResultFile, "true_north",  north);

                Log.d(TAG,"ResultFile devient : "+ResultFile);

                Log.v(TAG,"pas de _id_modeles donc je vais le calculer");
                //si je ne trouve rien auto alors je recherche plutôt si je peux automatiquement retrouver à partir VIN
                String id_model_return = gui_scan_field.findmevin(my_act,ean,true);
                if(!id_model_return.equals("")){
                    Log.v(TAG,"id_model_return pour non référencé : "+id_model_return);
                    mymodel_json.PutStrInObj(ResultFile,"_id_modeles",id_model_return);

                    //ajout de l'id de la marchandise
                    JSONObject data_modele = mymodel_sqlite.get_tbl_sqlite(my_cont, "MODELES","id", id_model_return,"","");
                    Log.d(TAG,"data_modele => "+data_modele);
                    String id_marque = mymodel_json.StrIsInObj(data_modele, "_id_marques");
                    String id_marchandise = mymodel_json.StrIsInObj(data_modele, "_id_marchandise");

                    Log.d(TAG,"ajoute id marchandise => "+id_marchandise);
                    mymodel_json.PutStrInObj(ResultFile, "_id_marchandise", id_marchandise);
                }else{
                    mymodel_json.PutStrInObj(ResultFile,"_id_modeles","");
                    mymodel_json.PutStrInObj(ResultFile, "_id_marchandise", "");
                }

                Log.d(TAG,"tmp_is_scan x2 : "+tmp_is_scan);
                Log.d(TAG,"tmp_ean : "+tmp_ean+" VS "+ean);

                //de plus mettons à jour pour enregistrer
                String dateh = "";
                //et raz à zéro les coordonnées
                mymodel_json.PutStrInObj(ResultFile,"created_on",dateh);
                mymodel_json.PutStrInObj(ResultFile, "lat",  "");
                mymodel_json.PutStrInObj(ResultFile, "lng",  "");

                mymodel_json.PutStrInObj(ResultFile, "_is_scan",  mymodel_date.gen_date());
                //mais si je suis tjs en mode paddage je vais dans valider chassis et je rescanne alors _is_scan doit être présent
                String last_id_act_hist = AppService.FindLastIdActHistory(my_act);//on recherche dernière activité
                Log.d(TAG,"LastIdActHistory : " +last_id_act_hist);
                if(last_id_act_hist.equals("6UGDDqO5")){
                    Log.d(TAG,"2 - je suis en mode paddage donc je met _is_scan à vide afin que dans le formulaire qui suit la valeur de _is_scan puisse être remplie"); //TODO PADDAGE SCAN2
                    mymodel_json.PutStrInObj(ResultFile, "_is_scan",  mymodel_date.gen_date());
                }else {
                    Log.d(TAG,"je suis pas en mode paddage");
                }

                // The temp record is saved under the table-specific key. The end of the method
                // saves it again through put_ObjectTmp_in_pref with "CHASSIS".
                mymodel_pref.put_my_value_string_preference(my_cont, key, ResultFile.toString());
            }//fin pas trouvé chassis
        }//fin else recherche
        Log.d(TAG,"FIN ObjectTmp "+key+" ? => "+ResultFile);
        Log.d(TAG,"FIN return_object ? => "+return_object);

        //on enregistre emplacement pour triage visuel et comptage
        int empl = mymodel_sqlite.Find_best_emplacement(my_cont);
        //on ajoute emplacement dans mon chassis en temporaire
        mymodel_json.PutIntInObj(ResultFile,"emplacement",empl);

        //ya des cas ou ya pas renseignement emplacement vide dans le tmp
        //alors on regarde si chassis existe dans sqlite et on va chercher le champ emplacement est on le rajoute si vide
        String id_test = mymodel_json.StrIsInObj(ResultFile,"id");
        Log.d(TAG,"id_test : "+id_test);
        JSONObject test_sqlite = mymodel_sqlite.get_tbl_sqlite(my_cont,"CHASSIS","id",id_test,"","");
        Log.d(TAG,"test_sqlite : "+test_sqlite);
        String id_test_sqlite = mymodel_json.StrIsInObj(test_sqlite,"id");
        Log.d(TAG,"id_test_sqlite : "+id_test_sqlite);
        // The row's emplacement is filled in only when it is empty. An existing value in SQLite is
        // never overwritten here, even though the temp now carries the new one.
        if(!id_test_sqlite.equals("") ){
            Log.d(TAG,"chassis importé base sqlite");
            String emplacement_test_sqlite = mymodel_json.StrIsInObj(test_sqlite,"emplacement");
            if(emplacement_test_sqlite.equals("") ){//renseigne
                Log.d(TAG,"emplacement_test_sqlite vide donc maj");
                JSONObject insert_value = mymodel_json.new_obj();
                mymodel_json.PutStrInObj(insert_value, "emplacement", "" + empl);
                mymodel_json.PutStrInObj(insert_value, "updated_on", "" + mymodel_date.gen_date());
                JSONObject return_update = mymodel_sqlite.update_sqlite(my_cont, "CHASSIS", insert_value, "id", id_test_sqlite);
                Log.d(TAG,"return_update : "+return_update);
            }else {
                Log.d(TAG,"emplacement_test_sqlite pas vide");
            }
        }else {
            Log.d(TAG,"chassis existe pas en sqlite : "+id_test_sqlite);
        }
        Log.d(TAG,"FIN ResultFile après modif emplacement ? => "+ResultFile);
        Log.d(TAG,"FIN return_object après modif emplacement ? => "+return_object);

        //on enregistre ResultFile en pref
        mymodel_pref.put_ObjectTmp_in_pref(my_cont, "CHASSIS", ResultFile);

        return return_object;
    }//fin function

    /**
     * Sends a broadcast asking the generic activity listener to run its BackDirective function.
     */
    public static void  backBroad(Activity my_act){
        Log.d(TAG,"backBroad start");
        JSONObject jsonObject = mymodel_json.PutStrInObj(new JSONObject(), "function_name", "BackDirective");
        mymodel_json.PutStrInObj(jsonObject, "broadcast_name", "generic_act");
        mymodel_broadcast.send_broadcast_obj(my_act, jsonObject);
    }//fin retour back adapted

}//fin java
