/*
 * Prints a chassis label on a label printer through the Label API, one page for each group of up
 * to three reserves. PrintTicket stores the chassis and context in static fields, resets the
 * counters and reads a print count from preferences. createTemplate then looks up the control code
 * and reads the chassis fields. It lays out text lines from top to bottom using a line counter,
 * calls printReserves for the reserve block and printQRCODE for the code, then prints the page.
 * While reserves remain, it calls itself again with the next offset. The static fields carry the
 * line position, reserve counters and control code between these steps, so the methods only work
 * when started from PrintTicket.
 */
package com.belvotor.printer_dlp90;

import android.content.Context;
import android.util.Log;

import com.lvrenyang.io.Label;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so one ticket's layout state lives in class fields until the next
 * PrintTicket call resets it.
 */
public class Prints {

    /**
     * Context used by the SQLite lookups in createTemplate and printReserves; it is only set by
     * PrintTicket.
     */
    private static Context mContext;
    /**
     * Current line slot on the page; each drawn line sits at y = index * decal + 2, and
     * createTemplate resets it to 0 for each page.
     */
    private static int index;
    /**
     * Count of existing reserves handled so far for the whole ticket; it is reset only in
     * PrintTicket, so it keeps growing across pages.
     */
    private static int index_reserve;
    /**
     * Vertical step between text lines; slot 3 starts at y = 3 * 25 + 2 = 77.
     */
    private static int decal = 25;
    /**
     * Exclusive upper reserve index for the current page (offset + 3), reused as the offset of the
     * next page.
     */
    private static int max_index;
    /**
     * Control code found by createTemplate and later read by printQRCODE for the QR URL, so it
     * must be set before the QR code is drawn.
     */
    private static String code_controle = "";
    private static String TAG = "Printer";
    /**
     * Number of reserves found for the chassis by the last printReserves call; createTemplate
     * compares it to max_index to decide whether another page is needed.
     */
    private static int reserve_size;
    /**
     * Chassis passed to PrintTicket, read by createTemplate, which has no chassis parameter of its
     * own.
     */
    private static JSONObject chassisObj;


    /**
     * Returns the open state reported by the label's IO object after all pages have been sent, not
     * a per-page result.
     */
    public static boolean PrintTicket(Context mContext, Label label, final int w, final int h, final int repeats, JSONObject chassisObj,  JSONObject sessionObj) {
        //je déclare dans la variable global son contenu car je dois pouvoir utiliser ces variables globalement
        // dans pluseurs fonctiobs utilisées ici.
        Prints.chassisObj = chassisObj;
        // Both counters must start at zero so that the first page begins at the top and reserve
        // counting starts fresh for this chassis.
        index_reserve = 0;
        index = 0;
        // The stored print count travels through createTemplate to every PagePrint call of this
        // ticket.
        int number_print = mymodel_pref.get_my_value_int_preference(mContext , "number_print" ) ;
        Log.d(TAG, "imprimer étiquette :" + number_print);
        Log.d(TAG, "chassisObjR :" + chassisObj);
        // Must be set before createTemplate, whose database lookups all use this static context.
        Prints.mContext = mContext;
        // Offset 0 makes the first page start with the first reserve; any further pages are
        // printed by createTemplate's own recursion.
        Label ticket = createTemplate(label, w, h, sessionObj, number_print, 0);

        return ticket.GetIO().IsOpened();
    }

