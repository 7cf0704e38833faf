/*
 * Works out a language code for the user from several sources. get_lg takes the first system
 * locale's language part. get_lg_user prefers the lg field of the HARDWARE row whose id is this
 * device's ANDROID_ID, and falls back to the system language or to fr. local_web and local turn
 * the app's configured locale into a small fixed set of codes.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONObject;

public class mymodel_locale {
    public static String TAG="mm_locale";
    public static String get_lg(){
        String mylg="fr";
        LocaleList currentLocale = Resources.getSystem().getConfiguration().getLocales();
        // Keeps only the part before the first underscore, so "fr_FR" gives "fr". A locale string
        // with no underscore, such as "de", is used as it is.
        String language_locale_split = currentLocale.get(0).toString();
        if(language_locale_split.contains("_")) {
            String[] mystr  = language_locale_split.split("_");
            mylg = mystr[0];

        }else{
            mylg = language_locale_split;
        }
        return mylg;
    }
    public static String get_lg_user(Context mContext){

        String mylg="";
        if(mContext==null){ Log.d(TAG,"get_lg_user mContext vide donc arrêt renvoi vide"); return "";}
        String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(mContext,"LOGIN","id",mymodel_login.get_id_login(mContext),"",""),"lang");
        // The device's ANDROID_ID is the key of its HARDWARE row.
        JSONObject DataHardware = mymodel_sqlite.get_tbl_sqlite(mContext,"HARDWARE","id",android_id,"","");

        // Fallback order: a row with an empty lg uses the system language, and a missing row gives
        // "fr".
        if(DataHardware!=null){
            mylg = mymodel_json.StrIsInObj(DataHardware,"lg");
            if(mylg.equals("")){
                mylg = get_lg();
            }
        }else {
            Log.e(TAG,"DataHardware non trouvee");
            mylg = "fr";
        }

        return mylg;
    }
    public static String local_web(Context mContext){
        String language_locale = "en";
        try {
            String device_locale = mContext.getResources().getConfiguration().locale.toString();
           Log.d(TAG,"language_locale => " +device_locale);
            // Only these four exact locale strings are mapped. Any other locale, such as "fr_CA",
            // keeps the default "en".
            if(device_locale.equals("en_US")){
                language_locale = "en";
            }
            if(device_locale.equals("en_EN")){
                language_locale = "en";
            }
            if(device_locale.equals("fr_FR")){
                language_locale = "fr";
            }
            if(device_locale.equals("deu_DEU")){
                language_locale = "deu";
            }
            if(language_locale.equals("")){language_locale = "";}

        } catch (Exception e) {
            Log.d(TAG,      "ERREUR  fonction local_web => " +e.getMessage());
        }
        return language_locale;
    }
    public static String local(Context context){
        String language_locale = "";
        // Compares three-letter ISO 639-2 codes, so English gives "eng". A language outside eng,
        // fra and deu returns an empty string.
        String locale_iso3 = context.getResources().getConfiguration().locale.getISO3Language();
        Log.d(TAG,"language detected : "  +locale_iso3);
        if(locale_iso3.equals("eng")){language_locale  = "eng";}
        if(locale_iso3.equals("fra")){language_locale  = "fra";}
        if(locale_iso3.equals("deu")){language_locale  = "deu";}
        if(language_locale.equals("")){language_locale = "";}
        return language_locale;
    }
}
