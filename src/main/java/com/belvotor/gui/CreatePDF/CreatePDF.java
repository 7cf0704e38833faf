/*
 * Turns the chassis ids chosen on an earlier screen into one PDF, newPDF.pdf in the LazyList
 * folder of external storage, and lets the user open it. onCreate opens the iText document and
 * marks each chassis as printed. It then picks one DOCPV template per chassis through a cascade of
 * ever narrower SQLite queries and gathers every template's DOCPVPAGES rows. downloadPodcast
 * fetches each page's background image one at a time, with each completed download starting the
 * next, and the last one triggers constructPDF, which writes one PDF page per template page over
 * its background. The fields docpvpagesFinal, listDocPvFinal, currentDocPage, writer and doc carry
 * this state between steps, so the order onCreate, then downloads, then constructPDF is required.
 */
package com.belvotor.gui.CreatePDF;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfWriter;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that shows build progress, then offers buttons to view the PDF or go back to the session
 * home.
 */
public class CreatePDF extends GenericActivity {

    public static String TAG = "pdf";
    private File dir;
    private FileOutputStream fOut;
    private Activity mAct;
    /**
     * Top toolbar id from the page template. BackDirective uses it to find the back button, and
     * being static it is shared by every instance.
     */
    public static String tpl_id_toolbar_top="";
    private Context mContext;
    private Button ButtonSendFeedback;
    private Button ButtonSeePdf;
    private Button ResumeSession;
    private TextView TitleForumField;
    private TextView textForumField;
    /**
     * Pages of all chosen templates, concatenated in chassis order. It stays null until
     * GetDocPvPagesForDocPv adds the first page, and its indexes drive downloadPodcast.
     */
    private JSONArray docpvpagesFinal=null;
    /**
     * Total page count across all chassis, fixed in onCreate before the first download.
     * downloadPodcast compares currentDocPage with it to know when every image is in.
     */
    private int totDocPage;
    /**
     * Number of completed downloads, which is also the index in docpvpagesFinal of the next page
     * to fetch.
     */
    private int currentDocPage =0;
    /**
     * Same LazyList folder as dir, so downloaded background images sit next to the PDF.
     */
    static File cacheDir;
    public static String get_id_page ="";
    /**
     * Path of the background image for the page being written. constructPDFWithArg sets it per
     * page before reading it.
     */
    public static String filepath ="";
    public static String IMAGE =  "";
    JSONObject DataTpl = null;
    /**
     * writer and doc are opened once in onCreate and closed only by constructPDF, so every page of
     * every chassis ends up in the same file.
     */
    private PdfWriter writer;
    private File file;
    private Document doc;
    /**
     * Set when constructPDFWithArg hits an error outside a field's own catch. It is read once to
     * choose the final message.
     */
    private boolean pdfFailed = false;

    /**
     * Session row, reloaded for each chassis. constructPDFWithArg and read_image read fields such
     * as _id_transporteurs from it later.
     */
    private JSONObject sessionObj;
    private String current_id_session ="";

    /**
     * One {chassis, docpv} object per chassis that found a template, in the order handled.
     * constructPDF replays this list.
     */
    private JSONArray listDocPvFinal;

