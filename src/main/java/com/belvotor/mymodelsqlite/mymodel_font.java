/*
 * Loads typefaces by font id and caches them in a static Hashtable keyed by that id, so a font
 * file is read once per process. On a cache miss, it finds the font's row in the <table_font>_file
 * table by article_id. It builds the file name from that row's id and ext, and creates the
 * Typeface from that file in the font storage folder. A null result is returned uncached, so the
 * next call tries again.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.belvotor.app.MainApp;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONObject;

public class mymodel_font
{

    static final String TAG = "mm_font";
    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface load_font (Context c, String id_font) {
        // An empty id returns null before any lookup; a null id would throw here.
        if(id_font.equals(""))
        {
            return null;
        }
        else
        {
            Typeface return_font=fontCache.get(id_font);
            if ( return_font==null )
            {
                File fontStorage = mymodel_file.PATHdirspec(c, MainApp.table_font,"", MainApp.use_storage_in);

                String table_file_name_font =  MainApp.table_font + "_file";
                String get_id_font =  id_font;

                JSONObject fileFontJson =    mymodel_sqlite.get_tbl_sqlite(c,table_file_name_font,"article_id",get_id_font,"","");
                if(fileFontJson==null)
                {
                    Log.e(TAG, "DataFont non trouvé :( , table_font_file : "+table_file_name_font+" , id_font : "+get_id_font);
                    return null;
                }

                String id_file = mymodel_json.StrIsInObj(fileFontJson,"id");
                String ext = mymodel_json.StrIsInObj(fileFontJson,"ext");
                // For example, a row with id 7 and ext ttf gives 7.ttf.
                String filename = id_file+"."+ext;

                String myFilePath = fontStorage.getPath() + File.separator + filename;
                // mkdir creates only the last folder level.
                if(!fontStorage.exists()) {
                    fontStorage.mkdir();

                }
                File myFile = new File(myFilePath);

                // A missing file is only logged. createFromFile is still tried, and the exception
                // it throws is caught, leaving return_font null.
                if(!myFile.exists())
                {
                    Log.v(TAG,"le fichier EXISTE PAS en local :( "+myFilePath);
                }

                File dirPath = mymodel_file.PATHdirspec(c, MainApp.table_font, "", MainApp.use_storage_in);
                String myFileName = id_file + "." + ext;
                String myFilePath2 = dirPath + "/"+myFileName;

                return_font=null;
                try {
                    return_font=Typeface.createFromFile(myFile);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Only successful loads are cached, so a missing font is looked up again on every
                // call.
                if ( return_font != null )
                {
                    fontCache.put(id_font,return_font);
                }
            }
            return return_font;
        }
    }

}
