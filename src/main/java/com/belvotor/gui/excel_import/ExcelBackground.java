/*
 * Reads the first sheet of an .xls or .xlsx file on a background thread and turns each data row
 * into a chassis JSON object for the current session, collecting accepted objects in
 * ChooseAttachment.jsonArray. ExcelBackgroundCalcul drives a run: onPreExecute resets the shared
 * static state, doInBackground detects the workbook format, reads the header row to fix the column
 * range and hands each later row to convert_line, and onPostExecute shows an HTML report and the
 * validation button. convert_line builds each object from the CHASSIS_form.json template through
 * init_model_chassis, reads cells through getCellAsString and resolves models, departures,
 * destinations and recipients against local SQLite tables. The header bounds, the formula
 * evaluator, the session chassis list and the VIN map are static fields, so they must be set in
 * that order before any row is converted.
 */
package com.belvotor.gui.excel_import;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.belvotor.R;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_preset;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcelBackground {

    /**
     * The log tag is the simple name of Context, so every entry from this class is logged under
     * "Context".
     */
    private static final String TAG = Context.class.getSimpleName();
    /**
     * Built from the open workbook in doInBackground before the first data row is read.
     * getCellAsString evaluates every cell through it, so it must belong to the workbook being
     * read.
     */
    private static FormulaEvaluator formulaEvaluator;
    /**
     * Read from the "id_selected_SESSION" preference in onPreExecute. It is written into each
     * chassis and used to load the session's existing chassis for the duplicate check.
     */
    private static String current_id_session = "";
    /**
     * Plain-text trace of each row's outcome. It is cleared in onPreExecute and appended to by
     * convert_line.
     */
    private static String log_excel = "";
    /**
     * HTML table rows, one per data row. onPostExecute adds a summary paragraph and passes the
     * whole string to ChooseAttachment.LoadHtml.
     */
    private static String html_log_excel = "";
    public static Context mContext = null;
    /**
     * User id from the login preference, stored as "_id_controleurs" on each chassis.
     */
    private static String current_id_user = "";


    /**
     * Number of rows appended to ChooseAttachment.jsonArray in the current run. It is reset in
     * onPreExecute and reported in onPostExecute.
     */
    private static int count_insert_chassis = 0;

    /**
     * Physical cell count of the header row. It is only logged; the loop bounds come from
     * minColIdx and maxColIdx.
     */
    private static int cellsCount = 0;
    /**
     * First cell index of the header row and one past its last, set when row 0 is read.
     * convert_line reads columns minColIdx to maxColIdx - 1 of every later row, so data outside
     * the header's span is ignored. Example: a header in E1..O1 gives 4 and 15, so the 11 columns
     * c = 0..10 map to sheet columns 4..14.
     */
    private static short minColIdx = 0;
    private static short maxColIdx = 0;

    /**
     * getLastRowNum() + 1 of the first sheet, the exclusive upper bound of the row indexes walked
     * in doInBackground.
     */
    private static int    rowsCount = 0;
    /**
     * Chassis already stored in SQLite for the current session, loaded once per run in
     * doInBackground. length_listChassis caches its size for the per-row scan in convert_line.
     */
    private static JSONArray listChassis = null;
    private static int length_listChassis  = 0;
    /**
     * Maps each VIN to the chassis object built in this run, and is reset in onPreExecute. A VIN
     * found here rejects any later row carrying it, so a VIN is accepted at most once per file.
     */
    private static JSONObject synth_chassis_reserve     = new JSONObject();
    /**
     * Equal to rowsCount; it is the divisor for the percentage in onProgressUpdate.
     */
    private static int number_of_line = 0;

    /**
     * Returns a new object with one empty-string entry per "name" in the form definitions, or null
     * when the definitions cannot be loaded. CHASSIS_form.json is read on the first successful
     * call and reused afterwards. Example: definitions [{"name":"nochassis"},{"name":"zone"}] give
     * {"nochassis":"","zone":""}.
     */
    public static JSONObject init_model_chassis(final Context context) {

      
        Log.e(TAG, "init_model_chassis start");

        // A new object is created on each call, so each row gets its own chassis, and filling it
        // never alters the cached definitions, which are only read.
        JSONObject new_chassis_obj_model      = new JSONObject();


        // cherche .json *****************************************************************************************************
        if(data_form_list==null){
            Log.d(TAG, "load json car 1er fois" );

            try {
                data_form_list = mymodel_json.get_tbl_liste_json(context, "CHASSIS_form.json", "", "", "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "data_form_list : " + data_form_list);

        }else{
            Log.d(TAG, "load pas json car + de 1er fois" );
        }

        // A failed or null load leaves data_form_list null, so this call returns null and the next
        // call reads the file again instead of keeping the failure.
        if ( data_form_list == null){
            Log.e(TAG, "data_form_list arrêt" );
            return null;
        }
        Log.d(TAG, "data_form_list x : " + data_form_list);

        final int count_field = mymodel_json.LengthJSonArray(data_form_list);
        Log.d(TAG, "count_field x : " + count_field);
        String item_name = "";
        for (int itr = 0; itr < count_field; itr++) {
            JSONObject new_chassis_obj = mymodel_json.ObjIsInArrayIndex(data_form_list, itr);
            item_name = mymodel_json.StrIsInObj(new_chassis_obj, "name");
            mymodel_json.PutStrInObj(new_chassis_obj_model,item_name,"");
        }
        // affiche valeur chasis initialisé avec attrtibut du modele json
        Log.d(TAG, "new_chassis_obj_model initialisé : " + new_chassis_obj_model);
        return new_chassis_obj_model;
    }




    /**
     * Opens the file for reading. On FileNotFoundException it prints the trace and returns null,
     * and the workbook constructors in this file then fail inside their try blocks.
     */
    private static FileInputStream open_stream  (String path) {

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    // avec le chemin du fichier on retourne si c'est un fichier XSSF ou HSSF
    private static String TestisXSSF(String path) {
        Log.d(TAG, "TestisXSSF start" );
        // Returns "XSSF" when the file parses as an .xlsx workbook, otherwise "HSSF" when it
        // parses as .xls, and "" when neither works, including when the file cannot be opened.
        XSSFWorkbook xSSFWorkbook = null;
        FileInputStream inputStream = open_stream(path);
        try {
            xSSFWorkbook = new XSSFWorkbook(inputStream);
        } catch (Exception e) {
            Log.d("docPaths", "XSSF workbook erreur lecture");
            e.printStackTrace();
        }

        if (xSSFWorkbook!=null){
            Log.d("docPaths", "XSSF workbook not null");
            return "XSSF";

        }else{
            // tester si c'est un fichier HSSF
            inputStream = open_stream(path);

            // A fresh stream is opened because the failed XSSF attempt has already read from the
            // first one. The HSSF workbook built here is discarded; only whether its construction
            // succeeds matters.
            try {
                Log.d("docPaths", "HSS workbook not null");
                new HSSFWorkbook(inputStream);
                return "HSSF";
            } catch (Exception e) {
                Log.d("docPaths", "printlnToUser" + e.toString());
            }
        }
        return "";
    }
    /**
     * Returns the cell's value as text after evaluating any formula. Booleans become "true" or
     * "false", numbers use Double's text form (12 becomes "12.0"), date-formatted numbers become
     * dd/MM/yy, and strings are unchanged. Blank and error cells give "". A null row makes
     * row.getCell throw the NullPointerException caught below, so every column of a blank sheet
     * row comes back as "".
     */
    protected static String getCellAsString(final Row row, final int c, final FormulaEvaluator formulaEvaluator, final int line_number) {
        String value = "";
        Cell cell ;
        Log.d(TAG, "line_number : "+ line_number + ", colonne : "+c );
        try {
            cell = row.getCell(c);
            Log.d(TAG, "c : "+c );
            // evaluate returns null for a missing cell, which reaches the early return below with
            // "".
            final CellValue cellValue = formulaEvaluator.evaluate(cell);
            if (cellValue != null){
                Log.d(TAG, "cellValue OK :) " );
            }else{
                Log.d(TAG, "cellValue KO x3 :( " );
                final String xa = "";
                try{
                    if (cellValue != null){
                        final String x = cellValue.getStringValue();
                        value = xa + x ;

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.d(TAG, "tester valeur quand meme : "+value );
            }

            if (cellValue==null){
                return value;
            }
            switch (cellValue.getCellType()) {
                case HSSFCell.CELL_TYPE_BOOLEAN:
                    value = cellValue.getBooleanValue() + "";
                    break;
                case HSSFCell.CELL_TYPE_NUMERIC:
                    value = cellValue.getNumberValue() + "";
                    // isCellDateFormatted checks the cell's number format, not the value. The same
                    // number stays as "45000.0" in a plain cell but is rewritten as a dd/MM/yy
                    // string in a date-formatted one.
                    if (HSSFDateUtil.isCellDateFormatted(cell)) {
                        double date = cellValue.getNumberValue();
                        SimpleDateFormat formatter =
                                new SimpleDateFormat("dd/MM/yy");
                        value = formatter.format(HSSFDateUtil.getJavaDate(date));
                    }
                    break;
                case HSSFCell.CELL_TYPE_STRING:
                    value = cellValue.getStringValue() + "";
                    break;
                case HSSFCell.CELL_TYPE_BLANK:
                    break;
                case HSSFCell.CELL_TYPE_ERROR:
                    break;

                // CELL_TYPE_FORMULA will never occur
                case HSSFCell.CELL_TYPE_FORMULA:
                    break;
                default:
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "Impossible de récupérer la valeur de la ligne "+line_number+", colonne : "+ c +", erreur :  "+e.toString() );
        }
        return value;
    }

    /**
     * True for any text Double.parseDouble accepts, such as "12", "12.0" or "-3.5". FilterNumeric
     * relies on it to decide whether to cut off a decimal part.
     */
    private static boolean isNumeric(final String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch(final NumberFormatException e){
            return false;
        }
    }

    // encode une valeur texte pour l'afficher dans le tableau html
    private static String html_text(final String value) {
        // Escapes HTML special characters, so a cell containing < or & shows as text in the report
        // instead of changing the table markup.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    // double le caractère de citation pour l'insérer dans un littéral SQL
    private static String escape_sql(final String value, final String quote) {
        // Doubles every occurrence of quote so the value can sit inside a SQL literal delimited by
        // that character; for example O"Neil with quote " becomes O""Neil. Callers pass the
        // delimiter their literal uses: a double quote for model names and a single quote for
        // recipient names.
        return value.replace(quote, quote + quote);
    }

    /**
     * Turns one sheet row into a chassis JSON object and appends it to ChooseAttachment.jsonArray.
     * Each row also adds a line to log_excel and a table row to html_log_excel. Columns are fixed
     * by position, counted from the header row's first cell: 0 VIN, 1 model, 2 zone, 3 file, 4
     * emplacement, 5 remark, 6 departure, 7 destination, 8 recipient, 9 reference, 10
     * registration. Only columns inside the header row's range are read.
     */
    private static void convert_line(final Activity mActR, final Row row, final int r, final String ids_sqlite_marche, final String ids_sqlite_destinataires) {

        // Depends on the task having prepared formulaEvaluator, minColIdx, maxColIdx, listChassis
        // and synth_chassis_reserve before the first call.
        Log.d(TAG, "convert_line : " + r);
        String mModeleN = "";

        // Without an activity there is no context for the template or the SQLite lookups, so the
        // row gets neither a text log entry nor an HTML line.
        if(mActR==null){
            Log.e(TAG, "arret car mActR null");
            return ;
        }
        // Cleared by the VIN checks below. Once it is false, columns 1 to 10 are skipped, so a
        // rejected row's report line shows its VIN with the other cells empty.
        Boolean add_chassis = true;
        final Boolean sent_chassis = true;

        // Every row, accepted or not, starts its log entry with its sheet row index.
        log_excel = log_excel + " "+r+" : ";
        Log.d(TAG, "ligne traitée x : " + r);
        // on initialise le chassis
        final JSONObject new_chassis_obj = init_model_chassis(mActR);
        Log.d(TAG, "new_chassis_obj à partir de modèle INIT 1 => " +new_chassis_obj   );

        // overide values
        mymodel_json.PutStrInObj(new_chassis_obj,"id",mymodel_string.gen_uuid());
        mymodel_json.PutStrInObj(new_chassis_obj,"_id_session",current_id_session);
        mymodel_json.PutStrInObj(new_chassis_obj,"updated_on", mymodel_date.gen_date());
        mymodel_json.PutStrInObj(new_chassis_obj,"_id_controleurs",current_id_user);
        mymodel_json.PutStrInObj(new_chassis_obj,"android", "1");

        mymodel_json.PutStrInObj(new_chassis_obj,"nbphoto", "0");
        mymodel_json.PutStrInObj(new_chassis_obj,"nbdoc", "0");
        mymodel_json.PutStrInObj(new_chassis_obj,"nbreserves", "0");
        mymodel_json.PutStrInObj(new_chassis_obj,"sended", "0");
        mymodel_json.PutStrInObj(new_chassis_obj,"excel", "1");

        Log.d(TAG, "new_chassis_obj initialisé => " +new_chassis_obj   );


        // un chassis ne commence pas a la 1 er cellule c'est variable par exemple parfois a E1

        Log.d(TAG, "DEBUT LECTURE DES COLONNE DE LIGNE " + r  + " : " + cellsCount);

        String vin = "";
        String file = "";
        String emplacement = "";
        String remarque = "";
        String departs_nom = "";
        String doc_destinations_nom = "";
        String login_nom = "";
        String reference = "";
        String immat = "";

        String str_cellule = "";
        String zone = "";
        String str_modele_name = "";
        String value_modele_name = "";


        // The bounds come from the header row. getLastCellNum is one past the last cell, hence the
        // strict <. c counts from the header's first cell, so the VIN is read first wherever the
        // table starts.
        for ( int c = 0; c < maxColIdx - minColIdx; c++) {

                    Log.d(TAG, " Numéro de colonne : " + c + " / " + cellsCount);

                    // A failure while reading one cell leaves that column empty, and the rest of
                    // the row is still read.
                    try {
                        str_cellule = getCellAsString(row, minColIdx + c, formulaEvaluator,r);
                        str_cellule = str_cellule.trim();
                    } catch (final Exception e) {
                        str_cellule = "";
                        e.printStackTrace();
                    }

                    Log.d(TAG, "  colonne : " + str_cellule);

                    // ************************** 1 er colonne : numéro de VIN
                    if (c == 0) {
                        // Numeric VIN cells such as "123456.0" lose their decimal part and letters
                        // are uppercased. The result is stored before the duplicate checks, so
                        // even a rejected row carries its VIN.
                        Log.d(TAG, "1er colonne : " + str_cellule + " add chassis " + add_chassis);
                        try {
                            vin = str_cellule;
                            vin = FilterNumeric(vin);
                            vin = mymodel_string.StrToUppercase(vin);
                            new_chassis_obj.put("nochassis", vin);

                            // ici je teste si ce chassis existe déja dans la session en cours
                            for (int var = 0; var < length_listChassis; var++) {
                                // Compares against every chassis of the session without stopping
                                // at the first match. Each match adds one "VIN déjà dans la
                                // session" entry to the log and rejects the row.
                                final JSONObject recup_chassis_obj = mymodel_json.ObjIsInArrayIndex(listChassis, var);
                                final String id_chassis = mymodel_json.StrIsInObj(recup_chassis_obj, "id");
                                final String chassis_no = mymodel_json.StrIsInObj(recup_chassis_obj, "nochassis");
                                if (chassis_no.equals(vin)) {
                                    Log.e(TAG, "Le chassis existe déjà dans la session " + str_cellule);
                                    log_excel = log_excel+ " VIN déjà dans la session : " + str_cellule + " \n ";
                                    add_chassis = false;
                                }
                            }
                            // An empty VIN, which includes every blank or missing row, rejects the
                            // row and skips the within-file check below.
                            if (vin.equals("")) {
                                Log.v(TAG, "pas de numéro de VIN donc ajoute pas");
                                add_chassis = false;
                            }else{
                                // ici je teste si ce chassis a déjà été ajouté dans les reserves pour le calcul  :
                                if (synth_chassis_reserve.has(vin)) {
                                    // A VIN already met earlier in this file rejects the row. The
                                    // first occurrence is recorded in the else branch even when it
                                    // was itself rejected as a session duplicate, so later copies
                                    // are rejected as well.
                                    String warning_already_chassis_calc = "WARNING : un chassis a déjà été importé dans ce calcul avec ce Numéro : " + vin;
                                    Log.v(TAG, warning_already_chassis_calc);
                                    log_excel = log_excel+warning_already_chassis_calc+ " \n";
                                    add_chassis = false;
                                }else{
                                    String ok_not_already_chassis_calc = "OK : pour ce chassis numéro nouveau : " + vin;
                                    // on ajoute dans la synthese des chassis de ces lignes :
                                    synth_chassis_reserve.put(vin, new_chassis_obj);
                                }

                            }
                            if(add_chassis){
                                log_excel = log_excel+ " Ajoute VIN : " + vin + " \n";
                                synth_chassis_reserve.put(vin, new_chassis_obj);
                            }

                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // ***************************************************************************************************** 2e colonne  variable value_modele_name
                    if(add_chassis){

                        // Looks up the model only among the brands listed in ids_sqlite_marche:
                        // first an exact match on nom, then, if that yields no id, a LIKE %name%
                        // match. Example: a cell "AX" with no exact row but a stored "AX 200" is
                        // found by the second query.
                        if (c == 1) {
                            value_modele_name = FilterNumeric(str_cellule.trim());
                            if (!value_modele_name.equals("")) {
                                JSONObject found_model = new JSONObject();
                                final String sqlider = "SELECT * FROM MODELES WHERE nom = \"" + escape_sql(value_modele_name, "\"") + "\" AND deleted_on = \"\" AND _id_marques IN (" + ids_sqlite_marche + ")";
                                Log.v(TAG, "request_find_model 1 : " + sqlider);


                                JSONObject MODELESObj = mymodel_sqlite.get_tbl_sqlite_raw(mActR, sqlider);

                                // teste si le premier sql a trouvé ! sinon on relance avec un autre filtre
                                final String id_test_1 = mymodel_json.StrIsInObj(MODELESObj, "id");
                                if (id_test_1.equals(""))   {

                                    final String sqlider_like = "SELECT * FROM MODELES WHERE nom LIKE \"%" + escape_sql(value_modele_name, "\"") + "%\" AND deleted_on = \"\" AND _id_marques IN (" + ids_sqlite_marche + ")";
                                    Log.v(TAG, "request_find_model2 : " + sqlider_like);
                                    final JSONObject good_model = mymodel_sqlite.get_tbl_sqlite_raw(mActR, sqlider_like);
                                    final String id_test_2 = mymodel_json.StrIsInObj(good_model, "id");
                                    Log.v(TAG, "id_test_2 : " + id_test_2);
                                    if (!id_test_2.equals("")) {
                                        Log.v(TAG, "ok bon good_model id_test_2 : " + good_model);
                                        found_model = good_model;
                                    }
                                    // found_model stays an empty object when neither query yields
                                    // an id.
                                    MODELESObj = found_model;
                                } else {
                                    Log.v(TAG, "ok bon good_model : " + MODELESObj);
                                }

                                // teste si ok j'ai un modele json non NULL ?
                                if (MODELESObj == null) {
                                    // Fallback for a name containing spaces: it searches on the
                                    // first word and keeps the result only when
                                    // mymodel_string.containsIgnoreCase reports the found name
                                    // within the cell value. Example: "ABC 12 XL" searches %ABC%.
                                    Log.e(TAG, "MODELESObj vide test 2 on sépare si présent la chaine par ses espaces (si présent) on prendra la 1er occurence de ce tableau et on relancera la requete");

                                    if (value_modele_name.equals("")) {
                                        Log.e(TAG, "value_modele_name est vide ...");
                                    } else {
                                        if (value_modele_name.contains(" ")) {
                                            final String[] tab_model_name = value_modele_name.split(" ");

                                            // teste si y'a un premier element du tableau
                                            if (tab_model_name != null && tab_model_name.length > 0) {
                                                mModeleN = tab_model_name[0];
                                                final String request_find_model = "SELECT * FROM MODELES WHERE nom LIKE \"%" + escape_sql(mModeleN, "\"") + "%\"  AND deleted_on = \"\" AND _id_marques IN ("+ids_sqlite_marche+")";
                                                Log.v(TAG, "request_find_model : " + request_find_model);
                                                final JSONObject jsonModele = mymodel_sqlite.get_tbl_sqlite_raw(mActR, request_find_model);
                                                if (jsonModele != null) {
                                                    final String nom_modele_found = mymodel_json.StrIsInObj(jsonModele, "nom");
                                                    final Boolean result = mymodel_string.containsIgnoreCase(value_modele_name, nom_modele_found);
                                                    if (result) {
                                                        Log.v(TAG, "le nom trouvé est contenu dans le nom de modele original");
                                                        MODELESObj = jsonModele;
                                                    }
                                                } else {
                                                    Log.e(TAG, "avec cette méthode j'ai  PAS trouvé le modele à partir du nom " + mModeleN);
                                                }
                                            }
                                        }
                                    }

                                }

                                String id_modele = "";
                                String id_marchandise = "";
                                if (MODELESObj != null) {
                                    id_modele = mymodel_json.StrIsInObj(MODELESObj, "id");
                                    Log.v(TAG, "OK TROUVE ID MODELE ! =========================== " + id_modele);
                                    id_marchandise = mymodel_json.StrIsInObj(MODELESObj, "_id_marchandise");
                                }

                                // An empty id_modele means no match, so the name is kept as free
                                // text in modeleslibre and the report marks it "(libre)".
                                // Otherwise _id_modeles and _id_marchandise are stored and the
                                // report marks it "(en base)".
                                if (id_modele.equals("")) {
                                    // donc modèle non trouvé en base : l'id_modele est resté vide
                                    log_excel = log_excel + "MODELE : " + value_modele_name + " - ";
                                    mymodel_json.PutStrInObj(new_chassis_obj, "modeleslibre", value_modele_name);
                                    str_modele_name = value_modele_name + " (libre)";
                                } else {
                                    log_excel = log_excel + "ID MODELE : " + id_modele + " pour " + value_modele_name;
                                    mymodel_json.PutStrInObj(new_chassis_obj, "_id_modeles", id_modele);
                                    Log.v(TAG, "ajouter id marchandise " + id_marchandise);
                                    mymodel_json.PutStrInObj(new_chassis_obj, "_id_marchandise", id_marchandise);
                                    str_modele_name = value_modele_name + " (en base)";
                                }
                            } else {
                                // An empty model cell sets _id_modeles to "" and leaves the
                                // report's model column blank.
                                Log.e(TAG, "value_modele_name est vide ...");
                                mymodel_json.PutStrInObj(new_chassis_obj, "_id_modeles", "");
                            }
                        }
                        // 3e colonne Zone
                        if (c == 2) {
                            // Zone, file and emplacement go through FilterNumeric, so a numeric
                            // cell read as "3.0" is stored as "3".
                            Log.v(TAG, "ZONE : " + str_cellule);
                            zone = str_cellule.trim();
                            zone = FilterNumeric(zone);
                            try {
                                new_chassis_obj.put("zone", zone);
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (c == 3) {
                            file = str_cellule.trim();
                            file = FilterNumeric(file);
                            try {
                                new_chassis_obj.put("file", file);
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (c == 4) {
                            emplacement = str_cellule.trim();
                            emplacement = FilterNumeric(emplacement);
                            try {
                                new_chassis_obj.put("emplacement", emplacement);
                                remarque = str_cellule;
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // colonne remarque
                        if (c == 5) {
                            // The remark is stored as read, trimmed but not passed through
                            // FilterNumeric.
                            try {
                                new_chassis_obj.put("remarque", str_cellule);
                                remarque = str_cellule;
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        //  colonne depart
                        if (c == 6) {

                            // An empty cell leaves _id_departs at its template value. A non-empty
                            // cell stores the id found by a %cell% lookup on DEPARTS.nom, or ""
                            // when get_tbl_sqlite returns null; the report shows the matched name,
                            // not the cell text.
                            if (!(str_cellule.equals(""))) {
                                String id_departs = "";
                                final JSONObject departsObj = mymodel_sqlite.get_tbl_sqlite(mActR, "DEPARTS", "nom", "%" + str_cellule + "%", "", "");
                                if (departsObj != null) {
                                    id_departs = mymodel_json.StrIsInObj(departsObj, "id");
                                    departs_nom = mymodel_json.StrIsInObj(departsObj, "nom");
                                }
                                try {
                                    new_chassis_obj.put("_id_departs", id_departs);
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        //  colonne destination
                        if (c == 7) {

                            // Same rule as the departure column, applied to DESTINATION and stored
                            // in _id_destinations.
                            if (!(str_cellule.equals(""))) {
                                String id_destinations = "";
                                final JSONObject doc_destinationsObj = mymodel_sqlite.get_tbl_sqlite(mActR, "DESTINATION", "nom", "%" + str_cellule + "%", "", "");
                                if (doc_destinationsObj != null) {
                                    id_destinations = mymodel_json.StrIsInObj(doc_destinationsObj, "id");
                                    doc_destinations_nom = mymodel_json.StrIsInObj(doc_destinationsObj, "nom");
                                }
                                try {
                                    new_chassis_obj.put("_id_destinations", id_destinations);
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        //  colonne destinataire
                        if (c == 8) {
                            // The recipient is matched with LIKE on DESTINATAIRES.nom, limited to
                            // the ids in ids_sqlite_destinataires. The cell is wrapped in % and
                            // then single quotes are doubled, so a name like L'Est still forms a
                            // valid literal. The id goes to "_id_login", and the report shows the
                            // matched name.
                            if (str_cellule.length() > 0) {
                                String id_destinataires = "";
                                String nom_destinataires = "";
                                final String str_nom = "%" + str_cellule + "%";
                                final String req_destinataire = "SELECT * FROM DESTINATAIRES WHERE nom LIKE '" + escape_sql(str_nom, "'") + "' AND id IN (" + ids_sqlite_destinataires + ")";
                                Log.v(TAG, "req_destinataire : " + req_destinataire);
                                final JSONObject destinatairesObj = mymodel_sqlite.get_tbl_sqlite_raw(mActR, req_destinataire);

                                if (destinatairesObj != null) {
                                    id_destinataires = mymodel_json.StrIsInObj(destinatairesObj, "id");
                                    nom_destinataires = mymodel_json.StrIsInObj(destinatairesObj, "nom");

                                    login_nom = nom_destinataires;
                                } else {
                                    Log.e(TAG, "DESTINATION  id_destinataires PAS trouve  ");
                                }
                                try {
                                    new_chassis_obj.put("_id_login", id_destinataires);
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.v(TAG, "PAS DE VALEUR DANS LE CHAMP DESTINATAIRE");
                            }
                        }
                        // Keeps the text before the first dot, so a numeric cell "4521.0" is
                        // stored as "4521". An empty cell gives "", while a cell made only of dots
                        // splits into an empty array and is kept unchanged.
                        if (c == 9) {
                            reference = str_cellule + "";
                            final String[] references = reference.split("\\.");
                            if (references.length > 0) {
                                reference = references[0];
                            }
                            try {
                                new_chassis_obj.put("reference", reference);
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // colone Imatriculation
                        if (c == 10) {
                            // A non-empty registration is stored with _id_vovn "1". An empty one
                            // sets _id_vovn to "0" and leaves immat at its template value.
                            if (!str_cellule.equals("")) {
                                try {
                                    new_chassis_obj.put("immat", str_cellule);
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    new_chassis_obj.put("_id_vovn", "1");
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    new_chassis_obj.put("_id_vovn", "0");
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            immat = str_cellule;
                        }
                    }
        }
                // Runs once after all columns have been read. Accepted rows are appended to
                // ChooseAttachment.jsonArray and counted, while rejected rows get only a red
                // report line with "(e)" after the row index.
                String html_line = "";
                if (add_chassis) {
                    try {
                        new_chassis_obj.put("sended", "0");
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                    log_excel = log_excel+"\n";

                    // Cell texts are HTML-encoded. r is the zero-based sheet row index, so the
                    // first data row shows as 1.
                    html_line =  "  <tr>\n" +
                            "    <td>"+r+"</td>\n" +
                            "    <td>"+html_text(vin)+"</td>\n" +
                            "    <td>"+html_text(str_modele_name)+"</td>"+"\t\t\n" +
                            "    <td>"+html_text(zone)+"</td>\n" +
                            "    <td>"+html_text(file)+"</td>\n" +
                            "    <td>"+html_text(emplacement)+"</td>\n" +
                            "    <td>"+html_text(remarque)+"</td>\n" +
                            "    <td>"+html_text(departs_nom)+"</td>\n" +
                            "    <td>"+html_text(doc_destinations_nom)+"</td>\n" +
                            "    <td>"+html_text(login_nom)+"</td>\n" +
                            "    <td>"+html_text(reference)+"</td>\n" +
                            "    <td>"+html_text(immat)+"</td>\n" +
                            "  </tr>\n";

                    count_insert_chassis= count_insert_chassis + 1;
                    try {
                        // onPreExecute replaces ChooseAttachment.jsonArray with a new array, so it
                        // holds only this run's rows.
                        ChooseAttachment.jsonArray.put(new_chassis_obj);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                }else{
                    Log.v(TAG, "ajoute PAS le chassis");
                    html_line =  "  <tr style=\"background : red\">\n" +
                            "    <td>"+r+" (e)</td>\n" +
                            "    <td>"+html_text(vin)+"</td>\n" +
                            "    <td>"+html_text(str_modele_name)+"</td>"+"\t\t\n" +
                            "    <td>"+html_text(zone)+"</td>\n" +
                            "    <td>"+html_text(file)+"</td>\n" +
                            "    <td>"+html_text(emplacement)+"</td>\n" +
                            "    <td>"+html_text(remarque)+"</td>\n" +
                            "    <td>"+html_text(departs_nom)+"</td>\n" +
                            "    <td>"+html_text(doc_destinations_nom)+"</td>\n" +
                            "    <td>"+html_text(login_nom)+"</td>\n" +
                            "    <td>"+html_text(reference)+"</td>\n" +
                            "    <td>"+html_text(immat)+"</td>\n" +
                            "  </tr>\n";



                }

                // Both accepted and rejected rows add their line to html_log_excel.
                html_log_excel =  html_log_excel + html_line;

    }

    // formateur, dans le cas ou le fichier a endommagé les champs en ajoutant des décimaux, il faut les supprimer
    private static String FilterNumeric(String value_input){
        // Example: "4521.0" is numeric and becomes "4521"; "WVW1" is not numeric and is returned
        // unchanged; ".5" is numeric and splits into "" and "5", giving "".
        if(isNumeric(value_input)){
            // ici on teste si c'est décimal on garde la partie entière ce qui donne un nombre entier comme souhaite
            final String[] array_nochassis = value_input.split("\\.");
            try{
                value_input = array_nochassis[0];
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return value_input;
    }



    /**
     * Form definitions cache shared by every call to init_model_chassis. Nothing resets it once it
     * has loaded.
     */
    private static JSONArray data_form_list = null;



    /**
     * AsyncTask that runs the import. onPreExecute prepares the UI, doInBackground reads the file
     * and converts rows off the main thread and reports progress through publishProgress, and
     * onPostExecute displays the report. The state it fills is static, so one run's results stay
     * until the next run's onPreExecute clears them.
     */
    public static class ExcelBackgroundCalcul extends AsyncTask<String, Integer, String> {
        Activity activity;
        File mFileR;
        ProgressBar ProgressBar;

        /**
         * Keeps the activity used for views, preferences and SQLite lookups, and the file to
         * import.
         */
        public ExcelBackgroundCalcul( Activity mActR, File mFileR){

            activity    = mActR;
            this.mFileR = mFileR;
        }


        /**
         * Runs on the UI thread before doInBackground. It clears every per-run accumulator and
         * gives ChooseAttachment a new jsonArray and jsonArray_del, so rows from an earlier import
         * do not mix in. The ProgressBar found here is used again in onProgressUpdate and
         * onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // on vide logs excel
            log_excel = "";

            ProgressBar = activity.findViewById(R.id.ProgressBar);
            ChooseAttachment.jsonArray  = new JSONArray();
            ChooseAttachment.jsonArray_del  = new JSONArray();

            current_id_session  = mymodel_pref.get_my_value_string_preference(activity,"id_selected_SESSION");
            Log.i(TAG, "onPreExecute current_id_session "+ current_id_session);
            current_id_user     = mymodel_pref.get_my_value_string_preference(activity,MainApp.key_id_login_pref);
            Log.d(TAG, "current_id_user "+ current_id_user);

            count_insert_chassis  = 0;
            html_log_excel = "";

            // model contenant les chassis ajoutés au calcul , avec la clé Id = Chassis No
            synth_chassis_reserve = new JSONObject();


        }



        /**
         * Receives the row index passed to publishProgress and shows it as an integer percentage
         * of number_of_line. Example: with 200 rows, row 50 gives 50*100/200 = 25. The last data
         * row, 199, gives 99, and onPostExecute sets 100.
         */
        @Override
        protected void onProgressUpdate(Integer... aInteger) {
            super.onProgressUpdate(aInteger);
            Log.d(TAG, "onProgressUpdate " + aInteger[0] );
            // je calcule pourcentage par rapport au nombre de lignes
            int progress = ((aInteger[0] * 100)/number_of_line);
            Log.d(TAG, "onProgressUpdate PV " + progress + " /number_of_line =>  "+number_of_line);

            ProgressBar.setProgress(progress);



        }

        /**
         * Loads the brand and recipient id lists, then the session's chassis, then reads the first
         * sheet. The header must be in row 0, because its cells set the column range for every
         * later row. The returned String is always null.
         */
        @Override
        protected String doInBackground(String... strings) {

            Log.d(TAG, "EXCEL doInBackground"  );

            // liste marques dispo sur device

            final String key_marques = "17";

            // The "ids_sqlite" strings of the two presets are inserted as-is into the IN (...)
            // clauses of the model and recipient queries in convert_line.
            JSONObject get_preset_marques = mymodel_preset.get_preset(activity, key_marques);
            Log.d(TAG, "get_preset_marques : "  + get_preset_marques );
            final  String ids_sqlite_marche = mymodel_json.StrIsInObj( get_preset_marques,"ids_sqlite");
            Log.d(TAG, "ids_marques pour sqlite : "  + ids_sqlite_marche );

            // liste destinataires dispo sur device

            final String key_destinataires = "44";

            final JSONObject get_preset_destinataires = mymodel_preset.get_preset(activity, key_destinataires);
            Log.d(TAG, "get_preset_destinataires : "  + get_preset_marques );
            final  String ids_sqlite_destinataires = mymodel_json.StrIsInObj( get_preset_destinataires,"ids_sqlite");
            Log.d(TAG, "ids_destinataires pour sqlite : "  + ids_sqlite_destinataires );



            final String path = mFileR.getAbsolutePath();
            Log.d(TAG, "path : " +path );

            int total_to_insert = 0;
            int sheets_Count = 0;

            Log.d(TAG, "current_id_session => " +current_id_session );

            // Loaded, ordered by created_on, before any row is read, so that convert_line can
            // reject VINs already present in this session.
            listChassis = mymodel_sqlite.get_tbl_liste_sqlite_json(activity , "CHASSIS", "_id_session", current_id_session,"created_on","asc","");
            length_listChassis = mymodel_json.LengthJSonArray(listChassis);
            Log.d(TAG, "nombre de chassis dans session actuelle => " + mymodel_json.LengthJSonArray(listChassis));

            // A missing file is only logged. open_stream then returns null, both workbook tests
            // fail, the type is "", neither branch runs and nothing is imported.
            if (mFileR.exists()) {
                Log.d(TAG, "le fichier existe");
            }else{
                Log.e(TAG, "le fichier existe pas");
            }


            // tentative de récupérer le stream du fichier
            final FileInputStream inputStream = open_stream(path);

                final String file_type = TestisXSSF(path);
                Log.d(TAG, "TestisXSSF : "  + file_type );

                // A separate stream is opened, because TestisXSSF has already read through its
                // own.
                final FileInputStream inputStream2 = open_stream(path);
                if (file_type.equals("XSSF")){

                    Log.d(TAG, "fichier de type XLSX");
                    try {
                        XSSFWorkbook wb = null;
                        wb = new XSSFWorkbook(inputStream2);
                        // Only the first sheet is imported; any other sheets are ignored.
                        final XSSFSheet sheet = wb.getSheetAt(0);
                        rowsCount = sheet.getLastRowNum() + 1;

                        // Created before the loop because getCellAsString evaluates every cell
                        // through it.
                        formulaEvaluator = wb.getCreationHelper().createFormulaEvaluator();

                        number_of_line = rowsCount;

                        Log.d(TAG, "number_of_line XLSX : " + number_of_line);

                        Log.d(TAG, "rowsCount XLSX : " + rowsCount);

                        // The bound is one past the last row index. Row 0 is the header and every
                        // later index is handed to convert_line.
                        for (int r = 0; r < rowsCount; r++) {

                            Log.v(TAG, "JE SUIS SUR LA LIGNE ... "+ r +"=================================================================");


                            Row row = sheet.getRow(r);

                            // la 1ère ligne est l'en-tête : elle fixe les colonnes à lire
                            if(r==0){
                                Log.d(TAG, "ne traite pas 1er ligne");

                                // If row 0 is missing, reading it throws a NullPointerException
                                // that ends the whole XLSX import in the catch below before any
                                // row is converted.
                                cellsCount = row.getPhysicalNumberOfCells();
                                minColIdx = row.getFirstCellNum();
                                maxColIdx = row.getLastCellNum();

                                Log.v(TAG, "minColIdx : " + minColIdx  );
                                Log.v(TAG, "maxColIdx : " + maxColIdx  );
                                Log.v(TAG, "cellsCount : " + cellsCount  );

                            }else{

                                // Progress is published after each converted row, so
                                // onProgressUpdate updates the bar on the UI thread while later
                                // rows are still being read.
                                convert_line(activity, row, r, ids_sqlite_marche, ids_sqlite_destinataires );
                                publishProgress(r);
                            }



                        }


                    } catch (Exception e) {
                        // An exception stops the loop at the row where it occurred. Rows converted
                        // before it remain in ChooseAttachment.jsonArray.
                        Log.d(TAG, "erreur lecture : " + e.toString());
                    }

                }



                // file_type holds a single value, so at most one of the two branches runs.
                if(file_type.equals("HSSF")){
                    Log.d(TAG, "format EXCEL XLS" );

                    HSSFWorkbook workbook  = null;

                    try {
                        workbook = new HSSFWorkbook(inputStream2);
                    } catch (Exception ex) {
                        Log.d("docPaths", "printlnToUser"+ex.toString());

                    }

                    // A null workbook is only logged. The calls that follow throw
                    // NullPointerExceptions, which the catch blocks absorb, so nothing is
                    // imported.
                    if (workbook==null){
                        Log.d(TAG, "workbook NULL" );
                    }

                try {

                    sheets_Count = workbook.getNumberOfSheets();
                    Log.d(TAG, "count_sheet : " + sheets_Count);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try{
                    final HSSFSheet sheet = workbook.getSheetAt(0);
                    final int last_row_number = sheet.getLastRowNum();
                    // total_to_insert, sheets_Count and lastRowNumx are only logged; they do not
                    // affect which rows are read.
                    total_to_insert= (sheet.getPhysicalNumberOfRows()) - last_row_number;

                    Log.d(TAG, "total " + total_to_insert);
                    Log.d(TAG, "last_row_number : " + last_row_number);

                    // récupérer le nombre de lignes.
                    rowsCount = sheet.getLastRowNum() + 1;

                    formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();

                    Log.i(TAG, "pre nbr de lignes " + rowsCount);

                    number_of_line = rowsCount ;

                    Log.i(TAG, "number_of_line x1 : " + number_of_line);

                    Log.d(TAG, "2e methode calcul" );
                    // Scans upward from the last row index for the last existing row, leaving -1
                    // when there is none. The result is only logged.
                    int lastRowNumx = -1;
                    if(sheet.getPhysicalNumberOfRows() > 0){
                        for(int i = sheet.getLastRowNum(); i >= 0; i--) {
                            final Row currentRow = sheet.getRow(i);
                            if( currentRow != null ) {
                                lastRowNumx = i;
                                break;
                            }
                        }
                    }
                    Log.d(TAG, "2e methode calcul lastRowIndex" + lastRowNumx );
                    Log.d(TAG, "nbr de lignes 2 " + rowsCount );



                    // Walks the rows the same way as the XLSX branch: row 0 sets the static column
                    // bounds, and every later row goes to convert_line.
                    for (int r = 0; r < rowsCount; r++) {

                        Log.v(TAG, "JE SUIS SUR LA LIGNE ... "+ r +"=================================================================");


                        final Row row = sheet.getRow(r);

                        // la 1ère ligne est l'en-tête : elle fixe les colonnes à lire
                        if(r==0){
                            Log.v(TAG, "ne traite pas 1er ligne");

                            cellsCount = row.getPhysicalNumberOfCells();
                            minColIdx = row.getFirstCellNum();
                            maxColIdx = row.getLastCellNum();

                            Log.d(TAG, "minColIdx : " + minColIdx  );
                            Log.d(TAG, "maxColIdx : " + maxColIdx  );
                            Log.d(TAG, "cellsCount : " + cellsCount  );

                        }else{

                            convert_line(activity, row, r, ids_sqlite_marche, ids_sqlite_destinataires );
                            publishProgress(r);
                        }
                    }


                }catch (Exception e) {
                    // As in the XLSX branch, an exception ends the import, and rows converted
                    // before it stay collected.
                    Log.e(TAG, "printlnToUser" + e.toString());
                }

            }
            // The task has no result. Its outcome lives in the static fields and in
            // ChooseAttachment.jsonArray.
            return null;
        }



        @Override
        protected void onPostExecute(final String s) {
            // Runs on the UI thread after doInBackground, even when the import stopped early. It
            // forces the bar to 100, since the last row reports slightly less.
            ProgressBar.setProgress(100);
            Log.d(TAG, "onPostExecute count_insert_chassis " + count_insert_chassis );

            // The summary counts only accepted chassis, not rejected rows.
            html_log_excel = html_log_excel + "<p>Insert de "+count_insert_chassis+" chassis</p>";

            ChooseAttachment.LoadHtml(activity, html_log_excel);

            Log.d(TAG, "enregistrement sqlite commence");

            // active bouton valider
            final Button button_valid = activity.findViewById(R.id.valid_import);
            // Nothing is stored in SQLite in this method. The accepted chassis stay in
            // ChooseAttachment.jsonArray, and the valid_import button is made visible.
            button_valid.setVisibility(View.VISIBLE);

        }
    }
}
