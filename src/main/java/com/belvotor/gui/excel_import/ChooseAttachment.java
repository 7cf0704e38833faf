/*
 * Lets the user pick an Excel spreadsheet, copies it into an import folder and hands the copy to
 * ExcelBackground for processing, with a log table shown in a WebView. button1 opens a system
 * content picker through the launcher registered in the constructor, and the picked file is copied
 * under a uuid-named .xlsx file. ValidImport inserts the static jsonArray into the CHASSIS table,
 * and ResetChassis deletes the current session's chassis rows. While resumed, the activity listens
 * on the "generic_act" broadcast for back and navigation directives, and every back path goes
 * through BackDirective.
 */
package com.belvotor.gui.excel_import;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.util.CollectionUtils;
import com.velsalor.filepickerlibrary.models.DocumentFilePickerConfig;
import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.FileHelper;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_locale;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_tpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseAttachment extends GenericActivity {
    Context mContext;

    /**
     * Static lists are shared by every instance and outlive a finished activity.
     */
    public static ArrayList<String> selectedPhotos = new ArrayList();
    public static JSONArray jsonArray_del = new JSONArray();
    /**
     * Evaluates to "Context", so every log line here carries that tag.
     */
    private static final String TAG = Context.class.getSimpleName();
    /**
     * Rows that ValidImport inserts into CHASSIS; being static, it keeps its contents across
     * instances until it is replaced.
     */
    public static JSONArray jsonArray = new JSONArray();
    TextView textview_log;
    Activity mAct;
    Button valid_import, button_reset;
    ProgressBar ProgressBar;
    private Uri fileUri;
    private ActivityResultLauncher launcher;;
    private ArrayList<String> docPaths;
    private String get_lg_user = "";
    private Button button1;

    public ChooseAttachment() {
        // Registration happens in the constructor because androidx requires
        // registerForActivityResult before the activity reaches STARTED. Launching later from a
        // click is then allowed.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            int code_received = result.getResultCode();
            Log.i(TAG,"code_received : "+code_received);
            // Cancelled or failed picks do nothing. On success the content URI is resolved to a
            // file path so it can be copied with java.io.File.
            if (code_received == Activity.RESULT_OK) {
                Intent dataReceived = result.getData();
                Uri uri = dataReceived.getData();
                Log.i(TAG,"uri : "+uri);
                FileHelper fh = new FileHelper();
                String filePath = fh.getRealPathFromURI(mContext, uri);
                Log.i(TAG,"filePath : "+filePath);

                File fromFile = new File(filePath);

                if(fromFile.exists()){
                    Log.i(TAG,"filePath OK : "+filePath);
                    Log.i(TAG,"filePath size : "+fromFile.length());
                }else{
                    Log.i(TAG,"filePath KO : "+filePath);
                }

                Log.i(TAG,"fichier ok");
                Log.i(TAG,"filesize_src : "+fromFile.length());

                File dir_import_excel = mymodel_file.mkdirspec(mAct,"excel_import", "");
                String uuid = mymodel_string.gen_uuid();
                // The copy always gets a fresh uuid name with a .xlsx extension, even for a picked
                // .xls file, so repeated imports of the same source never overwrite each other.
                String filename_jpeg_to = dir_import_excel.getPath()+ File.separator+uuid+".xlsx";
                Log.i(TAG,"filename_jpeg_to : "+filename_jpeg_to);
                File toFile = new File(filename_jpeg_to);
                mymodel_file.copyFile(fromFile, toFile);

                if(toFile.exists()){
                    Log.i(TAG,"fichier existe");
                    Log.i(TAG,"filesize : "+mymodel_file.filesize(toFile));

                    // Processing starts only when the copy exists. Inside the lambda, this is the
                    // activity, which ExcelBackgroundCalcul receives along with the copied file.
                    new ExcelBackground.ExcelBackgroundCalcul(this, toFile).execute();

                }else{
                    Log.i(TAG,"fichier existe pas");
                }
            }
        });
    }

    /**
     * The same name must be used for create_broadcast and remove_broadcast; it is also stored in
     * the current_broadcast_name preference on each resume.
     */
    String broadcast_name = "generic_act";
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The action comes from function_name inside the JSON extra button_object_str. A
            // missing name becomes an empty string and matches neither directive.
            Bundle extras = intent.getExtras();
            JSONObject button_object = null;
            button_object = mymodel_extra.GetExtraJson("button_object_str", extras);
            String function_name = mymodel_json.StrIsInObj(button_object,"function_name");
            String get_id_item = "";
            try {
                get_id_item = extras.getString("change_get_id_item");
                Log.v(TAG,"RECEPTION OK change_get_id_item => "+get_id_item);
                if(get_id_item == null){
                    get_id_item = "";
                }
                if(get_id_item.equals("")){
                }else{
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (function_name == null) {
                function_name = "";
            }
            Log.i(TAG, "BROADCAST FUNCTION NAME RECU " + function_name);

            if (function_name.equals("BackDirective")) {
                Log.i(TAG, "Active BackDirective");
                BackDirective();
            }

            // Navigation needs a non-empty _id_page in the button object; the whole object is then
            // passed to data_tpl_to_intent.
            if (function_name.equals("GoToActivityDirective")) {
                if (button_object != null) {
                    String id_page = mymodel_json.StrIsInObj(button_object, "_id_page");
                    Log.i(TAG, "button_object ok donc redirection");
                    if(!id_page.equals("")) {
                        Log.i(TAG, "id page ok pour ce bouton donc redirection ");
                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                    }
                }else{
                    Log.e(TAG, "button_object est NULL ! ");
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String TAG_onCreate = TAG+""+"";
        Log.v(TAG_onCreate,"on create choose attachment");
        super.onCreate(savedInstanceState);

        mAct = this;
        setContentView(R.layout.excel_import);
        ProgressBar = this.findViewById(R.id.ProgressBar);
        valid_import = this.findViewById(R.id.valid_import);
        button1 = this.findViewById(R.id.button1);
        button_reset = this.findViewById(R.id.button_reset);
        String current_id_user = mymodel_pref.get_my_value_string_preference(mAct, MainApp.key_id_login_pref);

        Log.v(TAG_onCreate,"current_id_user : "+current_id_user);
        // The reset button is visible only for one fixed stored login id. For every other user it
        // is GONE, so ResetChassis cannot be triggered from the screen.
        if(current_id_user.equals("Qn9DwXCk")) {
            button_reset.setVisibility(View.VISIBLE);
        }else{
            button_reset.setVisibility(View.GONE);
        }

        textview_log = this.findViewById(R.id.textview_log);

        get_lg_user = mymodel_locale.get_lg_user(mAct);

        // button1 keeps its layout label for French; any other language gets an English label.
        if(get_lg_user.equals("fr")){

        }
        else{
            button1.setText("Import excel file");
        }
    }

    private void MediaGallery() {
        // In both branches MediaGalleryNext runs immediately; the permission request with code
        // 2910 does not delay the picker.
        boolean checkSysPermission1 = (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        boolean checkSysPermission2 = (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);

        if (checkSysPermission1 || checkSysPermission2) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    2910);
            Log.v(TAG,"chatchooseattachment ask setting =====> ");
            MediaGalleryNext();
        } else {
            Log.v(TAG,"chatchooseattachment ask setting MediaGalleryNext 1 =====> ");
            MediaGalleryNext();
        }
    }

    private void MediaGalleryNext() {
        List<String> mime_type_list = CollectionUtils.listOf("application/pdf","image/*");
        DocumentFilePickerConfig config = new DocumentFilePickerConfig(R.drawable.app_icon, "File Media", true, 10, mime_type_list, "", "","","");
        launcher.launch(getDocumentFilePick(config));
    }

    private Intent getDocumentFilePick(DocumentFilePickerConfig config) {
        Intent intent;
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks the system picker for one document that
        // can be opened as a stream, which the launcher callback then resolves.
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A second setType replaces the first; the extra MIME types limit the request to
        // xls and xlsx.
        intent.setType("application/excel");
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"});//xls, xlsx
        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // fileUri is saved here and restored under the same key file_uri across recreation.
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    @Override
    public void onResume() {
        super.onResume();
        // mContext and mAct are set again on every resume; the picker callback and ValidImport
        // read mContext.
        mContext = this;
        mAct = this;

        JSONObject current_history = AppService.get_current_history(this);
        String _id_page = mymodel_json.StrIsInObj(current_history, "id_page");

        mymodel_pref.put_my_value_string_preference(mAct,"current_broadcast_name",broadcast_name);
        mymodel_pref.put_my_value_string_preference(mContext,"saved_name_activity", "ChooseAttachment");
        // Paired with remove_broadcast in onPause under the same name and receiver.
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);

        // Listeners are reassigned on every resume, replacing the previous ones rather than adding
        // more.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaGallery();
            }
        });

        // The validate button is hidden each time the activity resumes, and nothing in onResume
        // shows it again.
        valid_import.setVisibility(View.GONE);

        button_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetChassis();
            }
        });

        valid_import.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValidImport();
            }
        });


        // Resets the WebView to the empty log table on each resume.
        LoadHtml(mAct,"");

        mymodel_tpl.TplLoad(mAct,_id_page,null);
    }

    /**
     * Being static, it needs only an Activity whose layout contains myWebView. body is placed
     * between the header row and the closing tags, so an empty body shows just the header.
     */
    public static void LoadHtml(Activity activity, String body){
        WebView wv = activity.findViewById(R.id.myWebView);

        wv.setInitialScale(120);
        wv.setScrollContainer(true);
        wv.bringToFront();
        wv.setScrollbarFadingEnabled(true);
        wv.setVerticalScrollBarEnabled(true);
        wv.setHorizontalScrollBarEnabled(true);
        wv.getSettings().setBuiltInZoomControls(true);
        // JavaScript stays off; the page is plain markup built from the log rows.
        wv.getSettings().setJavaScriptEnabled(false);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");
        wv.getSettings().setUseWideViewPort(true);

        // log table header, the given rows are appended below it
        String table = "<html><body><h2>LOG</h2>\n" +
                "<table border=\"1\" width=\"100%\">\n" +
                "  <tr>\n" +
                "    <td>LIGNE N°</td>\n" +
                "    <td>VIN</td>\n" +
                "    <td>MODELE</td>\t\t\n" +
                "    <td>ZONE</td>\n" +
                "    <td>FILE</td>\n" +
                "    <td>EMPLACEMENT</td>\n" +
                "    <td>REMARQUE\n" +
                "</td>\n" +
                "    <td>PROVENANCE\n" +
                "</td>\n" +
                "    <td>DESTINATION\n" +
                "</td>\n" +
                "    <td>DESTINATAIRE\n" +
                "</td>\n" +
                "    <td>N° DE REFERENCE\n" +
                "</td>\n" +
                "    <td>IMMATRICULATION\n" +
                "</td>\n" +
                "  </tr>\n" +
                "";

        body = table + body + "</table></body></html>";

        // The body is passed as-is rather than base64; a '#' or '%' in a cell does not cut it.
        wv.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
    }


    public void ValidImport() {
        String TAG_f = TAG;
        Log.d(TAG_f,"ValidImport START");

        // The failure branch runs only when jsonArray has been set to null.
        if(jsonArray != null){
            Log.v(TAG_f,"jsonArray OK");
            Log.v(TAG_f,""+jsonArray);

            // All rows go into CHASSIS in one call. The toast count below is jsonArray.length(),
            // not a value read from return_insert; for example, an array of 12 objects shows
            // "Insertion réussie de 12 chassis".
            JSONObject return_insert = mymodel_sqlite.InsertFromJsonArray(mContext,"CHASSIS", jsonArray);
            Log.v(TAG_f,"return_insert => "+return_insert);

            int length = jsonArray.length();

            Toast.makeText(getApplicationContext(), "Insertion réussie de "+length+" chassis", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getApplicationContext(), "Echec insertion des chassis", Toast.LENGTH_SHORT).show();
            Log.e(TAG_f,"jsonArray KO :(");
        }

    }

    public void ResetChassis() {
        Log.d(TAG, "ResetChassis ");

        LoadHtml(mAct, "");
        // Only rows tagged with the current id_session preference are deleted; chassis from other
        // sessions stay.
        String id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_session");
        String query = "DELETE FROM CHASSIS WHERE _id_session = \""+id_session+"\"";
        mymodel_sqlite.delete_raw(mContext,query);
        // The numbering preferences go back to their start: way_increment becomes "1" and
        // value_increment becomes empty.
        mymodel_pref.put_my_value_string_preference(mContext, "way_increment", "1");
        mymodel_pref.put_my_value_string_preference(mContext, "value_increment", "");

        Toast.makeText(getApplicationContext(), "Suppression terminée de l'ensemble des CHASSIS de la session", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity, and then BackDirective also calls
        // activityBack and finish.
        super.onBackPressed();
        BackDirective();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown ");
        // Returning true consumes the back key, so the framework's default back handling is not
        // reached from this key press and BackDirective runs instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v(TAG, "IS backbutton ");
            BackDirective();
            return true;
        } else {
            Log.v(TAG, "IS NOT backbutton ");
            return super.onKeyDown(keyCode, event);
        }
    }

    public void BackDirective() {
        Log.v(TAG, "BackDirective");
        // activityBack runs with the argument 1 before finish closes this screen.
        MainApp.service.activityBack(mAct, 1);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG,"onPause");
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }
}