    /**
     * Name under which mMessageReceiver is registered in onCreate and removed in onPause.
     */
    private static String broadcast_name = "generic_act";

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "CreatePDF onCreate start");
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(vmPolicyBuilder.build());
        mContext = this;
        mAct =  this;
        setContentView(R.layout.create_pdf);

        mymodel_pref.put_my_value_string_preference(mContext,"saved_name_activity","CreatePDF");

        // Id of the session the chassis belong to. It is used in every session-filtered query
        // below and in constructPDFWithArg.
        current_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
        // The template loaded for the page id supplies the top toolbar id and the layout loaded by
        // TplLoad.
        DataTpl = mymodel_tree.LoadTpl(mAct,get_id_page);
        tpl_id_toolbar_top =  mymodel_json.StrIsInObj(DataTpl,"id_toolbar_top");
        mymodel_tpl.TplLoad(mAct,get_id_page,null);

        ButtonSendFeedback = (Button)findViewById(R.id.ButtonSendFeedback);
        ButtonSeePdf = (Button)findViewById(R.id.ButtonSeePdf);
        ResumeSession = (Button)findViewById(R.id.ResumeSession);

        TitleForumField = (TextView) findViewById(R.id.TitleForumField);
        textForumField = (TextView) findViewById(R.id.TextForumField);

        ButtonSendFeedback.setVisibility(View.INVISIBLE);
        ButtonSeePdf.setVisibility(View.INVISIBLE);
        ResumeSession.setVisibility(View.VISIBLE);

        // Only "en" switches the texts to English; any other language keeps the French strings.
        String appLanguage = mymodel_locale.get_lg_user(mAct);
        if (appLanguage.equals("en")){
            ResumeSession.setText("Home session");
        }
        String message_creation_encours = "Création du document en cours ...";
        if (appLanguage.equals("en")){
            message_creation_encours = "Document creation pending ...";
        }
        TitleForumField.setText(message_creation_encours);

        String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath()+"/LazyList";

        // The receiver registered here is removed in onPause.
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);

        // mkdirs also creates missing parents. If the folder cannot be made, the FileOutputStream
        // below throws and the error is only logged.
        dir = new File(sdCard);
        if (!dir.exists())
            dir.mkdirs();

        Log.d(TAG, "dir.exists() =>  "+dir.exists());
        cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),"LazyList");

        // Opens the written PDF through viewPdf. The button stays invisible until the whole
        // document has been built.
        ButtonSeePdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = "newPDF.pdf";
                String folder = "LazyList";
                viewPdf(filename, folder);
            }
        });

        ResumeSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to a fixed page id through the history service and closes this screen.
                JSONObject obj_btn = new JSONObject();
                mymodel_json.PutStrInObj(obj_btn, "_id_page", "4PU951w8");
                AppService.HistoryReadAndFindPage(mAct, obj_btn);
                finish();
            }
        });

        // A Document built with no argument uses A4 portrait, and the coordinate math in
        // constructPDFWithArg relies on that page height.
        doc = new Document();

        try {
            // File name
            file = new File(dir, "newPDF.pdf");

            // location to save
            fOut = new FileOutputStream(file);
            // The writer must be bound and the document opened before any newPage or content call.
            // If either step throws, writer stays null, and the first writer call in
            // constructPDFWithArg then throws inside its try and sets pdfFailed.
            writer = PdfWriter.getInstance(doc,fOut);
            doc.open();
        } catch(DocumentException de){
            Log.e("PDFCreator", "DocumentException:" + de);
        } catch(IOException e){
            Log.e("PDFCreator", "ioException:" + e);
        }

        JSONObject docpv = null;

        listDocPvFinal = new JSONArray();

        // The chassis selection arrives as a JSON string stored in preferences by another screen.
        String print_select_chassis = mymodel_pref.get_my_value_string_preference(mContext,"print_select_chassis");
        Log.d(TAG, "print_select_chassis create pdf => " + print_select_chassis);

        if(print_select_chassis.equals("") || print_select_chassis.equals("[]")){
            Log.d(TAG,"print_select_chassis EST VIDE");
        }else{
            Log.d(TAG,"print_select_chassis EST PAS VIDE");
        }

        ArrayList<Map<String, String>> arrayHash = new ArrayList<Map<String, String>>();
        HashMap<String,String> hashMap = new HashMap<String,String>();
        try {
            // Gson with the raw ArrayList.class parses each JSON object into a map. For example,
            // [{"a":"12"},{"b":"15"}] gives two maps whose values 12 and 15 are used as chassis
            // ids. A parse error is logged and leaves the list empty, so no page is built.
            if (!print_select_chassis.equals("")) {
                arrayHash = new Gson().fromJson(print_select_chassis, ArrayList.class);
            } else {
                Log.d(TAG, "print_select_chassis vide donc j'initialise");
            }
        }catch(Exception e){
            Log.d(TAG, "ERREUR SUR print_select_chassis => " + e.toString());
        }
        // Cleared right after reading, even if parsing failed, so reopening this screen does not
        // print the same chassis again.
        mymodel_pref.put_my_value_string_preference(mContext,"print_select_chassis","");

        // Every value of every map is treated as a chassis id, whatever its key.
        for (Map<String, String> map : arrayHash) {
            Log.d(TAG, "READ MAP : "+"0");
            Log.d(TAG, "READ MAP : "+map.keySet());
            for (String key : map.keySet()) {
                String id_chassis = null;
                JSONObject chassis = null;
                Log.d(TAG, "hashMap get key : " + map.get(key));
                id_chassis = map.get(key);

                Log.d(TAG, "READ MAP VALUE id_chassis : " + id_chassis);
                // Empty ids are skipped. Any failure for one chassis is caught at the end of this
                // block, so the other chassis still go through.
                if(!id_chassis.equals("")) {
                    try{
                        sessionObj = mymodel_sqlite.get_tbl_sqlite(mContext, "SESSION", "id", current_id_session, "", "");
                        chassis = mymodel_sqlite.get_tbl_sqlite(mContext,"CHASSIS","id",id_chassis,"","");
                        String userObjValue= mymodel_pref.get_my_value_string_preference(mContext,"id_signature");
                        try {
                            // Marks the chassis as printed by the current signature id, dates the
                            // change and sets sended to 0. The row is written back before the
                            // template search.
                            chassis.put("printed", userObjValue);
                            chassis.put("updated_on",mymodel_date.gen_date());
                            chassis.put("sended","0");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        mymodel_sqlite.update_sqlite(mContext,"CHASSIS",chassis,"id",id_chassis);
                        String _id_modeles = mymodel_json.StrIsInObj(chassis,"_id_modeles");
                        // Merchandise id is fixed to 1 for every query in the cascade.
                        String current_id_marchandise ="1";
                        String req ="SELECT * from `DOCPV` WHERE " + " ( _id_marchandise='" + current_id_marchandise + "')";
                        req = req + " AND (actif=1) ORDER BY _id_marques";
                        Log.d(TAG,"req " + req);

                        JSONArray listDocPv = null;
                        JSONArray listDocPvNarrow;
                        // The session's _id_clients value is kept in _id_markets and used as the
                        // client filter.
                        String _id_markets = mymodel_json.StrIsInObj(sessionObj,"_id_clients");
                        String _id_vovn = mymodel_json.StrIsInObj(sessionObj,"_id_vovn");
                        String _id_arrivees = mymodel_json.StrIsInObj(sessionObj,"_id_arrivees");
                        // Base query: all active templates for the merchandise, ordered by brand.
                        listDocPv = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req);

                        //  mets condition 1 si on a résultat req 1
                        int totDocPageList = listDocPv.length();
                        Log.d(TAG,"Nombre de résultat => " + totDocPageList);
                        // An empty base result leaves listDocPv null. This chassis then gets no
                        // template, and every narrower step is skipped because the count is 0.
                        if(totDocPageList<1){
                            listDocPv = null;
                        }

                        // each narrower query only replaces the list when it returns results
                        if(totDocPageList>=1) {
                            // totDocPageList is overwritten by each query, so a step runs only
                            // while the previous step found rows. For example, base 5 rows, client
                            // filter 2, vovn filter 0: listDocPv keeps the 2 client rows, and the
                            // brand, arrival and date steps never run.
                            req = "SELECT * from `DOCPV` WHERE ( _id_marchandise='" + current_id_marchandise + "')";
                            req = req+" AND (_id_clients=\""+_id_markets+"\")";
                            req = req + " AND (actif=1) ORDER BY _id_marques";
                            listDocPvNarrow = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req);
                            totDocPageList = listDocPvNarrow.length();
                            Log.d(TAG,"Nombre de résultat => " + totDocPageList);
                            if(totDocPageList>=1){
                                listDocPv = listDocPvNarrow;
                            }
                        }

                        if(totDocPageList>=1) {
                            // An empty vovn on the session is matched as "0" here and in every
                            // later step.
                            if(_id_vovn.equals("")){
                                _id_vovn="0";
                            }
                            req = "SELECT * from `DOCPV` WHERE ( _id_marchandise='" + current_id_marchandise + "')";
                            req = req+" AND (_id_clients=\""+_id_markets+"\")";
                            req = req+" AND (_id_vovn=\""+_id_vovn+"\")";
                            req = req + " AND (actif= \"1\")" ;
                            req = req + " ORDER BY _id_marques";
                            listDocPvNarrow = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req);
                            totDocPageList = listDocPvNarrow.length();
                            Log.d(TAG,"Nombre de résultat => " + totDocPageList);
                            if(totDocPageList>=1){
                                listDocPv = listDocPvNarrow;
                            }
                        }


                        // The chassis model's brand is looked up whether or not the brand step
                        // runs.
                        req = "SELECT * from `MODELES` WHERE id = \"" + _id_modeles + "\"";
                        Log.d(TAG,"req_modele => " + req);
                        JSONObject modele = mymodel_sqlite.get_tbl_sqlite_raw(mContext, req);
                        String _id_marques = mymodel_json.StrIsInObj(modele,"_id_marques");

                        if(totDocPageList>=1) {
                            req = "SELECT * from `DOCPV` WHERE (";
                            req = req + " _id_marchandise='" + current_id_marchandise + "')";
                            req = req + " AND (_id_marques='" + _id_marques + "')";
                            req = req + " AND (_id_clients='" + _id_markets + "')";
                            req = req + " AND (_id_vovn='" + _id_vovn + "')";
                            req = req + " AND (actif=1) ORDER BY _id_marques";

                            listDocPvNarrow = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req);
                            totDocPageList = mymodel_json.LengthJSonArray(listDocPvNarrow);
                            Log.d(TAG,"Nombre de résultat => " + totDocPageList);
                            if(totDocPageList>=1){
                                listDocPv = listDocPvNarrow;
                            }
                        }


                        if(totDocPageList>=1) {

                            req = "SELECT * from `DOCPV` WHERE ( _id_marchandise='" + current_id_marchandise + "')";
                            req = req + " AND (_id_marques=\""+_id_marques+"\")";
                            req = req + " AND (_id_clients=\""+_id_markets+"\")";
                            req = req + " AND (_id_arrivees=\""+_id_arrivees+"\")";
                            req = req + " AND (_id_vovn=\""+_id_vovn+"\")";
                            req =req + " AND (actif=1) ORDER BY _id_marques";
                            listDocPvNarrow = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req);
                            totDocPageList = mymodel_json.LengthJSonArray(listDocPvNarrow);
                            Log.d(TAG,"Nombre de résultat => " + totDocPageList);
                            if(totDocPageList>=1){
                                listDocPv = listDocPvNarrow;
                            }
                        }

                        if(totDocPageList>=1) {
                            // A fixed date string, compared for exact equality with dateInf.
                            String dateInf = "2016-12-07";
                            req = "SELECT * from `DOCPV` WHERE ( _id_marchandise='" + current_id_marchandise + "')";
                            req = req + " AND (_id_marques=\""+_id_marques+"\")";
                            req = req + " AND (_id_clients=\"" + _id_markets + "\")";
                            req = req + " AND (_id_arrivees=\""+_id_arrivees+"\")";
                            req = req + " AND (_id_vovn=\"" + _id_vovn + "\")";
                            req = req + " AND (dateInf='" + dateInf + "')";
                            req = req + " AND (actif=1) ORDER BY _id_marques";
                            listDocPvNarrow = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req);
                            totDocPageList = mymodel_json.LengthJSonArray(listDocPvNarrow);
                            Log.d(TAG,"Nombre de résultat => " + totDocPageList);
                            if(totDocPageList>=1){
                                listDocPv = listDocPvNarrow;
                            }
                        }
                        if(totDocPageList>=1) {
                            String dateInf = "2016-12-07";
                            String dateSup = "2016-12-07";
                            req = "SELECT * from `DOCPV` WHERE ( _id_marchandise='" + current_id_marchandise + "')";
                            req = req + " AND (_id_marques=\""+_id_marques+"\")";
                            req = req + " AND (_id_clients=\"" + _id_markets + "\")";
                            req = req + " AND (_id_arrivees=\""+_id_arrivees+"\")";
                            req = req + " AND (_id_vovn=\"" + _id_vovn + "\")";
                            req = req + " AND (dateInf='" + dateInf + "')";
                            req = req + " AND (dateSup='" + dateSup + "')";
                            req = req + " AND (actif=1) ORDER BY _id_marques";
                            totDocPageList = mymodel_json.LengthJSonArray(mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req));
                            Log.d(TAG,"Nombre de résultat => " + totDocPageList);
                        }

                        if(listDocPv!=null) {
                            // The first row of the narrowest non-empty result is used, and rows
                            // come ordered by _id_marques.
                            docpv = mymodel_json.ObjIsInArrayIndex(listDocPv,0);
                            Log.d(TAG,"J'ajoute le docpv => " + docpv.toString());
                            // The pair is stored for constructPDF, which needs the chassis to fill
                            // chassis and reserve fields.
                            JSONObject toAdd=new JSONObject();
                            try {
                                toAdd.put("chassis",chassis);
                                toAdd.put("docpv",docpv);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                listDocPvFinal.put(toAdd);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                           // Appends this template's pages to docpvpagesFinal, so the download
                           // count covers every chassis.
                           GetDocPvPagesForDocPv(docpv);
                        }else {
                            Log.e(TAG,"PAS DE docpv => " + listDocPv);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        int totDocPageListFinal = mymodel_json.LengthJSonArray(listDocPvFinal);
        // The page total is fixed here, before any download, and later compared with the completed
        // count.
        totDocPage = mymodel_json.LengthJSonArray(docpvpagesFinal);
        Log.d(TAG,"totDocPageList => " + totDocPageListFinal);
        Log.d(TAG,"Nombre total de page doc => " + totDocPage);
        Log.d(TAG,"currentDocPage => " + currentDocPage);
        // puis lance la génération du pdf
        if(totDocPage > 0) {
            Log.d(TAG,"NOMBRE TOTAL DE PAGE EST SUPERIEUR A 0");
            // Only the first download starts here; each completion starts the next one.
            JSONObject docpv_page_to_dl = mymodel_json.ObjIsInArrayIndex(docpvpagesFinal,currentDocPage);
            Log.d(TAG,"INJ : " + docpv_page_to_dl);
            downloadPodcast(docpv_page_to_dl);
        }else{
            Log.d(TAG,"NOMBRE TOTAL DE PAGE EST PAS SUPERIEUR A 0");
        }
    }

    /**
     * The argument is a page taken from docpvpagesFinal. Its id names both the server file and the
     * local file modele<id>.jpg in cacheDir.
     */
    private void downloadPodcast(final JSONObject docpv) {
        String id_docpv = mymodel_json.StrIsInObj(docpv,"id");

        Log.i(TAG,"FONCTION PREPARATION DES IMAGES");
        // The Uri only wraps the path, and String.valueOf turns it back into the same path for the
        // target File.
        final Uri destinationUri = Uri.parse(cacheDir + "/" + "modele" + id_docpv + ".jpg");
        // Server address is the MainApp.url_doc_pv base followed by the page id and .jpg.
        final String doc_pv_file_server=  MainApp.url_doc_pv + id_docpv +".jpg";
        Log.i(TAG,"download file => "+doc_pv_file_server);
        Log.i(TAG,"to destination => "+destinationUri);
        Uri download_file_server_url = Uri.parse(doc_pv_file_server);

        Ion.with(mContext).load(doc_pv_file_server)
                .progress(new ProgressCallback() {
                    public void onProgress(long downloaded, long total) {
                        // Percentage uses integer math: 3000 of 12000 bytes gives 25, and an
                        // unknown or zero total shows 0. The text update is posted to the UI
                        // thread.
                        final long var = total > 0 ? downloaded * 100 / total : 0;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                textForumField.setText("Construction : "+var+"%");
                            }
                        });
                    }
                }).write(new File(String.valueOf(destinationUri))).setCallback(new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File file) {
                Log.i(TAG,"onDownloadComplete !");
                // constructPDFWithArg recomputes filepath for each page, so this value is not the
                // one drawn.
                filepath = cacheDir+ "/" + "modele1" + ".jpg";
                Log.i(TAG,"filepath  " + filepath);
                // The counter is raised before the error check, so it also counts a failed
                // download.
                currentDocPage = currentDocPage + 1;
                String finish ="Contresignatures enregistrées";
                String in_progress = "Création du document en cours ...";

                String appLanguage = mymodel_locale.get_lg_user(mAct);
                if(appLanguage.equals("en")){
                    finish ="Countersignatures saved";
                }
                if(appLanguage.equals("en")){
                    in_progress="Document creation pending ...";
                }
                String failed = "Erreur lors de la création du document";
                if(appLanguage.equals("en")){
                    failed = "Document creation failed";
                }
                // On failure the chain stops. No later page is fetched, constructPDF is not
                // called, and the view button stays hidden.
                if (e != null) {
                    Log.e(TAG, "download error : " + e);
                    TitleForumField.setText(failed);
                    return;
                }
                TitleForumField.setText(in_progress);
                // With 3 pages, currentDocPage becomes 1, 2, then 3 after each completion. The PDF
                // is built only when it reaches 3; before that, currentDocPage is the index of the
                // next page to fetch.
                if(totDocPage == currentDocPage){

                    // constructPDF runs synchronously here and sets pdfFailed, which the next line
                    // reads.
                    constructPDF();

                    textForumField.setText(pdfFailed ? failed : finish);
                    ButtonSeePdf.setVisibility(View.VISIBLE);
                    ResumeSession.setVisibility(View.VISIBLE);
                    TitleForumField.setVisibility(View.GONE);
                    textForumField.setVisibility(View.VISIBLE);


                } else {
                    JSONObject docpv_page_to_dl = mymodel_json.ObjIsInArrayIndex(docpvpagesFinal,currentDocPage);
                    Log.i(TAG,"newpage ? : " + docpv_page_to_dl);
                    downloadPodcast(docpv_page_to_dl);
                }
            }
        });
    }

    /**
     * Appends the pages of one template, ordered by ordre, to docpvpagesFinal, creating it on
     * first use and skipping null rows. A template chosen for two chassis has its pages appended
     * twice, so they are counted and downloaded twice. A query error is printed and adds nothing.
     */
    void GetDocPvPagesForDocPv(JSONObject docpv){
        JSONObject docpvpage = null;
        JSONArray docpvpages;
        Log.d(TAG,"GetDocPvPagesForDocPv");
        Log.d(TAG,"Téléchargement des images");

        if(docpv!=null) {
            Log.d(TAG,"docpv != null");
            String id_doc_pv = mymodel_json.StrIsInObj(docpv,"id");
            Log.d(TAG,"id_doc_pv : " + id_doc_pv);
            try{
                String req = "SELECT * FROM `DOCPVPAGES` WHERE _id_docpv = "+"\""+id_doc_pv + "\"" +" ORDER BY ordre";
                Log.d(TAG,req);
                docpvpages = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req);
                int count_test = mymodel_json.LengthJSonArray(docpvpages);
                Log.d(TAG,"count_test doc pv : " + count_test);
                if(docpvpages==null){
                    Log.d(TAG,"Pas de réponse à la requete");
                }else{
                    Log.d(TAG,"docpvpages OK : " + docpvpages);
                }
                // count_test bounds the loop, so a null result adds no page.
                for(int i=0;i<count_test;i++) {
                    Log.d(TAG,"Ajout page x "+ i);
                    docpvpage = mymodel_json.ObjIsInArrayIndex(docpvpages,i);

                    if(docpvpagesFinal==null){
                        Log.d(TAG,"docpvpagesFinal est null donc initialise pour page :  " + i);
                        docpvpagesFinal = new JSONArray();
                    }
                    if(docpvpage!=null){
                        Log.d(TAG,"docpvpage est diff de null donc ajoute a docpvpagesFinal");
                        docpvpagesFinal.put(docpvpage);
                    }else{
                        Log.d(TAG,"docpvpage est NULL donc ajoute PAS a docpvpagesFinal");
                    }
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            Log.d(TAG,"docpv null");
        }
    }

    /**
     * Writes the pages of each stored chassis/template pair in list order. doc.close() is only
     * reached when at least one pair exists.
     */
    private void constructPDF(){

        JSONObject docpv_entry=null;
        Log.d(TAG,"constructPDF");
        Log.d(TAG,"listDocPvFinal "+listDocPvFinal);
        int listDocPvFinalLength = mymodel_json.LengthJSonArray(listDocPvFinal);
        Log.d(TAG,"listDocPvFinalLength "+listDocPvFinalLength);
        if(listDocPvFinalLength>0){
            for(int i=0;i<listDocPvFinalLength;i++) {
                Log.d(TAG,"listDocPvFinalLength page : "+i);
                docpv_entry = mymodel_json.ObjIsInArrayIndex(listDocPvFinal, i);
                if(docpv_entry!=null) {
                    Log.d(TAG,"MO ? : "+docpv_entry);
                    JSONObject chassis = mymodel_json.ObjIsInObj(docpv_entry,"chassis");
                    JSONObject docpv = mymodel_json.ObjIsInObj(docpv_entry,"docpv");
                    constructPDFWithArg(chassis,docpv);
                }else{
                    Log.e(TAG,"MO est null :( "+i);
                }
            }
            // Closing completes newPDF.pdf, and nothing can be added to the document after this.
            doc.close();
        }
    }

    /**
     * Runs the page query for the template again, in the same ordre order used for the downloads.
     * Each page gets a new PDF page, its schema fields drawn on top, and its background image
     * underneath.
     */
    private void constructPDFWithArg(JSONObject chassis,JSONObject DocpvIn) {

        Log.d(TAG,"constructPDFWithArg");
        // Every text field on the page uses this red default font.
        Font paraFont = new Font();
        paraFont.setColor(BaseColor.RED);

        String id_chassis = mymodel_json.StrIsInObj(chassis,"id");
        Log.d(TAG,"id_chassis : " + id_chassis);
        String req = "SELECT * FROM DOCPVPAGES where _id_docpv =" + "\"" + mymodel_json.StrIsInObj(DocpvIn,"id") + "\"" + " ORDER BY ordre";
        Log.d(TAG,"req_page : "+req);
        JSONArray docpvpages = null;
        try {
            docpvpages = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req);
            int count_test = mymodel_json.LengthJSonArray(docpvpages);
            Log.d(TAG, "count_test doc pv : " + count_test);
            if (docpvpages == null) {
                Log.d(TAG, "Pas de réponse à la requete");
            }else {
                for (int i = 0; i < count_test; i++) {
                    JSONObject docpvpage = mymodel_json.ObjIsInArrayIndex(docpvpages, i);
                    // The under-content layer is painted beneath the direct content. The
                    // background added at the end of the loop therefore sits below the text and
                    // images drawn before it.
                    PdfContentByte cb = writer.getDirectContentUnder();
                    doc.newPage();
                    // exemple de hashmap [x:206,y:161,wid:191,hei:23,rel:sd,table:CLIENTS,type:text,font-size:8,font-family:helvetica,line-height:10,ordre:2,align:center,font-style:italic,font-weight:700,

                    String id_page = mymodel_json.StrIsInObj(docpvpage,"id");
                    // Same name downloadPodcast wrote to, so this page's image must already have
                    // been downloaded.
                    filepath = cacheDir+ "/" + "modele" + id_page + ".jpg";

                    // The schema is a JSON object mapping field keys to objects with x, y, table
                    // and rel entries.
                    String schema = mymodel_json.StrIsInObj(docpvpage,"schema");
                    try {
                        Log.d(TAG, id_page + " :: docpvpage.getschema().length() => " + schema.length());
                        // A page with an empty schema gets only its background.
                        if (mymodel_string.StrLength(schema) > 0) {
                            JSONObject jObj = null;
                            try {
                                jObj = new JSONObject(schema);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // If the schema is not valid JSON, jObj stays null and this line
                            // throws. The catch after the loop then skips every field of the page,
                            // but the background is still drawn.
                            Iterator<?> keys = jObj.keys();
                            while (keys.hasNext()) {

                                String value;
                                JSONObject value_json_obj;
                                String key = (String) keys.next();
                                try {
                                    value_json_obj = jObj.getJSONObject(key);
                                    // The schema's x drives the vertical axis and its y the
                                    // horizontal one, both scaled by 3, and the vertical value is
                                    // flipped because PDF coordinates start at the bottom left.
                                    // With the A4 height of 842 and the sample x 206 and y 161, y
                                    // = 842 - 618 - 6 = 218 and x = 483.
                                    float y = doc.getPageSize().getHeight() - 3 * Float.parseFloat(value_json_obj.getString("x")) - 6;
                                    float x = 3 * Float.parseFloat(value_json_obj.getString("y"));

                                    String table = value_json_obj.getString("table");
                                    // RESERVE is normalised to RESERVES here, while the SESSION
                                    // test below still reads the raw table value.
                                    if(table.equals("RESERVE"))
                                    {table = "RESERVES";}
                                    Log.d(TAG, "value.getString(\"table\") => "+table);

                                    // création de la requête SQL
                                    List<String> separated = Arrays.asList(value_json_obj.getString("rel").split("._id_"));

                                    // Key 33 is always handled by its own branch, even on SESSION
                                    // or CHASSIS tables.
                                    if((value_json_obj.getString("table").equals("SESSION") || table.equals("CHASSIS")) && !key.equals("33")){
                                        if(separated.size() == 2){
                                            // Two parts mean a foreign key. For rel
                                            // SESSION._id_clients this selects CLIENTS.nom from
                                            // SESSION and CLIENTS where SESSION.id is the current
                                            // session and CLIENTS.id = SESSION._id_clients, which
                                            // is the name of the linked row.
                                            req ="SELECT "+ separated.get(1).toUpperCase() +".nom "+
                                                    "FROM "+ separated.get(0) +", " + separated.get(1).toUpperCase();
                                            if(table.equals("SESSION")){
                                                req = req + " WHERE " + separated.get(0) +".id = '"+current_id_session+"'";
                                            }else if(table.equals("CHASSIS")){
                                                req = req + " WHERE " + separated.get(0) +".id = '"+id_chassis+"'";
                                            }
                                            req = req + " AND " + separated.get(1).toUpperCase()
                                                    +".id = "+ value_json_obj.getString("rel");
                                        }else{
                                            // With no ._id_ in rel, rel is used as the selected
                                            // column expression on the row of the current session
                                            // or chassis.
                                            req ="SELECT "+ value_json_obj.getString("rel")+" ";
                                            if(table.equals("SESSION")){
                                                req = req + "FROM "+table+" where id = '"+current_id_session+"'";
                                            }else if(table.equals("CHASSIS")){
                                                req = req + "FROM "+table+" where id = '"+id_chassis+"'";
                                            }
                                        }
                                        Log.d(TAG, "REQUETE PDF => => => "+req);
                                        JSONObject value_elem = mymodel_json.ObjIsInArrayIndex(mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req),0);
                                        // The printed value is the first column of the first row,
                                        // or empty when the query returns nothing.
                                        value = (value_elem != null && value_elem.length() > 0) ? value_elem.optString(value_elem.keys().next()) : "";
                                        Log.d(TAG,"exemple => " + key +" : rel : "+value+" | "+y+":"+x);
                                    }else if(key.equals("33")){
                                        // Key 33 prints the nom of a SIGNATURE row of this
                                        // session, from a query that orders rows newest first.
                                        req ="SELECT * FROM SIGNATURE WHERE _id_session = "+"\""+ current_id_session + "\"" +" ORDER BY created_on desc";
                                        JSONObject signature =mymodel_sqlite.get_tbl_sqlite_raw(mContext,req);
                                        value=mymodel_json.StrIsInObj(signature,"nom");
                                        Log.d(TAG,"exemple => " + key +" : rel : "+value+" | "+y+":"+x);
                                    }else {
                                        // Other tables print no text from this step; MEDIA and
                                        // RESERVES fields are drawn below.
                                        value="";
                                    }

                                    // Keys 57 to 60 choose which stored image is drawn at (x, y).
                                    // A null from read_image draws nothing.
                                    if(table.equals("MEDIA")){
                                        if(key.equals("57")){
                                            File sign_to_insert = read_image("logo_transp");
                                            if (sign_to_insert != null) {
                                                setSignature(writer.getDirectContent(), sign_to_insert, x, y);
                                            }
                                        }else if(key.equals("58")){
                                            File sign_to_insert = read_image("logo_client");
                                            if (sign_to_insert != null) {
                                                setSignature(writer.getDirectContent(), sign_to_insert, x, y);
                                            }
                                        }else if(key.equals("59")){
                                            File sign_to_insert = read_image("sign_login");
                                            if (sign_to_insert != null) {
                                                setSignature(writer.getDirectContent(), sign_to_insert, x, y);
                                            }
                                        }else if(key.equals("60")){
                                            File sign_to_insert = read_image("sign_receptionnaire");
                                            if (sign_to_insert != null) {
                                                setSignature(writer.getDirectContent(), sign_to_insert, x, y);
                                            }
                                        }
                                     }
                                    // Non-empty values are drawn left-aligned with their baseline
                                    // starting at (x, y).
                                    if(value!=null){
                                        if(!value.equals("")){
                                            Phrase p5 = new Phrase (value,paraFont);
                                            setPara(writer.getDirectContent(),p5,x,y);
                                        }
                                    }

                                    if(table.equals("RESERVES")){
                                        // RESERVE becomes RESERVES in rel. A rel already written
                                        // with RESERVES turns into RESERVESS, which the non-split
                                        // branch undoes.
                                        String rel_reserve = value_json_obj.getString("rel").replace("RESERVE", "RESERVES");
                                        // Only reserves of this chassis whose deleted_on is empty
                                        // are listed.
                                        String req_reserve ="SELECT * FROM RESERVES WHERE _id_chassis = "+"\""+id_chassis+"\""+" AND deleted_on =\"\"";
                                        Log.d(TAG,"req_reserve "+req_reserve);
                                        JSONArray reserves = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext,req_reserve);
                                        int nbReserve = reserves.length();
                                        Log.d(TAG,"NOMBRE DE RESERVE DANS LE CHASSIS "+id_chassis+" : "+nbReserve);
                                        // Each reserve is drawn 12 points below the previous one:
                                        // reserve 0 at y, reserve 2 at y - 24.
                                        for (int u = 0;u<nbReserve;u++){
                                            String id_reserve = mymodel_json.StrIsInObj(mymodel_json.ObjIsInArrayIndex(reserves,u),"id");
                                            // The rename writes back into separated, so from the
                                            // second reserve on the parts already read RESERVES.
                                            if(separated.size() == 2){
                                                if(separated.get(1).equals("RESERVE")){
                                                    String temp = separated.get(1);
                                                    temp = temp.replace("RESERVE", "RESERVES");
                                                    separated.set(1,temp);
                                                }
                                                if(separated.get(0).equals("RESERVE")){
                                                    String temp = separated.get(0);
                                                    temp = temp.replace("RESERVE", "RESERVES");
                                                    separated.set(0,temp);
                                                }
                                                Log.d(TAG,"separated.length == 2");
                                                Log.d(TAG,"separated[0]" + separated.get(0));
                                                Log.d(TAG,"separated[1]"+separated.get(1));

                                                // Same join pattern as the session and chassis case,
                                                // keyed on this reserve's id: the nom of the row
                                                // that RESERVES._id_<part> points to.
                                                req ="SELECT "+ separated.get(1).toUpperCase() +".nom "+
                                                        "FROM "+ separated.get(0) +", " + separated.get(1).toUpperCase();
                                                req = req + " WHERE " + separated.get(0) +".id = '"+ id_reserve +"'";
                                                req = req + " AND " + separated.get(1).toUpperCase()
                                                        +".id = "+ separated.get(0) +"._id_" + separated.get(1);
                                            }else{
                                                Log.d(TAG,"separated.length != 2");
                                                // For example, RESERVES.localisation became
                                                // RESERVESS.localisation above and is reduced here
                                                // to the bare column localisation.
                                                if (rel_reserve.equals("RESERVESS.localisation")){
                                                    rel_reserve = "localisation";
                                                }

                                                rel_reserve = rel_reserve.replace("RESERVESS","RESERVES");
                                                req ="SELECT "+ rel_reserve+" FROM "+ table +" where id = '"+id_reserve+"'";
                                            }


                                            Log.d(TAG,"REQUETE DANS RESERVES => "+req);
                                            JSONObject reserve_elem = mymodel_json.ObjIsInArrayIndex(mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, req), 0);
                                            // Like other fields, a reserve value is the first
                                            // column of the first row, and an empty result draws
                                            // nothing.
                                            if (reserve_elem != null && reserve_elem.length() > 0) setPara(writer.getDirectContent(), new Phrase(reserve_elem.optString(reserve_elem.keys().next()), paraFont), x, y - 12 * u);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A missing key or a non-numeric coordinate throws here and
                                    // skips only that one field.
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Image.getInstance throws if the background file is missing. The exception
                    // reaches the outer catch, sets pdfFailed and ends this template's remaining
                    // pages.
                    Image logo = Image.getInstance(filepath);
                    // The image is stretched to the full A4 size from the origin, regardless of
                    // its own aspect ratio.
                    logo.scaleAbsolute(PageSize.A4);
                    logo.setAbsolutePosition(0, 0);
                    // saveState and restoreState keep the 0.6 fill opacity from applying to later
                    // drawing on this layer.
                    cb.saveState();
                    PdfGState gs1 = new PdfGState();
                    gs1.setFillOpacity(0.6f);
                    cb.setGState(gs1);
                    cb.addImage(logo);
                    cb.restoreState();
                }

            }
        } catch (Exception e) {
            // Any failure outside the per-field catches lands here. constructPDF still moves on to
            // the next pair and closes the document.
            e.printStackTrace();
            pdfFailed = true;
        }
    }
    /**
     * Draws the file as a 100 by 30 point image with its lower-left corner at (x, y). An
     * unreadable or missing file is only logged.
     */
    private void setSignature(PdfContentByte cb, File signFile, float x, float y) {
        try {
            Image signImg = Image.getInstance(signFile.getAbsolutePath());
            signImg.scaleAbsolute(100, 30);
            signImg.setAbsolutePosition(x, y);
            cb.addImage(signImg);

        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }
    /**
     * Single-line text with no wrapping or rotation; (x, y) is the start of the baseline.
     */
    public void setPara(PdfContentByte cb, Phrase Value, float x, float y){
        ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, Value, x, y, 0);
    }

    /**
     * Resolves a media name to a local file path of the form <dest>/<id>.<ext>. It returns null
     * when neither an id nor an extension was found or a lookup throws. The returned File need not
     * exist; setSignature then fails on it and only logs.
     */
    private File read_image(String media_name){
        Log.d(TAG,"Lecture signature => "+ media_name);
        String id_media="";
        String ext="";
        String filename_png = "";
        File dest = null;
        try {
            if (media_name.equals("sign_login")) {
                id_media="";
                ext="";
           } else if (media_name.equals("sign_receptionnaire")) {
                Log.d(TAG,"début choix signature réceptionnaire");
                // Takes a signature of this session from a query ordered newest first, then its
                // file row in SIGNATURE_file.
                String req = "SELECT * FROM SIGNATURE WHERE " + "_id_session = " + "\"" + current_id_session + "\"" + " ORDER BY created_on DESC";
                JSONObject signature = mymodel_sqlite.get_tbl_sqlite_raw(mContext, req);
                String id_signature = mymodel_json.StrIsInObj(signature, "id");
                req = "SELECT * FROM SIGNATURE_file WHERE " + "article_id = " + "\"" + id_signature + "\"";
                Log.d(TAG, "REQUETE => " + req);
                JSONObject toto = mymodel_sqlite.get_tbl_sqlite_raw(mContext, req);
                // Folder for this session's signature files, resolved by mymodel_file.
                dest = mymodel_file.mkdirspec(mContext, "SIGNATURE", current_id_session);
                if (toto != null) {
                    id_media = mymodel_json.StrIsInObj(toto, "id");
                    ext = mymodel_json.StrIsInObj(toto, "ext");
                }
                Log.d(TAG, "id file signature contradictoire => " + id_media);
                Log.d(TAG, "ext file signature contradictoire => " + ext);
            } else if (media_name.equals("logo_transp")) {
                // The session's transporter id selects a file row from TRANSPORTEURS_file, ordered
                // newest first.
                String id_transporteurs = mymodel_json.StrIsInObj(sessionObj, "_id_transporteurs");
                String req = "SELECT * FROM TRANSPORTEURS_file WHERE " + "article_id = " + "\"" + id_transporteurs + "\"" + " ORDER BY created_on DESC";
                JSONObject signature = mymodel_sqlite.get_tbl_sqlite_raw(mContext, req);
                id_media = mymodel_json.StrIsInObj(signature, "id");
                ext = mymodel_json.StrIsInObj(signature, "ext");
                dest = mymodel_file.mkdirspec(mContext, "TRANSPORTEURS", "");
                Log.d(TAG, "id_logo_transp => " + id_transporteurs);
            } else if (media_name.equals("logo_client")) {

            }
            // Nothing is returned only when both values are empty. If just one is empty, the path
            // is still built.
            if (id_media.equals("") && ext.equals("")) {
                return null;
            }
            // An id of 7 with ext png in folder F gives F/7.png.
            filename_png = dest.getPath() + File.separator + id_media +"."+ext;
            Log.d(TAG,"filename_png : "+ filename_png);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        File imgFile=null;
        String pathname_image = filename_png;
        try{
            imgFile = new  File(pathname_image);
        }
        catch (Exception e) {
            Log.d(TAG,"Erreur lecture fichier dans createpdf : "+pathname_image);
            e.printStackTrace();
        }
        // File existence is only logged here; the File is returned either way.
        if(imgFile!=null) {
            try {
                if (imgFile.exists()) {
                    Log.d(TAG, "fichier existe dans createpdf : " + pathname_image);
                } else {
                    Log.d(TAG, "fichier existe pas dans createpdf ! :( " + pathname_image);
                }
            }
           catch(Exception e){
                e.printStackTrace();}
        }

        return imgFile;
    }

    private void viewPdf(String file, String directory) {
        Log.d(TAG,"viewPdf => "+file);
        File pdfFile = new File(Environment.getExternalStorageDirectory() + "/" + directory + "/" + file);
        Uri uri = Uri.fromFile(pdfFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(CreatePDF.this, "Can't read pdf file", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        BackDirective();
    }

    /**
     * Looks up the top toolbar's children ordered by pos ascending. If the returned row's function
     * is GoToActivityDirectiveWithBack, it navigates to that button's page; otherwise it steps
     * back through the app service. Both paths close this screen.
     */
    public void BackDirective() {
        Log.d(TAG, "BackDirective");
        final JSONObject btn_back_obj = mymodel_sqlite.get_tbl_sqlite(mAct, "TOOLBAR_CHILDREN","_id_toolbar",tpl_id_toolbar_top,"pos","asc");
        Log.d(TAG, "btn_back_obj : " + btn_back_obj);

        final String function_name = mymodel_json.StrIsInObj(btn_back_obj,"function_name");
        if (function_name.equals("GoToActivityDirectiveWithBack")) {
            Log.i(TAG, "GoToActivityDirectiveWithBack START ");
            AppService.HistoryReadAndFindPage(mAct,  btn_back_obj);
            finish();
        } else{
            Bundle obj_btn = null;
            // The app service's back navigation is called with a step of 1 and no extras.
            MainApp.service.activityBack(mAct, 1, obj_btn);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG,"onPause");
        // Unregisters the receiver registered in onCreate, so broadcasts are not handled while
        // paused.
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    /**
     * Handles button broadcasts sent under generic_act. Only GoToActivityDirectiveWithBack is
     * acted on, by going to the button's page and closing this screen; other function names are
     * only logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG,"RECEPTION OK BroadcastReceiver genericform");
            Bundle b = intent.getExtras();
            if (b != null) {

                // The button arrives as a JSON string extra named button_object_str.
                JSONObject obj_btn = mymodel_extra.GetExtraJson("button_object_str",b);

                final String function_name_btn = mymodel_json.StrIsInObj(obj_btn,"function_name");
                final String change_get_id_item = mymodel_json.StrIsInObj(obj_btn,"change_get_id_item");
                final String btn_clear_pref = mymodel_json.StrIsInObj(obj_btn,"clear_pref");
                Log.v(TAG,"function_name_btn => "+function_name_btn);
                Log.v(TAG,"change_get_id_item => "+change_get_id_item);
                Log.v(TAG,"btn_clear_pref => "+btn_clear_pref);
                Log.i(TAG,"BROADCAST function_name_btn RECU :  "+function_name_btn);
                if(function_name_btn.equals("GoToActivityDirectiveWithBack")) {
                    Log.i(TAG, "GoToActivityDirectiveWithBack START ");
                    AppService.HistoryReadAndFindPage(mAct, obj_btn);
                    finish();

                }
            }
        }
    };
}