    /**
     * Builds, prints and sends one page, then recurses for the next group of three reserves. With
     * 5 reserves, the first call (offset 0) sets max_index to 3; 5 > 3 triggers a call with offset
     * 3, max_index becomes 6, and 5 > 6 ends the chain.
     */
    private static Label createTemplate(Label label, final int w, final int h, JSONObject sessionObj, int number_reserve, int offset) {
        Log.d(TAG, "createTemplate w :" + w);
        Log.d(TAG, "createTemplate h :" + h);

        // Each page restarts its layout at the top slot.
        index = 0;

        //à tester pour avoir le type de transport ...
        String _id_arrivees = mymodel_json.StrIsInObj(sessionObj, "_id_arrivees" );
        String _id_controles = mymodel_json.StrIsInObj(sessionObj, "_id_controles"  ) ;
        String _id_departs = mymodel_json.StrIsInObj(sessionObj, "_id_departs"  ) ;
        // Read from the same "_id_controles" key as above, and used as the "transporteurs" key of
        // the mode-of-transport lookup.
        String _id_controles_for_transport = mymodel_json.StrIsInObj(sessionObj, "_id_controles"  ) ;
        String get_remarque =mymodel_json.StrIsInObj(sessionObj, "remarque" ) ;

        Log.d(TAG, "sessionObj : " + sessionObj);
        if( chassisObj != null ){
            Log.d(TAG, "chassisObj : " + chassisObj);
        }else {
            Log.e(TAG, "chassisObj NULL");
        }
        Log.d(TAG, "_id_controles (id_mode_transport) : " + _id_controles_for_transport);
        Log.d(TAG, "id_arrivees : " + _id_arrivees);
        // The departure, arrival and transport lookups below only feed log output; none of their
        // values reach the label.
        JSONObject arrivee = mymodel_sqlite.get_tbl_sqlite(mContext, "ARRIVEES", "id", _id_arrivees, "", "");
        String nom_arrivees = mymodel_json.StrIsInObj(arrivee, "nom" ) ;
        Log.d(TAG, "nom_arrivees " + nom_arrivees);

        if (arrivee == null) {
            Log.e(TAG, "erreur trouve pas arrivee");
        }

        String id_depart = _id_departs;
        Log.d(TAG, "id_depart : " + id_depart);
        JSONObject depart = mymodel_sqlite.get_tbl_sqlite(mContext, "DEPARTS", "id", id_depart, "", "");
        if (depart == null) {
            Log.e(TAG, "erreur trouve pas depart ... => " + id_depart);
        }

        // sélntiner la donnée transport !! il faut aller chercher dans transporteur modetransport
        Log.d(TAG, "id_mode_transport x1 : " + _id_controles_for_transport);
        JSONObject transport = mymodel_sqlite.get_tbl_sqlite(mContext, "TRANSPORTEURS_MODETRANSPORT" , "transporteurs", _id_controles_for_transport, "", "");
        String abbrev_mode_transport = mymodel_json.StrIsInObj(transport, "modetransport" ) ;
        Log.d(TAG, "trouve abbrev_mode_transport :" + abbrev_mode_transport );

        // Cleared first so that a control code from a previous ticket cannot reach the QR URL when
        // this session has none.
        code_controle = "" ;
        // Only a non-empty control id triggers the CONTROLES lookup; otherwise the folder line and
        // the QR URL end with an empty control part.
        if( !_id_controles.equals( ""  ) ){
            JSONObject ControleDao = mymodel_sqlite.get_tbl_sqlite(mContext, "CONTROLES", "id", _id_controles, "", "");
            Log.d(TAG, "ControleDao trouvé est : " + ControleDao);
            code_controle = mymodel_json.StrIsInObj(ControleDao, "codecontrole" ) ;
            Log.d(TAG, "code_controle est : " + code_controle );
        }else{
            Log.d(TAG, "get_id_controle est vide" + sessionObj.toString());
            code_controle = "" ;
        }

        String id_chassis = mymodel_json.StrIsInObj(chassisObj, "id"  ) ;
        String get_datecontrole = mymodel_json.StrIsInObj(chassisObj, "datecontrole" ) ;
        String vis_string = mymodel_json.StrIsInObj(chassisObj, "nochassis" ) ;
        String file = mymodel_json.StrIsInObj(chassisObj, "file" ) ;
        String zone = mymodel_json.StrIsInObj(chassisObj, "zone" ) ;
        String id_origine_android = mymodel_json.StrIsInObj(chassisObj, "id_origine_android" ) ;
        Log.d(TAG, "id_chassis pour génération qrcode : " + id_chassis);

        try {

            // The chassis number is cut to its last 8 characters for the label; for example, an
            // 11-character value keeps characters 4 to 11.
            int length_character = vis_string.length() ;
            Log.d(TAG, "length_character vis_string  :" + length_character );
            if( length_character > 8 ){
                try {
                    vis_string = vis_string.substring( vis_string.length() - 8 );
                    Log.d(TAG, "vis_string_8  :" + vis_string);
                } catch (Exception e) {
                    vis_string = "" ;
                    e.printStackTrace();
                }
            }

            // Each text line is encoded in GBK before it is handed to the printer; if the encoding
            // fails, the line stays an empty byte array.
            byte[] vis = new byte[0];
            try {
                vis = ("VIS : " + vis_string).getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[] date = new byte[0];
            try {
                date = ("DATE : " + get_datecontrole ).getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[] nom_depot = new byte[0];
            try {
                nom_depot = ("LOC NAT GRA").getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[] zone_good = new byte[0];
            try {
                zone_good = ("Z:" + zone + " F:" + file ).getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Stays null when the session has no remark, which is what later skips the truck line
            // and keeps the next line in place.
            byte[] camion = null;
            if( get_remarque.equals("") ) {
                Log.v(TAG, "pas ajout ligne remarque" );
            }else{
                camion = ("TRUCK Nr: " + get_remarque).getBytes("GBK");
            }

            // When the chassis has no "id_origine_android", an id is derived from the current date with
            // hyphens removed. The same id then goes into the folder line on every page of this
            // ticket.
            if( id_origine_android.equals("") ){
                String date_epoch = mymodel_date.gen_date();
                Log.d(TAG, "date_epoch " + mymodel_date.gen_date() );
                id_origine_android = generate_code_print_origineid( date_epoch ) ;
            }

            // Combines the shortened chassis number, the origin id (stored or generated) and the
            // control code, separated by slashes.
            String folder_number = "Folder Nr " + vis_string + "/" + id_origine_android + "/" + code_controle ;
            Log.d(TAG, "folder_number " + folder_number);

            byte[] folder = folder_number.getBytes("GBK");
            // Every DrawPlainText call between PageBegin and PageEnd goes onto this page.
            label.PageBegin(0, 0, w, h, 1);
            // The first three lines use slots 0, 1 and 2; index is advanced after each line so the
            // next line is drawn one step lower.
            label.DrawPlainText(0, index * decal + 2, 20, 0, vis);

            index++;
            label.DrawPlainText(0, index * decal + 2, 20, 0, date);

            index++;
            label.DrawPlainText(0, index * decal + 2, 20, 0, nom_depot);
            index++;

            Log.d(TAG, "Début creation des reserves");
            // Reserves start at slot 3 and move index forward; an exception here is only logged so
            // the rest of the page still prints.
            try {
                //c'est ici que l'on affiche le texte des reserves ....
                label = printReserves(label, chassisObj, sessionObj, offset, w, h, number_reserve);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "Fin creation des reserves 222");

            // Drawn at whatever slot printReserves left in index, so the lines below shift with
            // the number of reserve lines drawn.
            label.DrawPlainText(0, index * decal + 2, 20, 0, zone_good);
            index++;

            if ( camion != null ){
                label.DrawPlainText(0, index * decal + 2, 20, 0, camion);
                index++;
            }

            label.DrawPlainText(0, index * decal + 2, 20, 0, folder);
            index++;

            try {
                // Uses the code_controle value set earlier in this call; a failure is only logged
                // and the page is printed without the code.
                label = printQRCODE(label, chassisObj);
            } catch (Exception e) {
                e.printStackTrace();
            }

            label.PageEnd();
            // number_reserve here is the "number_print" preference value passed on from
            // PrintTicket, not a reserve count.
            label.PagePrint(number_reserve);

            // More reserves than this page's limit means another page is needed; max_index becomes
            // the next offset, and the recursion resets index.
            if( reserve_size > max_index ) {
                Log.d(TAG, "ON PASSE DANS LE ELSE ");
                label = createTemplate(label, w, h, sessionObj, number_reserve, max_index);
            }else{
                Log.d(TAG, "TERMINER => ");
                Log.d(TAG, "reserves.size() => " +reserve_size);
                Log.d(TAG, "max_index => " + max_index);
            }


        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "Erreur impression => ");
            e.printStackTrace();
        }

        Log.d(TAG, "fin fonction label ... ");
        return label;
    }

    /**
     * Draws the reserves from offset up to offset + 3, one line each, moving index forward. The
     * element code comes from the reserve's own element id or, for a free-text element, from an
     * ELEMENTS row matched on the session's brand and client. The damage code and gravity name are
     * looked up by id. The unused w, h and repeats parameters are passed but not read.
     */
    private static Label printReserves(Label label, final JSONObject chassisObj,  JSONObject sessionObj, int offset, final int w, final int h, final int repeats) {
        //je dois partir de chassis pour accéder aux réserves :
        String id_chassis = mymodel_json.StrIsInObj(chassisObj, "id" ) ;
        Log.d(TAG, "debut fonction printReserves pour id chassis : " + id_chassis);

        JSONArray reserves = mymodel_sqlite.get_tbl_liste_sqlite_json( mContext, "RESERVES", "_id_chassis", id_chassis, "", "", "" ) ;
        //= ma décompte de mes réserves ...
        max_index = offset + 3;
           // A chassis without reserves gets null from the query: no reserve, no further page.
           reserve_size = reserves != null ? reserves.length() : 0;

        Log.d(TAG, "reserves.value() => " + reserves);
        Log.d(TAG, "reserves.size() => " + reserve_size);

        // Indexes at or beyond reserve_size only log, so a last page with fewer reserves draws
        // fewer lines.
        for (int i = offset; i < max_index; i++) {
            Log.d(TAG, "index_reserve => " + index_reserve);
            Log.d(TAG, "offset => " + offset);
            Log.d(TAG, "max_index => " + max_index);

            //je récuipère la réserve voulu !!!
            //vérifier s'il existe au moins un i ... !
            if( i < reserve_size){
                Log.d(TAG, "i => " + i + " inferieur ou égal à reserve_size => " + reserve_size);
                JSONObject mReserve = mymodel_json.ObjIsInArrayIndex( reserves , i );
                Log.d(TAG, "mReserve "+i+" => " + mReserve);
                String get_id_gravite = mymodel_json.StrIsInObj(mReserve, "_id_gravite");
                String get_id_dommage = mymodel_json.StrIsInObj(mReserve, "_id_dommages");
                String get_id_element = mymodel_json.StrIsInObj(mReserve, "_id_elements" );

                String get_element_libre = mymodel_json.StrIsInObj(mReserve, "elementslibres" );

                Log.d(TAG, "get_id_element => " + get_id_element);
                Log.d(TAG, "get_id_gravite => " + get_id_gravite);
                Log.d(TAG, "get_id_dommage => " + get_id_dommage);

                String code_element = "";
                // A direct element id takes priority; the free-text path is only tried when that
                // id is empty.
                if (!get_id_element.equals("")) {
                    Log.d(TAG, "id element trouvé  => " + get_id_element);
                    JSONObject ElementDao = mymodel_sqlite.get_tbl_sqlite(mContext, "ELEMENTS", "id", get_id_element, "", "");
                    code_element = mymodel_json.StrIsInObj(ElementDao, "code" );
                    Log.d(TAG, "code_element trouvé dans table élément est  => " + code_element);
                } else {
                    Log.d(TAG, "pas de id element pour cette réserve voir si j'ai autre element");
                    //s'il vaut autre aller chercher le autre pour le client et la marque !
                    //je dois vérifier si ele_element libre estu nvide sinon je dois aller chercher le code element ailleur

                    if( get_element_libre.equals("") ){
                        Log.d(TAG, "element_libre est vide ... :(");
                        code_element = "";
                    }else{
                        Log.d(TAG, "element_libre est pas vide ... :)");
                        //si j'ai un element libre associé à la réserve, je ne devrait pas avoir de code_element
                        Log.d(TAG, "il faut trouver le code correspondant a element libre");

                        //1)pour le trouver il faut regarder l'id client ...
                        String id_client_session = mymodel_json.StrIsInObj( sessionObj, "_id_clients" ) ;
                        Log.d(TAG, "id_client_session ... :)" + id_client_session);

                        //id marque modele ...
                        String get_id_modele = mymodel_json.StrIsInObj(chassisObj, "_id_modeles" ) ;
                        Log.d(TAG, "id_modele_chassis ... :)" + get_id_modele);
                        // An empty model id ends the search with an empty element code; the
                        // MODELES row found otherwise is only logged.
                        if ( get_id_modele.equals("") ){
                            Log.d(TAG, "id_modele_chassis est vide ... :(" + get_id_modele);
                            code_element = "";
                        }else{
                            Log.d(TAG, "id_modele_chassis est pas vide ... :)" + get_id_modele);

                            JSONObject ModeleDao = mymodel_sqlite.get_tbl_sqlite(mContext, "MODELES", "id", get_id_modele, "", "");
                            Log.d(TAG, "modele trouvé est : " + ModeleDao);

                            String   get_id_marque = mymodel_json.StrIsInObj( sessionObj, "_id_marques" ) ;
                            Log.d(TAG, "get_id_marque est : " + get_id_marque);

                            JSONObject ElementDao = null;
                            if ( !get_id_marque.equals("") ){
                                Log.d(TAG, "TEST 1 CHERCHE ELEMENT AVEC ID MARQUE RENSEIGNE + ID CLIENT SESSION RENSEIGNE  + ZONE N/C" );
                                // Multi-column match: the column names and values are both joined
                                // with "|" in the same order, here brand, client and zone "N/C".
                                ElementDao = mymodel_sqlite.get_tbl_sqlite(mContext, "ELEMENTS", "_id_marques|_id_clients|zone", get_id_marque + "|" + id_client_session + "|N/C", "", "");

                                if( ElementDao != null ){
                                    //je passe ici car le code existe pour marque, client !!!
                                    Log.d(TAG, "code autre trouvé");
                                    Log.d(TAG, "ElementDao trouvé est : " + ElementDao.toString());
                                    code_element = mymodel_json.StrIsInObj(ElementDao,  "code" ) ;
                                    Log.d(TAG, "code_element autre  trouvé : " + code_element);
                                }else{

                                    Log.d(TAG, "code autre non trouvé");
                                    Log.d(TAG, "TEST 2 CHERCHE ELEMENT AVEC ID MARQUE VIDE + ID CLIENT SESSION RENSEIGNE  + ZONE N/C" );
                                    // Fallback when no "N/C" zone row exists: the same brand and
                                    // client without the zone condition, which may again yield an
                                    // empty code.
                                    ElementDao = mymodel_sqlite.get_tbl_sqlite(mContext, "ELEMENTS", "_id_marques|_id_clients", get_id_marque + "|" + id_client_session,   "", "");
                                    code_element = mymodel_json.StrIsInObj(ElementDao,  "code" ) ;
                                    Log.d(TAG, "ElementDao trouvé finalement :) !! est : " + code_element);
                                }
                            }else{
                                Log.e( TAG, "get_id_marque est vide"  );
                                code_element= "";
                            }



                        }
                    }
                }

                String code_dommage;
                if (!get_id_dommage.equals("")) {
                    JSONObject mDao = mymodel_sqlite.get_tbl_sqlite(mContext, "DOMMAGES", "id", get_id_dommage, "", "");
                    code_dommage = mymodel_json.StrIsInObj(mDao, "code" ) ;

                    Log.d(TAG, "code dommage trouvé  => " + code_dommage);
                } else {
                    Log.d(TAG, "pas de id dommage pour cette réserve");
                    code_dommage = "";
                }

                String nom_gravite;
                if (!get_id_gravite.equals("")) {
                    Log.d(TAG, "get_id_gravite OK => " + get_id_gravite);
                    JSONObject mDao = mymodel_sqlite.get_tbl_sqlite(mContext, "GRAVITE", "id", get_id_gravite, "", "");
                    Log.d(TAG, "gravite => " + mDao);
   
                    nom_gravite = mymodel_json.StrIsInObj( mDao, "nom" ) ;
                } else {
                    Log.d(TAG, "get_id_gravite est vide !");

                    nom_gravite = "";
                }


                // index_reserve counts reserves across pages; with offset 3 and max_index 6, it is
                // 3 to 5 for the second page's reserves, so the condition holds there as well.
                if (index_reserve < max_index) {

                    // A reserve without a gravity id prints no text, but index is still advanced
                    // below, leaving an empty slot in its place.
                    if (!get_id_gravite.equals("")) {
                        Log.d(TAG, "get_id_gravite  OK => " + get_id_gravite);
                        byte[] reservation = new byte[0];
                        try {

                            Log.d(TAG, i + " code_element => " + code_element);
                            Log.d(TAG, i + " code_dommage => " + code_dommage);
                            Log.d(TAG, i + " code_grav => " + nom_gravite);

                            // The three parts are joined by single spaces, so an empty code leaves
                            // a double space in the line.
                            reservation = (code_element + " " + code_dommage + " " + nom_gravite).getBytes("GBK");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        label.DrawPlainText(0, index * decal + 2, 20, 0, reservation);
                    } else {
                        Log.d(TAG, "get_id_gravite  KO => " + get_id_gravite);
                    }

                    index++;

                }
                // Counted for every existing reserve in range, whether or not its line had text.
                index_reserve++;
            }else{
                Log.d(TAG, "i PAS inferieur ou égal à reserve_size => " + reserve_size);
            }
        }
        //ajout d'une ligne vide pour être même occupation en nombre de ligne
        Log.d(TAG, "Ajoute vide x1 ? max_index " + max_index + " index_reserve " + index_reserve);
        // Uses the ticket-wide count, so only a ticket whose reserves add up to fewer than three
        // gets this line; with no reserves, the dashes go into slot 4.
        if( index_reserve < 3){
            Log.d(TAG, "ajouter des lignes pour décaler");
            // Advanced before drawing, so the dashed line sits one slot below the last reserve
            // slot.
            index++;
            try {
                Log.d(TAG, "Ajoute vide x1");
                byte[] reservation_vide = ("-------------").getBytes("GBK");
                label.DrawPlainText(0, index * decal + 2, 20, 0, reservation_vide);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return label;
    }

    /**
     * Draws a QR code whose URL is MainApp.url_print followed by "do_vin?durl&vin=" and then the
     * last 8 characters of the chassis number, the chassis id and code_controle, joined by "-".
     * The result depends on code_controle being set by createTemplate beforehand.
     */
    private static Label printQRCODE(Label label, JSONObject chassisObj ) {
        Log.d(TAG,  "printQRCODE start") ;
        String lastCharIdOrgine = "";
        String lastCharNoChassis = "";
        // lastCharIdOrgine is not used in the URL.
        String id_origine_android = mymodel_json.StrIsInObj(chassisObj, "id_origine_android"  ) ;
        String id_chassis = mymodel_json.StrIsInObj(chassisObj, "id"  ) ;
        String no_chassis = mymodel_json.StrIsInObj(chassisObj, "nochassis"  ) ;

        int length_character = no_chassis.length() ;

        // Same 8-character cut as the VIS line, so the QR code and the printed text show the same
        // part of the chassis number.
        if( length_character > 8 ){
            lastCharNoChassis = no_chassis.substring( length_character - 8 );
            Log.d(TAG,  "lastCharNoChassis : " + lastCharNoChassis) ;
        }else {
            lastCharNoChassis = mymodel_json.StrIsInObj(chassisObj, "nochassis") ;
        }

        if( id_origine_android.length() > 5 ){
            lastCharIdOrgine = id_origine_android.substring( id_origine_android.length() - 5  );
        }else {
            lastCharIdOrgine = mymodel_json.StrIsInObj(chassisObj, "id_origine_android") ;
        }

        Log.d(TAG, "id_mode_transport x1  => " + code_controle);
        String part2 = "durl&vin=";
        // The chassis id, not the origin id, forms the middle part of the URL.
        String endpos_origeid = id_chassis ;
        String endpos_controle = code_controle;
        String baseUrl =  MainApp.url_print;
        String part3 = "do_vin?";
        String UrlforQrCode = baseUrl + part3 + part2 + lastCharNoChassis + "-" + endpos_origeid + "-" + endpos_controle;
        Log.d(TAG, "urlforQrCode => " + UrlforQrCode);

        try {
            // Placed at x 250, right of the text column; the URL bytes use the platform default
            // charset, unlike the GBK text lines.
            label.DrawQRCode(250, 20, 0, 1, 4, 0, UrlforQrCode.getBytes());
        } catch ( Exception e) {
            Log.d(TAG, "Erreur sur draw qr code" );
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Removes every hyphen and keeps all other characters, so "a-b-c" becomes "abc";
     * createTemplate uses this result when the chassis has no origin id.
     */
    private static String generate_code_print_origineid(String date_string) {
        Log.d("gencode", "start generate_code_print_origineid");
        String get_date_no_space = date_string.replace( "-", "" ) ;
        Log.d("gencode", "date_string : " + get_date_no_space);
        return get_date_no_space;
    }


}
