/*
 * Static helpers for reading, building and searching org.json trees that hold form definitions and
 * table records. Most getters tolerate a null container or a missing key and fall back to "", 0,
 * false or a fresh empty container, and the put helpers return their target so calls can be
 * chained. The table loaders parse a JSON file whose first array element holds a "children" list
 * of nodes; each node has "attr", "data" and sometimes "tpl", and nodes are filtered by a key read
 * from attr or data. Form-driven methods such as init_object, check_object, find_title_key_name
 * and find_primary_key_name read a table's form fields to build, filter or name record values. The
 * only shared state is the static TAG and MainApp.result_recursive_json, which FindRecursiveJSON
 * writes.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belvotor.app.MainApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_json {
  /**
   * Log tag used by every message written from this class; it is public and static, so any code
   * can reassign it.
   */
  public static String TAG = "mm_json";
  public mymodel_json() {

  }

  public static JSONArray new_array() {
    return new JSONArray();
  }
  public static JSONObject new_obj() {
    return new JSONObject();
  }

  /**
   * Removes the key in place and returns the same object, so a null input comes back as null and
   * an absent key is a no-op.
   */
  public static JSONObject RemoveStrInObj(JSONObject mObjBase, String string_key) {
    try {
      if (mObjBase != null) {
        mObjBase.remove(string_key);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mObjBase;
  }

  /**
   * Builds a record for nom_table from its form fields: each field gets a default from
   * create_default, and a few special names are then overridden. DataJson is filled in place when
   * a non-null object is passed, and the same instance is returned.
   */
  public static JSONObject init_object(Context myContext, String initialisation_parameters, String nom_table, JSONObject DataJson) {
    Log.v(TAG, "init_object start");
    String user_locale            = mymodel_locale.get_lg_user(myContext);

    // Lets callers pass null to start a record from nothing; PutStrInObj would ignore a null
    // target, so without this line nothing would be stored.
    if (DataJson == null) {DataJson = new JSONObject();}

    JSONArray DataFormTable;
    // Each element is a form field node with "attr" (holding "id") and "data" (holding name, type,
    // traduit and so on); a null or empty result leaves the loop with zero passes and returns
    // DataJson unchanged.
    DataFormTable = mymodel_sqlite.LoadFormJson(myContext, nom_table);

    Log.v(TAG, "DataJson apres ext " + nom_table + " : " + DataJson);

    JSONArray contenu_noeud_arr= new JSONArray();
    JSONObject contenu_noeud = new JSONObject();

   int count_tableau = mymodel_json.LengthJSonArray( DataFormTable);
   if (count_tableau==0) {
     Log.e(TAG, "");
   }

    // Fields are handled in form order and each create_default call receives DataJson as filled so
    // far, so the values of earlier fields are already present when later ones are computed.
    for (Integer key = 0; key < count_tableau; key++) {
      JSONObject this_json_node = mymodel_json.ObjIsInArrayIndex( DataFormTable, key);

      JSONObject myattr = mymodel_json.ObjIsInObj(this_json_node, "attr");
      JSONObject mydata = mymodel_json.ObjIsInObj(this_json_node, "data");
      String id       = mymodel_json.StrIsInObj(myattr, "id");
      String state    = mymodel_json.StrIsInObj(mydata, "pub");
      String title    = mymodel_json.StrIsInObj(mydata, "title_"+user_locale);
      String name     = mymodel_json.StrIsInObj(mydata, "name");
      String mytype   = mymodel_json.StrIsInObj(mydata, "type");
      String traduit  = mymodel_json.StrIsInObj(mydata, "traduit");
      // The locale suffix is added before the name checks below, so with locale "fr" a translated
      // field named "lat" becomes "lat_fr" and does not get the stored latitude.
      if (traduit.equals("true")) {
        name = name + "_" + user_locale;
      }
      Integer index_sqlite = mymodel_json.IntIsInObj(mydata, "index_sqlite");
      // create_default gives the baseline; any of the name matches below replace it, and when none
      // match this value is stored.
      String new_value = mymodel_form_default_value.create_default(myContext, nom_table, mydata, initialisation_parameters, DataJson);

      // Position fields come from the saved "mylat"/"mylng" preferences rather than from the form
      // default.
      if (name.equals("lat")) {
        new_value = mymodel_pref.get_my_value_string_preference(myContext, "mylat");
      }
      if (name.equals("lng")) {
        new_value = mymodel_pref.get_my_value_string_preference(myContext, "mylng");
      }
      if (name.equals("created_on")) {
        new_value = mymodel_date.gen_date();
      }
      if (name.equals("updated_on")) {
        new_value = mymodel_date.gen_date();
      }
      if (name.equals("sended")) {
        new_value = "0";
      }
      if (name.equals("android")) {
        new_value = "1";
      }
      // A non-empty initialisation_parameters is treated as the record id; for example "42" stores
      // id "42" and overrides any form default.
      if (initialisation_parameters.equals("") == false && name.equals("id")) {
        new_value = initialisation_parameters;
      }
      // Every value is stored as a string, and a later field with the same name overwrites an
      // earlier one.
      DataJson = PutStrInObj(DataJson, name, new_value);
    }
    contenu_noeud_arr.put(contenu_noeud);
    return DataJson;
  }

  /**
   * Returns 0.0 for a null object, a missing key or a value org.json cannot read as a double;
   * "{{lg}}" in the key is first replaced by the current language.
   */
  public static Double DoubleIsInObj(JSONObject myobject, String key) {
    Double return_value = 0.0;
    key = key.replace("{{lg}}", mymodel_locale.get_lg());
    if (myobject != null) {
      try {
        if (myobject.has(key)) {
          return_value = myobject.getDouble(key);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return return_value;
  }

  /**
   * Copies the first mylimit + 1 entries because the test is i <= mylimit: a limit of 2 keeps
   * indices 0, 1 and 2. Entries that are not objects become empty objects through
   * ObjIsInArrayIndex.
   */
  public static JSONArray TruncateInArray(JSONArray MyJsonArray, int mylimit) {
    JSONArray MyJsonReturn = new JSONArray();
    int lenght_MyJsonArray  = mymodel_json.LengthJSonArray(MyJsonArray);
    for (int i = 0; i < lenght_MyJsonArray; i++) {
      JSONObject MyJsonObjectIn= mymodel_json.ObjIsInArrayIndex(MyJsonArray, i);
      if (i <= mylimit) {
        MyJsonReturn =mymodel_json.PutObjInArray(MyJsonReturn, MyJsonObjectIn);
      }
    }
    return MyJsonReturn;
  }

  /**
   * Compares each entry's string form with string_value; the loop keeps going after a match, and
   * the result is true when any entry matches. A null or empty array gives false.
   */
  public static Boolean StrIsInArray(JSONArray MyJSArr, String string_value) {
    Boolean retour= false;
    int count_value = mymodel_json.LengthJSonArray(MyJSArr);
    if (count_value >0) {
      for (int i = 0; i < count_value; i++) {
        String string_compar = mymodel_json.StrIsInArrayIndex(MyJSArr, i);
        if (string_compar.equals(string_value)) {
          retour=true;
        }
      }
    }
    return retour;
  }

  /**
   * Same as LengthJSonObject except that a null object is also logged as an error before 0 is
   * returned.
   */
  public static int LengthJSonObj(JSONObject myobject) {
    int retour = 0;
    if (myobject != null) {
        retour = myobject.length();
      }else {
        Log.e( TAG, "array null");
    }
    return retour;
  }

  /**
   * A value containing a comma is split into plain strings; otherwise it is unescaped, doubled
   * quotes are collapsed, and the result is parsed as a JSON array.
   */
  public static JSONArray get_value_array(String field_value) {
    JSONArray MyJsonReturn= new JSONArray();
    Boolean contient = mymodel_string.containsIgnoreCase(field_value, ",");
    if (contient) {
      MyJsonReturn = mymodel_json.ExplodeStringJson(field_value, ",");
    }else {
      String cleaner =mymodel_string.unescape (field_value);
      // Turns "" into " so a value stored with CSV-style doubled quotes becomes parseable JSON
      // text.
      cleaner      =mymodel_string.string_replace(cleaner,   "\"\"",      	"\"");
      MyJsonReturn =mymodel_string.StrToJsonArray ( cleaner);
    }

    int count = mymodel_json.LengthJSonArray(MyJsonReturn);
    return MyJsonReturn;
  }

  /**
   * Finds the form field marked title_key "true" for the table named by the "db" entry and returns
   * that field's data object. Returns null when "db" is empty or when no field is marked.
   */
  public static JSONObject find_title_key_obj(Context myContext, JSONObject field_json_value, String user_locale) {
      JSONObject return_obj=null;
      String db_field =mymodel_json.StrIsInObj(field_json_value, "db");
      if (db_field.equals("")) {
        Log.e(TAG, "arrêt de la fonction car db field est null dans : " + field_json_value);
        return null;
      }

      // The form file name is the db value with "_data" removed, so "news_data" loads the form for
      // "news".
      String data_form = mymodel_sqlite.LoadFormFile(mymodel_string.string_replace( db_field,  "_data",  ""), myContext);
      JSONObject myJsonForm = StrToObject(data_form);
      JSONArray children              =mymodel_json.ArrayIsInObj                ( myJsonForm,                     "children");
      int count_children              =mymodel_json.LengthJSonArray             ( children);
      for (Integer index_input= 0; index_input < count_children; index_input++) {
        JSONObject this_node_json  = mymodel_json.ObjIsInArrayIndex             ( children, index_input);
        JSONObject this_data_json  = mymodel_json.ObjIsInObj        ( this_node_json,       "data");

        String title_key= mymodel_json.StrIsInObj(this_data_json, "title_key");
        String name     = mymodel_json.StrIsInObj(this_data_json, "name");
        String traduit  = mymodel_json.StrIsInObj(this_data_json, "traduit");
        Log.v(TAG, "=> " + name + " title_key : " + title_key);
        // The first marked field wins because of the break below; both branches store the same
        // data object, and only the logged name differs.
        if (title_key.equals("true")) {
          Log.v(TAG, "j'ai trouve champ utilisé comme titre pour cette table => " + name);

          if (traduit.equals("true")) {

            name = name + "_" + user_locale;
            Log.v(TAG, "il est traduit il devient donc => " + name);
            return_obj=this_data_json;

          }else {
            Log.v(TAG, "il est pas traduit il devient donc => " + name);
            return_obj=this_data_json;
          }
          break;
        }
      }
    return  return_obj;
  }


  /**
   * Unwraps up to seven levels of "nameValuePairs" nesting and returns the innermost object
   * reached. An object with no such key is returned as is; a null input throws at the first has()
   * call.
   */
  public static JSONObject clean_object2(JSONObject my_json_return) {
    Log.v(TAG, "clean_object2 start");
    if (my_json_return.has("nameValuePairs")) {
      my_json_return= ObjIsInObj(my_json_return, "nameValuePairs");
      Log.v(TAG, "clean1 => " + my_json_return);
      if (my_json_return.has("nameValuePairs")) {
        my_json_return= ObjIsInObj(my_json_return, "nameValuePairs");

        if (my_json_return.has("nameValuePairs")) {
          my_json_return= ObjIsInObj(my_json_return, "nameValuePairs");

          if (my_json_return.has("nameValuePairs")) {
            my_json_return= ObjIsInObj(my_json_return, "nameValuePairs");

            if (my_json_return.has("nameValuePairs")) {
              my_json_return= ObjIsInObj(my_json_return, "nameValuePairs");

              if (my_json_return.has("nameValuePairs")) {
                my_json_return= ObjIsInObj(my_json_return, "nameValuePairs");

                if (my_json_return.has("nameValuePairs")) {
                  my_json_return= ObjIsInObj(my_json_return, "nameValuePairs");
                }
              }
            }
          }
        }
      }else {
        Log.v(TAG, "clean1 a pas nameValuePairs => " + my_json_return);
      }
    }
    return my_json_return;
  }

   /**
    * Returns a new object where every value, nested objects and arrays included, is stored as its
    * string form, and entries whose key is "" are dropped. A null input is returned as null.
    */
   public static JSONObject clean_object(JSONObject field_json_value) {
    if (field_json_value==null) {
      return field_json_value;
    }
    JSONObject result_obj= new JSONObject();
    Iterator<?> keys = field_json_value.keys();
    while( keys.hasNext() ){
      String key = (String)keys.next();
      if ( key.equals("")==false) {
        try {
          Object e = field_json_value.get(key);
          if (key.equals("created_on") && e.equals("")) {
            e=mymodel_date.gen_date();
          }
          // e + "" stringifies any value type: a number 3 becomes "3" and a nested object becomes
          // its JSON text.
          result_obj = mymodel_json.PutStrInObj(result_obj, key,  e+"");
        } catch (JSONException ex) {
        }
      }
    }
    // The timestamps are added only when missing, so a present non-empty "created_on" or any
    // existing "updated_on" is kept unchanged.
    if (result_obj.has("created_on")==false) {
      result_obj = mymodel_json.PutStrInObj(result_obj, "created_on",  mymodel_date.gen_date() +  "");
    }
    if (result_obj.has("updated_on")==false) {
      result_obj = mymodel_json.PutStrInObj(result_obj, "updated_on",  mymodel_date.gen_date() +  "");
    }

    return result_obj;
  }

  /**
   * Parses a dp count from text and converts it to pixels; an unparsable value counts as 0 dp.
   */
  public static int StrToIntToPx(Activity myactivity, String Value) {
    int    IntValue       =mymodel_json.StrToInt               (Value);
    float dp_to_px        =mymodel_gui.dpToPxInt                (myactivity, IntValue);
    return  (int) dp_to_px;
  }

  /**
   * Returns the record key that holds a table's title: the name of the form field marked
   * title_key, with a locale suffix when that field is translated.
   */
  public static String find_title_key_name(Context myContext, String nom_table_table) {
    String user_locale =mymodel_locale.get_lg_user               ( myContext);
    String return_value="";
    // get_tbl_json adds ".json", so table "news" is looked up in "news_form.json". If no field is
    // marked, the name falls back to "title_" + locale, for example "title_fr".
    JSONObject CurrentForm =get_tbl_json                     ( myContext, nom_table_table+"_form", "title_key", "true", "", "");
    if (CurrentForm!=null) {
      return_value  = mymodel_json.StrIsInObj(CurrentForm, "name");
      String traduit  = mymodel_json.StrIsInObj(CurrentForm, "traduit");
      if (traduit.equals("true")) {
        return_value = return_value + "_" + user_locale;
      }
    }else {
      return_value="title_"+user_locale;
    }
    return return_value;
  }

  /**
   * Builds an object holding only the record values for the fields whose ids appear in the form's
   * "select_field" list, keyed by field name; empty values are skipped.
   */
  public static JSONObject CleanObjWidget(Context myContext, JSONObject myObjForm, JSONObject record_value)     {
    Log.i(TAG, "CleanObjWidget start");
    JSONObject myAddValuesJson=new JSONObject();
    String   liste_select_field = mymodel_json.StrIsInObj             (myObjForm,   "select_field");
    String select_field =mymodel_string.unescape                  (liste_select_field);
    JSONArray select_field_arr =mymodel_json.StrToArray               ( select_field);
    Log.v(TAG, "select_field : " + select_field);

    // An empty filter runs get_tbl_liste_json in simple mode with the key name "", so every field
    // node of the table form passes; a null result counts as zero fields.
    JSONArray myWidgetJson = get_tbl_liste_json( myContext, mymodel_json.StrIsInObj(myObjForm, "table_name") + "_form.json",  "",    "",  "",   "");

    int count_select_field = mymodel_json.LengthJSonArray( myWidgetJson);
    for (Integer index_select= 0; index_select < count_select_field; index_select++) {
      JSONObject objZ = mymodel_json.ObjIsInArrayIndex(  myWidgetJson, index_select);
      String  this_help       = mymodel_json.StrIsInObj(objZ, "name");
      String  this_id         = mymodel_json.StrIsInObj(objZ, "id");
      String  this_value_type = mymodel_json.StrIsInObj(objZ, "value_type");
      // Fields are chosen by their id, but values are read from and written to the record under
      // the field's name.
      if (IsInJsonArray( select_field_arr, this_id)) {
        String value_add ="";
        value_add=mymodel_json.StrIsInObj(record_value, this_help);
        Log.d(TAG, "ok je garde : " + this_help + " ("+this_value_type + ") => value_add : "+value_add);
        if (value_add.equals("")==false) {
          if (this_value_type.equals("date")) {
            int lenghtzzz= value_add.length();
            Log.d(TAG, "verifie date longueur : "+lenghtzzz);
            // garde uniquement la partie avant le premier espace
            String[] mykey_val= mymodel_string.explode(value_add, " ");
            value_add= mymodel_string.get_explode(mykey_val, 0);
            Log.d(TAG, "date devient => "+value_add);
          }
          myAddValuesJson= mymodel_json.PutStrInObj(myAddValuesJson, this_help, value_add);
        }
      }
    }
    return  myAddValuesJson;
  }

  /**
   * Converts a layout size in dp to pixels; the special texts map to Android LayoutParams
   * constants and a trailing "%" means a share of the parent width. Returns 0 for a null object, a
   * missing key, an empty value or unreadable text.
   */
  public static int PxIsInObj(Activity myActivity, JSONObject myobject, String key) {
    int retour=0;
    key = key.replace("{{lg}}", mymodel_locale.get_lg());
    if (myobject != null) {
      try {
        if (myobject.has(key)) {
          String myRealvalue=StrIsInObj(myobject, key);
          if (myRealvalue.equals("")) {
            return 0;
          }
          // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT; FILL_PARENT is the older
          // name for -1.
          if (myRealvalue.equals("MATCH_PARENT")) {
            return -1;
          }
          if (myRealvalue.equals("WRAP_CONTENT")) {
            return -2;
          }
          if (myRealvalue.equals("FILL_PARENT")) {
            return -1;
          }
          String value  = myobject.getString(key);
          Boolean contient  = mymodel_string.containsIgnoreCase( value, "%");
          // The parent width comes from the "ParentDip" preference when set, otherwise from this
          // object's "width_parent" entry.
          if (contient) {
           String parent_width  = mymodel_json.StrIsInObj  (myobject, "width_parent");
           int value_pourcent   = mymodel_json.StrToInt      (mymodel_string.StrReplace(value, "%", ""));
            //verifier combien fait le pourcentage sur le width du parent
            String ParentDip    = mymodel_pref.get_my_value_string_preference  (myActivity, "ParentDip");
            int ParentDipInt;
            if (ParentDip.equals("")==false) {
              ParentDipInt =StrToInt(ParentDip);
            }else {
              ParentDipInt =StrToInt(parent_width );
            }

           // With a parent of 360 dp and "50%": 360 / 100.0 * 50 = 180 dp, which is then cast to
           // int and converted to pixels.
           double pourcent_user_in_px = ParentDipInt/100.0 * value_pourcent;

            int ParentDipIntPX=mymodel_gui.dpToPxInt  (myActivity, (int)pourcent_user_in_px);
            float retour2 =ParentDipIntPX;
            retour=(int)retour2;

          }else {
            // getInt accepts numbers and numeric strings; anything else throws JSONException,
            // which is caught below and leaves 0.
            int myPx  =myobject.getInt(key);
            retour    =mymodel_gui.dpToPxInt(myActivity, myPx);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return retour;
  }

  /**
   * Parses the stored text as a float; an empty string, a missing key or a null object give 0.
   */
  public static float FloatIsInObj(JSONObject myobject, String key) {
    float return_value = 0;
    key = key.replace("{{lg}}", mymodel_locale.get_lg());
    if (myobject != null) {
      try {
        if (myobject.has(key)) {
          String value  = myobject.getString(key);
          if (value.equals("")==false) {
            return_value = Float.parseFloat(value);
          }else {
            return_value = 0;
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return return_value;
  }

  public static String PrettyPrintObj(JSONObject injson) {
    String result="";
    try {
      result=injson.toString(2);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Compact JSON text of the object, or "" for null, so callers can always concatenate the result.
   */
  public static String ObjToStr(JSONObject myobject) {
    String return_value="";
    if (myobject != null) {
      return_value = myobject.toString();
    }
    return return_value;
  }

  /**
   * Strips every "[" and "]", splits on delimiter, removes single quotes from each piece and keeps
   * only non-empty pieces as strings in a JSON array.
   */
  public static JSONArray ExplodeStringJson(String MyString, String delimiter) {

    Log.d(TAG, "ExplodeStringJson start");
    JSONArray MyJsonReturn= new JSONArray();
    String string_to_format =mymodel_string.StrReplace(MyString, "[", "");
    string_to_format      =mymodel_string.StrReplace(string_to_format, "]", "");

    if ("".equals(string_to_format)) {
      return MyJsonReturn;
    }
    String[] MyArr=mymodel_string.ExplodeString(string_to_format, delimiter);

    int count_array= MyArr.length;
    Log.d(TAG, "MyArr : "+MyArr);
    Log.d(TAG, "count_array : "+count_array);

    if (count_array ==0) {
      return MyJsonReturn;
    }
    if (count_array >0) {
      for (int counter = 0; counter < count_array; counter++) {
        String tmp =MyArr[counter];
        // Single quotes are removed wherever they appear in a piece, not just at its ends.
        String tmp_string =mymodel_string.StrReplace(tmp,"'", "");

        if ("".equals(tmp_string) == false) {
          MyJsonReturn= mymodel_json.PutStrInArray(MyJsonReturn, tmp_string);
        }
      }
    }
    return MyJsonReturn;
  }

  /**
   * Removes the key in place and returns the same instance; with a null input the exception is
   * caught and null is returned.
   */
  public static JSONObject removeinobj(JSONObject sjson, String key) {
    JSONObject result=sjson;
    try {
      result.remove(key);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Returns true when at least one value appears in both arrays; an empty or null array on either
   * side gives false.
   */
  public static Boolean ArrayMatch(JSONArray  MyJSArr1, JSONArray  MyJSArr2) {
    Boolean return_bool= false;
    int count1= mymodel_json.LengthJSonArray( MyJSArr1);
    int count2= mymodel_json.LengthJSonArray( MyJSArr2);
    if ((count2 ==0) || (count1 ==0)) {
      return  return_bool;
    }
    for (int i = 0; i < count1; i++) {
      String tmp1 =StrIsInArrayIndex(MyJSArr1, i);
      // Double quotes are stripped only from the first array's values, so a quoted first-array
      // value can still match a plain value in the second array.
      tmp1  = mymodel_string.string_replace ( tmp1,  "\"", "");
      for (int j = 0; j < count2; j++) {
        String tmp2 =StrIsInArrayIndex(MyJSArr2, j);
        if (tmp1.equals(tmp2) == true) {
          return_bool=true;
        }
      }
    }
    return return_bool;
  }

  public static String PrettyPrintArr(JSONArray injson) {
    String result="";
    try {
      result=injson.toString(2);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Parses loose "key":"value" pairs separated by ";" after removing every backslash and brace,
   * and stores each pair as strings with their quotes removed.
   */
  static public JSONObject ParseMyObj(String TheString) {
    Log.d(TAG, "ParseMyObj start");
    JSONObject obj_result = new JSONObject();
    String TheStringRaw =mymodel_string.StrReplace(TheString, "\\", "");
    TheStringRaw      =mymodel_string.StrReplace(TheStringRaw, "{", "");
    TheStringRaw      =mymodel_string.StrReplace(TheStringRaw, "}", "");
    String[] MyArr      =mymodel_string.ExplodeString(TheStringRaw, ";");

    int count_array= MyArr.length;
    if (count_array > 0) {
      for (int counter = 0; counter < count_array-1; counter++) {
        String tmp1         =MyArr[counter];
        // A piece is split on the exact text ":" together with its surrounding quotes, so pairs
        // with unquoted values do not split and are only logged.
        String[] tmp2arr    =mymodel_string.ExplodeString(tmp1, "\":\"");
        if (tmp2arr.length > 1) {
          String left         =tmp2arr[0];
          String right        =tmp2arr[1];
          left                =mymodel_string.StrReplace(left, "\"", "");

          right               =mymodel_string.StrReplace(right, "\"", "");
          obj_result          = mymodel_json.PutStrInObj(obj_result, left, right);
        }else {
          Log.d(TAG, "erreur sur : "+tmp1);
        }
      }
    }

    return obj_result;
  }

  /**
   * Like StrIsInObj, but without the "{{lg}}" substitution in the key.
   */
  static public String IsInObj(JSONObject mObjBase, String key_cherche) {
    String final_string = "";
    try {
      if (mObjBase != null) {
        if (mObjBase.has(key_cherche)) {
          return mObjBase.getString(key_cherche);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return final_string;
  }

  /**
   * Reads the value as text and converts it with StrToInt, so missing keys, a null object and
   * non-numeric text all give 0; "{{lg}}" in the key is replaced first.
   */
  static public int IntIsInObj(JSONObject mObjBase, String key) {
    int IntOut =0;
    String string_out = "";
    String monlg =mymodel_locale.get_lg();
    key=key.replace("{{lg}}", monlg);
    try {
      if (mObjBase != null) {
        if (mObjBase.has(key)) {
          try {
            string_out = mObjBase.getString(key);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          IntOut=  StrToInt (string_out);
        }
      }
    } catch (Exception e) {
      // Reached only by errors outside the inner getString try; this re-reads the value just to
      // include it in the log message.
      try {
        string_out = mObjBase.getString(key);
      } catch (JSONException e1) {
        e1.printStackTrace();
      }
      Log.v(TAG, "attention cette valeur est pas convertible en int => "+string_out);
      e.printStackTrace();
    }
    return IntOut;
  }

  /**
   * Same steps as IntIsInObj but with long parsing and no "{{lg}}" substitution; sortJsonArray
   * uses it to get its sort keys.
   */
  static public long LongIsInObj(JSONObject mObjBase, String key) {
    long LongOut =0;
    String string_out = "";
    try {
      if (mObjBase != null) {
        if (mObjBase.has(key)) {
          try {
            string_out = mObjBase.getString(key);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          LongOut=  StrToLong (string_out);
        }
      }
    } catch (Exception e) {
      try {
        string_out = mObjBase.getString(key);
      } catch (JSONException e1) {
        e1.printStackTrace();
      }
      Log.v(TAG, "attention cette valeur est pas convertible en int => "+string_out);
      e.printStackTrace();
    }
    return LongOut;
  }

  /**
   * org.json getBoolean accepts a boolean or the text "true"/"false"; any other value throws, is
   * caught, and gives false, as does a missing key or a null object.
   */
  static public Boolean BooleanIsInObj(JSONObject mObjBase, String key_cherche) {
    Boolean return_obj =false;
    try {
      if (mObjBase != null) {
        if (mObjBase.has(key_cherche)) {
          return mObjBase.getBoolean(key_cherche);
        } else {
          Log.e(TAG, "attention clé existe pas  ! " + key_cherche);
          return return_obj;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return return_obj;
  }

  public static int ColorIsInObj(JSONObject form, String key) {
    String myRGBA= mymodel_json.StrIsInObj(form, key);
    int intS=mymodel_color.StringRGBAToColor(myRGBA);
    return intS;
  }

  /**
   * Keeps the entries whose index lies in the inclusive range debut..fin, so debut 2 and fin 4
   * keep three entries; indices beyond the array end contribute nothing.
   */
  public static JSONArray CutArray(JSONArray mTableau, int debut, int fin) {
    int count = mymodel_json.LengthJSonArray(mTableau);
    JSONArray mTableauCut= new JSONArray();
    for (int i =0; i < count; i++) {
      if (i >= debut && i <= fin) {
        JSONObject objS = ObjIsInArrayIndex(mTableau, i);
        PutObjInArray(mTableauCut, objS);
      }
    }
    return mTableauCut;
  }

  /**
   * True when any entry's string form equals id exactly; a null array gives false.
   */
  public static Boolean test_id_is_in_arrayS(JSONArray mycollection, String id) {
    Boolean return_bool=false;
    int sCount = LengthJSonArray( mycollection);
    for (int i = 0; i < sCount; i++) {
      String current_id = StrIsInArrayIndex(mycollection, i);
      if (current_id.equals(id)) {
        return_bool=true;
      }
    }
    return return_bool;
  }

  /**
   * Main string getter: "{{lg}}" in the key is replaced by the current language, so "title_{{lg}}"
   * reads "title_fr" under French. org.json returns numbers and booleans as their text, and a
   * missing key gives "".
   */
  public static String StrIsInObj(JSONObject field_multi_script_field_arr_i, String key) {
    String     chaine_final= "";
    key = key.replace("{{lg}}", mymodel_locale.get_lg());
    if (field_multi_script_field_arr_i != null) {
      try {
        if (field_multi_script_field_arr_i.has(key)) {
          chaine_final    =  field_multi_script_field_arr_i.getString (key);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return  chaine_final;
  }

  /**
   * Returns the nested object, or a fresh empty object when the input is null, the key is missing
   * or the value is not an object, so callers can chain further reads without null checks.
   */
  static public JSONObject ObjIsInObj(JSONObject field_json_value, String key) {
    JSONObject final_object = new JSONObject();
    if (field_json_value != null) {
      try {
        if (field_json_value.has(key)) {
          final_object = field_json_value.getJSONObject(key);
            return final_object;
        }
      } catch (JSONException e) {

        e.printStackTrace();
      }
    }
    return final_object;
  }

  /**
   * Returns the nested array, or a fresh empty array for a null input, a missing key or a
   * non-array value.
   */
  static public JSONArray ArrayIsInObj(JSONObject field_json_value, String key) {
    JSONArray return_value = new JSONArray();
      if (field_json_value != null) {
        try {
          if (field_json_value.has(key)) {
            return_value = field_json_value.getJSONArray(key);
          }
        } catch (JSONException e) {

          e.printStackTrace();
        }
    }
    return return_value;
  }

   /**
    * Reads the key from the first element of the array only, which in the table files is the root
    * node holding "children". A null array, an empty array or a missing key all give an empty
    * array.
    */
   static public JSONArray ArrayIsInArray(JSONArray field_json_value, String key) {
    JSONArray return_value = new JSONArray();
    if (field_json_value != null) {
      try {
        JSONObject objS = new JSONObject();
        try {
          objS = field_json_value.getJSONObject(0);
        } catch (JSONException e) {
          Log.e(TAG, "MyArr KO ");
          e.printStackTrace();
        }
        if (objS.has(key) == true) {
          try {
             return_value = objS.getJSONArray(key);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }else {
          Log.e(TAG, "MyArr KO a pas children ");
        }

      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    if (return_value == null) {
      Log.e(TAG, "erreur return_value est NULL");
    }
    return return_value;
  }

  /**
   * String at index, or "" when the array is null or the index is out of range.
   */
  static public String StrIsInArrayIndex(JSONArray field_json_value, int index) {
    String return_value = "";
    if (field_json_value != null) {
      try {
       return_value = field_json_value.getString(index);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return return_value;
  }

  /**
   * Returns the object at index, or a fresh empty object when the array is null or empty, the
   * index is out of range, or the entry is not an object.
   */
  static public JSONObject ObjIsInArrayIndex(JSONArray field_json_value, int index) {
    JSONObject return_obj = new JSONObject();
    if (field_json_value != null && LengthJSonArray(field_json_value)>0) {
      try {
        return_obj = field_json_value.getJSONObject(index);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return return_obj;
  }

  /**
   * Returns the record key of the title field for the table named by "db", with the locale suffix
   * when the field is translated; null when "db" is empty and "" when no field is marked.
   */
  static public String find_title_key_value(Context myContext, JSONObject myJsonForm, String user_locale) {
    Log.v( TAG, "find_title_key_value start");
    String db_field  =mymodel_json.StrIsInObj(myJsonForm, "db");
    Log.v( TAG, "DATAformTable db_field : " + db_field);
    String return_value = "";
    if (db_field.equals("")) {
      Log.v(TAG, "arrêt de la fonction car db field est null dans : " + myJsonForm);
      return null;
    }
    String data_form = mymodel_sqlite.LoadFormFile(mymodel_string.string_replace( db_field,  "_data",  ""), myContext);
    JSONObject myJsonForm2 = StrToObject(data_form);
    JSONArray children              =mymodel_json.ArrayIsInObj                ( myJsonForm2,                     "children");
    int count_children              =mymodel_json.LengthJSonArray             ( children);

    for (Integer index_input= 0; index_input < count_children; index_input++) {
      JSONObject this_node_json  = mymodel_json.ObjIsInArrayIndex             ( children, index_input);
      JSONObject this_data_json  = mymodel_json.ObjIsInObj        ( this_node_json,       "data");
      String title_key= mymodel_json.StrIsInObj(this_data_json, "title_key");
      String name     = mymodel_json.StrIsInObj(this_data_json, "name");
      String traduit  = mymodel_json.StrIsInObj(this_data_json, "traduit");
      // There is no break here, so when several fields are marked the last one in form order
      // decides the result.
      if (title_key.equals("true")) {
        if (traduit.equals("true")) {
          name = name + "_" + user_locale;
          return_value=name;
        }else {
          return_value=name;
        }
      }
    }
    return  return_value;
  }

  /**
   * True when any entry's string form equals the value; the loop checks every entry even after a
   * match.
   */
  static public Boolean IsInJsonArray(JSONArray myArray, String stringvalue_cherchertotal) {
    Boolean resultat = false;
    for (int i = 0; i < myArray.length(); i++) {
      try {
        String current_string_from_Array = (myArray.getString(i));
          if (current_string_from_Array.equals(stringvalue_cherchertotal)) {
            resultat = true;
          }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return resultat;
  }

   /**
    * Returns the index of the last matching entry as text, so searching "a" in ["a","b","a"] gives
    * "2"; no match gives "".
    */
   static public String IsInJsonArrayIndex(JSONArray myArray, String stringvalue_cherchertotal) {
    String position = "";
    for (int i = 0; i < myArray.length(); i++) {
      try {
        String current_string_from_Array = (myArray.getString(i));
        if (current_string_from_Array.equals(stringvalue_cherchertotal)) {
          position=""+i;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return position;
  }

  /**
   * True when any object entry has field_src equal to the value; entries that are not objects
   * throw, are caught and are skipped.
   */
  static public Boolean IsInJsonArrayKey(JSONArray myArray, String stringvalue_cherchertotal, String field_src) {
    Log.v(TAG, "IsInJsonArrayKey start");
    Boolean resultat = false;
    for (int i = 0; i < myArray.length(); i++) {
      try {
        JSONObject form = myArray.getJSONObject(i);
        String keythis = mymodel_json.StrIsInObj(form, field_src);
        if (keythis.equals(stringvalue_cherchertotal)) {
          resultat = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return resultat;
  }

  /**
   * Returns the "data" object of the first node whose data.name equals form_name, or an empty
   * object when none matches.
   */
  public static JSONObject ObjInJsonArrayData(JSONArray DataFormTable, String form_name) {
    int zcount = mymodel_json.LengthJSonArray (DataFormTable);
    JSONObject form_obj = new JSONObject();
    JSONObject form = new JSONObject();
    Boolean trouve = false;
    for (int i_jj = 0; i_jj < zcount; i_jj++) {
      form = mymodel_json.ObjIsInArrayIndex(DataFormTable, i_jj);
      Log.d(TAG, "FormTest : "+form);
      JSONObject pouet=mymodel_json.ObjIsInObj(form, "data");
      String   form_name_data = mymodel_json.StrIsInObj(pouet, "name");
      Log.d(TAG, "form_name : "+form_name_data);
      if (form_name_data.equals(form_name) == true) {
        Log.d(TAG, " trouve form_name : " + form_name_data + " a position : " + i_jj);
        form_obj=mymodel_json.ObjIsInObj(form, "data");
        trouve = true;
        break;
      }
    }
    if (trouve) {
    return form_obj;
    } else {
      return form_obj;
    }
  }

   /**
    * Splits on ";" with String.split, which keeps inner empty pieces and drops trailing ones:
    * "a;;b;" gives ["a","","b"].
    */
   static public JSONArray StringCommaToArray(Context myContext, String token) {
    Log.v( TAG, "StringCommaToArray START");
    JSONArray final_array =new JSONArray();
    String[] String_separated  = token.split(";");
    int count_separated = String_separated.length;
    Log.v(TAG, "count_separated : "+count_separated);
    if (count_separated >0){
      for (int i7 = 0; i7 < count_separated; i7++) {
        String string_value= String_separated[i7];
        Log.v(TAG, "string_value : "+string_value);
          final_array =PutStrInArray(final_array, string_value);
      }
    }
    Log.v( TAG, "return myJsonArray : " + final_array);
    return final_array;
  }

  /**
   * liste de la table sans filtre !
   */

  static public JSONArray get_tbl_liste_json2(Context myContext, String nom_table_table, String	field_source, String mon_pn_value, String	field_dest, String	appel_au_clic) {
    // Returns every child node's data object with the node's attr id copied in as "id"; the table
    // name gets ".json" appended, and the other parameters are not read.
    Log.v(TAG, "get_tbl_liste_json");
    JSONArray resultat_total = new JSONArray();
    String file = mymodel_file.LoadFile(myContext, nom_table_table + ".json");
    JSONArray driverfull=null;
    try {
      driverfull = new JSONArray(file);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    JSONArray submenu = ArrayIsInArray(driverfull, "children");
    JSONArray tmp_value_array = new JSONArray();
    int count_submenu = submenu.length();
    for (int n = 0; n < count_submenu; n++) {
      JSONObject current_node_json = ObjIsInArrayIndex(submenu, n);
      JSONObject mydata = ObjIsInObj(current_node_json, "data");
      JSONObject myattr = ObjIsInObj(current_node_json, "attr");
      String id = StrIsInObj(myattr, "id");
      // The data object is pushed before "id" is added; JSONArray stores the reference, so the id
      // still appears in the returned entry.
      tmp_value_array.put(mydata);
      try {
        mydata.put("id", id);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    resultat_total = tmp_value_array;
    return resultat_total;
  }

  /**
   * Same steps as get_tbl_liste_json2: each child's data object is returned with its attr id
   * added.
   */
  static public JSONArray get_tbl_liste_json_byid(Context myContext, String nom_table_table, String	field_source, String liste_in, String	field_dest, String	appel_au_clic) {
    Log.v(TAG, "get_tbl_liste_json");
    JSONArray resultat_total = new JSONArray();
    String file = mymodel_file.LoadFile(myContext, nom_table_table + ".json");
    JSONArray driverfull=null;
    try {
      driverfull = new JSONArray(file);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    JSONArray submenu = ArrayIsInArray(driverfull, "children");
    JSONArray tmp_value_array = new JSONArray();
    int count_submenu = submenu.length();
    for (int n = 0; n < count_submenu; n++) {
      JSONObject current_node_json = ObjIsInArrayIndex(submenu, n);
      JSONObject mydata = ObjIsInObj(current_node_json, "data");
      JSONObject myattr = ObjIsInObj(current_node_json, "attr");
      String id = StrIsInObj(myattr, "id");
      tmp_value_array.put(mydata);
      try {
        mydata.put("id", id);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    resultat_total = tmp_value_array;
    return resultat_total;
  }
  /**
   * Reprend les noeuds dont la valeur de field_source est dans la preference table_list
   */
  static public JSONArray get_tbl_liste_in_json(Context myContext, String nom_table_table, String	field_source, String liste_in, String	field_dest, String	appel_au_clic) {
    Log.v(TAG, "get_tbl_liste_in_json");
    // The allowed values come from the "table_list" preference parsed as a JSON array; a missing
    // or invalid preference gives an empty array, so no node matches.
    JSONArray liste_in_array = StringToArray(mymodel_pref.get_my_value_string_preference(myContext, "table_list"));
    String file = mymodel_file.LoadFile(myContext, nom_table_table);
    JSONArray driverfull=null;
    try {
      driverfull = new JSONArray(file);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    JSONArray dataArray_children=ArrayIsInArray(driverfull, "children");
    if (driverfull!=null) {
      Log.v(TAG, "dataArray_children " + dataArray_children);
    }
    JSONArray tmp_value_array = new JSONArray();
    int count =dataArray_children.length();
    for (int zz = 0; zz < count; zz++) {
      JSONObject object = ObjIsInArrayIndex(dataArray_children, zz);
      JSONObject myattr = ObjIsInObj(object, "attr");
      JSONObject mydata = ObjIsInObj(object, "data");
      JSONObject driver = ObjIsInObj(object, "tpl");

      // The match value is read from data first and from attr only when data has none or it is
      // empty.
      String id      = StrIsInObj(mydata,field_source);
      if (id.equals("")) {
        id      = StrIsInObj(myattr,field_source);
      }

      Boolean trouve = IsInJsonArray(liste_in_array, id);
      if (trouve) {
        if (driver != null) {
          // The node's "tpl" entry is replaced by its sub-template named by data "t"; an unknown
          // name gives an empty object.
          JSONObject my_prepared = ObjIsInObj(driver, StrIsInObj(mydata, "t"));
          if (my_prepared != null) {
            try {
              object.put("tpl", my_prepared);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
        tmp_value_array.put(object);
      }
    }
    JSONArray resultat_total = tmp_value_array;
    return resultat_total;
  }

  /**
   * Collects nodes where field_source equals liste_in: an attr match adds the data object with tpl
   * and children attached, and a data match adds the whole node with its tpl replaced.
   */
  static public JSONArray get_tbl_liste_json_full(Context myContext, String nom_table_table, String  field_source, String liste_in, String  field_dest, String  appel_au_clic) {
   Log.v(TAG, "get_tbl_liste_json_full start");
    String file = mymodel_file.LoadFile(myContext, nom_table_table);
    JSONArray driverfull=null;
    try {
      driverfull = new JSONArray(file);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    JSONArray dataArray_children=ArrayIsInArray(driverfull, "children");
    JSONArray tmp_value_array = new JSONArray();
    int count =dataArray_children.length();
    for (int zz = 0; zz < count; zz++) {
      JSONObject object = ObjIsInArrayIndex(dataArray_children, zz);
      JSONObject myattr = ObjIsInObj(object, "attr");
      JSONObject mydata = ObjIsInObj(object, "data");

      JSONArray children_in_children = ArrayIsInObj(object,"children");
      JSONObject driver = ObjIsInObj(object, "tpl");
      String core_field_tipo_key = StrIsInObj(mydata,field_source);
      String core_field_tipo_value = StrIsInObj(myattr,field_source);
      // The two tests are independent, so a node matching in both attr and data is added twice,
      // first its data object and then the node.
      if (core_field_tipo_value.equals(liste_in) == true) {
        if (driver != null) {
          JSONObject my_prepared = ObjIsInObj(driver, StrIsInObj(mydata, "t"));
          if (my_prepared != null) {
            try {
              mydata.put("tpl", my_prepared);
            } catch (JSONException e) {
              e.printStackTrace();
            }

            try {
              mydata.put("children", children_in_children);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

        }
        tmp_value_array.put(mydata);
      }

      // Both blocks change the same parsed node: "tpl" is written into the data object above and
      // into the node here.
      if (core_field_tipo_key.equals(liste_in) == true) {
        if (driver != null) {
          JSONObject my_prepared = ObjIsInObj(driver, StrIsInObj(mydata, "t"));
          if (my_prepared != null) {
            try {
              object.put("tpl", my_prepared);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
        tmp_value_array.put(object);
      }
    }
    JSONArray resultat_total = tmp_value_array;
    return resultat_total;
  }

  /**
   * Returns the data objects of child nodes whose attr value for key_name matches the filter, each
   * with tpl, children and id attached; returns null when the file is empty or not a JSON array.
   */
  static public JSONArray get_tbl_liste_json(Context myContext, String nom_table_table, String	key_name, String filter_key_value, String	field_dest, String	appel_au_clic) {
    Log.v(TAG, "get_tbl_liste_json");
    Log.v( TAG, "filter_key_value  => "+filter_key_value);

    JSONArray select_field_arr=null;
    int  length_array_select_field_arr=0;
    // An empty filter stays in simple mode and is compared as ""; a non-empty one goes through
    // StrToArraySpec, so a filter like ["3","7"] gives two accepted values.
    if (filter_key_value.equals("")==false) {
      select_field_arr =StrToArraySpec                ( filter_key_value);
      length_array_select_field_arr=mymodel_json.LengthJSonArray      ( select_field_arr);
    }
    Log.v(TAG, "length_array_select_field_arr "+length_array_select_field_arr);
    String mode_key_name="simple";
    if (length_array_select_field_arr>0) {mode_key_name="multi";}
    Log.v(TAG, "mode_key_name est  "+mode_key_name);

    String file = mymodel_file.LoadFile(myContext, nom_table_table);
    // The file name is used exactly as given, with no ".json" added.
    if (file.equals("")) {
      Log.v(TAG, "arrêt fonction get_tbl_liste_json");
      return null;
    }
    JSONArray driverfull=null;
    try {
      driverfull = new JSONArray(file);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    JSONArray dataArray_children=ArrayIsInArray(driverfull, "children");
    if (driverfull!=null) {
      JSONArray tmp_value_array = new JSONArray();
      int count =dataArray_children.length();
      for (int zz = 0; zz < count; zz++) {
        JSONObject object = ObjIsInArrayIndex(dataArray_children, zz);
        JSONObject myattr = ObjIsInObj(object, "attr");
        JSONObject mydata = ObjIsInObj(object, "data");
        JSONArray children_in_children = ArrayIsInObj(object,"children");
        JSONObject driver = ObjIsInObj(object, "tpl");
        // Only attr is searched; a node without the key reads as "", which matches an empty filter
        // in simple mode.
        String key_val= mymodel_json.StrIsInObj(myattr, key_name);
        Boolean found_in_filter_key_value      =false;
        if (mode_key_name.equals("simple")) {
          if (key_val.equals(filter_key_value)) {
            found_in_filter_key_value=true;
          }
        }
        // In multi mode a node passes when its value equals any filter entry; a filter "3,7"
        // accepts values 3 and 7.
        if (mode_key_name.equals("multi")) {
          for (int io = 0; io < length_array_select_field_arr; io++) {
            try {
              try {
                if (select_field_arr.get(io).toString().equals(key_val)) {
                  found_in_filter_key_value=true;
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
          } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        // The tpl and children entries are written only when the node has a tpl object, while the
        // id is added for every kept node.
        if (found_in_filter_key_value) {
          String myid = StrIsInObj(myattr,"id");
          if (driver != null) {
            JSONObject my_prepared = ObjIsInObj(driver, StrIsInObj(mydata, "t"));
            if (my_prepared != null) {
              try {
                mydata.put("tpl", my_prepared);
              } catch (JSONException e) {
                e.printStackTrace();
              }
              try {
                mydata.put("children", children_in_children);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
          // This overwrites any "id" the data object already had with the node's attr id, even
          // when that is "".
          PutStrInObj(mydata, "id", myid);
          tmp_value_array.put(mydata);
        }

      }
      JSONArray resultat_total = tmp_value_array;
      return resultat_total;
    }else {
      Log.v(TAG, "arrêt fonction");
    }
    return null;
  }

  /**
   * Returns the data object of the first child node whose field_source equals field_source_value,
   * with its tpl and id attached; null when the file is missing, empty or has no match.
   */
  static public JSONObject get_tbl_json(Context myContext, String table_name_table, String field_source, String field_source_value, String	field_dest, String	appel_au_clic) {
    // Normalizes to one ".json" suffix: "news_form" and "news_form.json" both load
    // "news_form.json".
    String   table_name_table_suyffix = table_name_table.replace(".json", "");
    table_name_table_suyffix=table_name_table_suyffix+".json";
    String tholdingdata = mymodel_file.LoadFile(myContext, table_name_table_suyffix);
    if (tholdingdata == null) {
      Log.e(TAG, "data_json est NULL pour " +table_name_table_suyffix+" ! ");
      return null;
    }
    if (tholdingdata.equals("") == false) {
      JSONArray dataArray = null;
      try {
        dataArray = new JSONArray(tholdingdata);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      JSONArray dataArray_children=ArrayIsInArray(dataArray, "children");
      if (dataArray==null) {
        Log.e(TAG, "dataArray_children  KO ");
      }
      int count = dataArray_children.length();
      JSONArray tmp_value_array = new JSONArray();
      for (int zz = 0; zz < count; zz++) {
        JSONObject object = ObjIsInArrayIndex(dataArray_children, zz);
        JSONObject myattr = ObjIsInObj(object, "attr");
        JSONObject mydata = ObjIsInObj(object, "data");
        JSONObject driver = ObjIsInObj(object, "tpl");
        String myid = StrIsInObj(myattr,"id");

        String key_val ="";
        // The key "id" is read from attr, and every other key from data.
        if (field_source.equals("id") == true) {
          key_val = StrIsInObj(myattr,field_source);
        }else{
          key_val = StrIsInObj(mydata,field_source);
        }
        if (key_val.equals(field_source_value) == true) {
          if (driver != null) {
            JSONObject    my_prepared = ObjIsInObj(driver, StrIsInObj(mydata, "t"));
            if (my_prepared != null) {
              // This overload takes (base, value, key), the reverse order of the (base, key,
              // value) overload, so the arguments must match the chosen signature.
              mydata=PutObjInObj(mydata, my_prepared, "tpl");
            }
          }
          if (myid.equals("")==false) {
            PutStrInObj(mydata, "id", myid);
          }
          return mydata;
        }
      }
    }else {
      Log.e(TAG, "data_json est vide pour " +table_name_table_suyffix+" ! ");
    }
    return null;
  }

  /**
   * Same match rules as get_tbl_json, but returns the whole node (attr, data, children) with its
   * tpl replaced by the sub-template chosen by data "t".
   */
  static public JSONObject get_tbl_json_full(Context myContext, String table_name_table, String field_source, String field_source_value, String	field_dest, String	appel_au_clic) {
    Log.v(TAG, "get_tbl_json_full");
    String   table_name_table_suyffix = table_name_table.replace(".json", "");
    table_name_table_suyffix=table_name_table_suyffix+".json";

    String tholdingdata = mymodel_file.LoadFile(myContext, table_name_table_suyffix);
    if (tholdingdata == null) {
      Log.e(TAG, "data_driver est NULL pour " +table_name_table_suyffix+" ! ");
      return null;
    }
    if (tholdingdata.equals("") == false) {
      JSONArray dataArray = null;
      try {
        dataArray = new JSONArray(tholdingdata);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      JSONArray dataArray_children=ArrayIsInArray(dataArray, "children");
      if (dataArray==null) {
        Log.e(TAG, "dataArray_children  KO ");
      }
      JSONArray tmp_value_array = new JSONArray();
      int count = dataArray_children.length();

      for (int zz = 0; zz < count; zz++) {
        JSONObject object = ObjIsInArrayIndex(dataArray_children, zz);
        JSONObject myattr = ObjIsInObj(object, "attr");
        JSONObject mydata = ObjIsInObj(object, "data");
        JSONObject driver = ObjIsInObj(object, "tpl");

        String key_val ="";
        if (field_source.equals("id") == true) {
          key_val = StrIsInObj(myattr,field_source);
        }else{
          key_val = StrIsInObj(mydata,field_source);
        }
        if (key_val.equals(field_source_value) == true) {
          if (driver != null) {
            JSONObject    my_prepared = ObjIsInObj(driver, StrIsInObj(mydata, "t"));
            if (my_prepared != null) {
              try {
                object.put("tpl", my_prepared);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
          return object;
        }
      }
    }else {
      Log.e(TAG, "dataArray est vide pour " +table_name_table_suyffix+" ! ");
    }
    return null;
  }

  /**
   * Returns only the sub-template named by data "t" from the first child whose data field matches;
   * the file name is used as given and null means no match.
   */
  static public JSONObject get_tbl_json_tpl(Context myContext, String table_name_table, String field_source, String field_source_value, String	field_dest, String	appel_au_clic) {
    Log.v( TAG, "get_tbl_json start");

    String tholdingdata = mymodel_file.LoadFile(myContext, table_name_table);
    JSONArray dataArray=null;
    try {
      dataArray = new JSONArray(tholdingdata);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    JSONArray dataArray_children= ArrayIsInArray(dataArray, "children");
    if (dataArray==null) {
      Log.e(TAG, "dataArray_children  KO ");
    }
    JSONArray tmp_value_array=new JSONArray();
    int            count  = dataArray_children.length();
    for (int zz = 0; zz < count; zz++) {
        JSONObject object = ObjIsInArrayIndex(dataArray_children, zz);
        JSONObject mydata = ObjIsInObj(object, "data");
        JSONObject driver = ObjIsInObj(object, "tpl");
        String key_val  = StrIsInObj(mydata,field_source);
        if (key_val.equals(field_source_value) == true) {
          if (driver != null) {
            JSONObject    my_prepared = ObjIsInObj(driver, StrIsInObj(mydata, "t"));
            if (my_prepared != null) {
              return my_prepared;
            }
          }
        }
      }
    return null;
  }

  /**
   * Returns the data object of the first child whose data field matches, with "id" copied from the
   * node's own top-level "id" rather than from attr.
   */
  static public JSONObject get_tbl_json_form(Context myContext, String current_file_page, String field_source, String field_source_value, String	field_dest, String	appel_au_clic) {
    Log.v( TAG, "get_tbl_json start");
    String tholdingdata = mymodel_file.LoadFile(myContext, current_file_page);
    JSONArray dataArray=null;
    try {
      dataArray = new JSONArray(tholdingdata);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    JSONArray dataArray_children= mymodel_json.ArrayIsInArray(dataArray, "children");
    if (dataArray==null) {
      Log.e(TAG, "dataArray_children  KO ");
    }
    JSONArray tmp_value_array=new JSONArray();
    int count_driver =dataArray_children.length();
    Log.v(TAG, "count_driver : "+count_driver);
    for (int zz = 0; zz < count_driver; zz++) {
      JSONObject object_data          = mymodel_json.ObjIsInArrayIndex(dataArray_children, zz);
      JSONObject   object_data_data = mymodel_json.ObjIsInObj(object_data,  "data");
      JSONObject   object_data_tpl  = mymodel_json.ObjIsInObj(object_data,  "tpl");
      String         key_val  = mymodel_json.StrIsInObj(object_data_data,field_source);
      if (key_val.equals(field_source_value) == true) {
        if (object_data_tpl != null) {
            PutStrInObj(object_data_data, "id", mymodel_json.StrIsInObj(object_data,  "id"));
                    return object_data_data;
        }
      }
    }
    return null;
  }
  /**
   * cherche dans l'arborescence du json le noeud dont attr.id vaut contextManager
   */
  static public JSONObject FindRecursiveJSON(Context myContext, JSONObject submenu, JSONObject current_node_json, String contextManager, Boolean reset_time) {
    // Depth-first search through the "children" arrays for the node whose attr id equals
    // contextManager; a node without children ends that branch by returning current_node_json.
    if (submenu.has("children") == false) {
      return  current_node_json;
    }
    JSONArray side_bar_arr = null;
    try {
      side_bar_arr = submenu.getJSONArray("children");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    int count = mymodel_json.LengthJSonArray(side_bar_arr);
    for (Integer x2 = 0; x2 < count; x2++) {
      JSONObject side_bar_arr_child = mymodel_json.ObjIsInArrayIndex(side_bar_arr, x2);
      JSONObject attr = mymodel_json.ObjIsInObj(side_bar_arr_child, "attr");
      String attr_id = mymodel_json.StrIsInObj(attr, "id");

      // A direct child that matches is stored in MainApp.result_recursive_json and returned to
      // this level's caller.
      if (attr_id.equals(contextManager)) {
        MainApp.result_recursive_json=    side_bar_arr_child;
        return side_bar_arr_child;
      }
      // The value from the recursive call is not used, so a match found deeper is reported only
      // through MainApp.result_recursive_json, and later matches overwrite it.
      FindRecursiveJSON(myContext, side_bar_arr_child, current_node_json, contextManager, reset_time);
    }
    return current_node_json;
  }

  /**
   * Parses a JSON array of objects into a list of string maps, one per element; entries that are
   * not objects become empty maps, and invalid JSON gives an empty list.
   */
  static public ArrayList<Map<String, String>> JsonToListHashMap(String mystring_json) {
    JSONArray MyJArr = StringToArray(mystring_json);
    int count =MyJArr.length();
    ArrayList<Map<String, String>> MyArrReturn = new ArrayList<Map<String, String>>();
    for (int x9 = 0; x9 < count ; x9++) {
      Map<String, String> MyMap = new HashMap<String, String>();
      JSONObject MyObj= ObjIsInArrayIndex (MyJArr, x9);
      Iterator<String> keys = MyObj.keys();
      while(keys.hasNext() ) {
        String key = keys.next().toString();
        MyMap.put(key, StrIsInObj (MyObj, key));
      }
      MyArrReturn.add(MyMap);
    }
    return MyArrReturn;
  }

  /**
   * Returns an empty array, never null, for null, empty or unparsable text.
   */
  static public JSONArray StringToArray(String JsonString) {
    JSONArray MyJArr = new JSONArray();
    if (JsonString != null) {
      if (JsonString.equals("") == false) {
        try {
          MyJArr = new JSONArray(JsonString);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        Log.d(TAG, "JsonString est vide ");
      }
    } else {
      Log.e(TAG, "JsonString est null");
    }
    return MyJArr;
  }

  /**
   * Returns 0 for null, empty or non-numeric text, including values beyond the long range.
   */
  public static long StrToLong(String tmp) {
    long res = 0;
    if (tmp == null) {
      tmp = "";
    }
    if (tmp.equals("") == false) {
      try {
        res = Long.parseLong(tmp);
      } catch (NumberFormatException e) {
        Log.e(TAG, "StrToLong error " + tmp + " : " + e.toString());
        e.printStackTrace();
      }
    }
    return res;
  }

  /**
   * Returns 0 for null, empty or non-numeric text; "3000000000" overflows int and also gives 0.
   */
  public static int StrToInt(String tmp) {
    int res = 0;
    if (tmp == null) {
      tmp = "";
    }
    if (tmp.equals("") == false) {
      try {
        res = Integer.parseInt(tmp);
      } catch (NumberFormatException e) {
        Log.e(TAG, "StrToInt error " + tmp + " : " + e.toString());
        e.printStackTrace();
        Log.e(TAG, "essaie 2");
          try {
            res = Integer.valueOf(tmp);
          } catch (NumberFormatException e3) {
            e3.printStackTrace();
          }
      }
    }
    return res;
  }

  /**
   * Empty or unparsable text gives an empty array.
   */
  static public JSONArray StrToArray(String JsonString) {
    JSONArray MyJArr = new JSONArray();
    if (JsonString.equals("") == false) {
      if (JsonString != null) {
        try {
          MyJArr = new JSONArray(JsonString);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        Log.e(TAG, "JsonString est null");
      }
    }
    return MyJArr;
  }

  /**
   * Splits on commas and strips brackets and double quotes from each piece without trimming:
   * "[\"a\", \"b\"]" gives "a" and " b" with its leading space.
   */
  public static JSONArray StrToArraySpec(String select_field_local_arr) {
    JSONArray MyJsonArray = new JSONArray();
    String[] local_array = select_field_local_arr.split(",");
    Log.v(TAG," StrToArraySpec "+select_field_local_arr);
    for(String string_value : local_array) {
      String my_chaine=string_value
              .replace("[", "")
              .replace("]", "").replace("\"", "");
      try {
        MyJsonArray.put(my_chaine);
      }catch(Exception e) {
        e.printStackTrace();
      }
    }
    return MyJsonArray;
  }

  /**
   * Returns an empty object for "" or for text that does not parse as a JSON object.
   */
  static public JSONObject StrToObject(String JsonString) {
    JSONObject MyJObj = new JSONObject();
    if (JsonString.equals("")) {
      Log.v(TAG, "StrToObject attention string vide");
      return MyJObj;
    }
    if (JsonString != null) {
      try {
        MyJObj = new JSONObject(JsonString);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      Log.e(TAG, "JsonString est null");
    }
    return MyJObj;
  }

  /**
   * True only when the text parses as a JSON object; array text such as "[1]" gives false.
   */
  static public Boolean StrIsJson(String JsonString) {
    Boolean model_json = false;
    JSONObject MyJObj = new JSONObject();
    if (JsonString != null) {
      try {
        MyJObj = new JSONObject(JsonString);
        model_json= true;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      Log.e(TAG, "JsonString est null");
    }
    return model_json;
  }

  /**
   * Copies each entry with org.json put; a null map gives an empty object.
   */
  public static JSONObject MapToJsonObject(Map<String, String> map) {
    JSONObject MyJObject = new JSONObject();
    if (map != null) {
      for (Map.Entry<String, String> entry : map.entrySet()) {
          String key = entry.getKey();
          String value = entry.getValue();
        try {
          MyJObject.put(key, value);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    return MyJObject;
  }

  /**
   * Null-tolerant length that the loops across this class rely on: a null array counts as 0
   * elements.
   */
  public static int LengthJSonArray(JSONArray myarray) {
    int retour = 0;
    if (myarray != null) {
        retour = myarray.length();
    }
    return retour;
  }

  public static int LengthJSonObject(JSONObject obj) {
    if (obj != null) {
      return obj.length();
    }
    return 0;
  }

  /**
   * True only for a non-null object that has the key, even when its value is an empty string.
   */
  public static Boolean TestKeyIsInObj(JSONObject field_json_value, String key) {
    Boolean return_value = false;
      if (field_json_value != null) {
        if (field_json_value.has(key)) {
          return_value = true;
        }
    }
    return return_value;
  }

  /**
   * Sets key to objS in place and returns the same object for chaining; a null target is returned
   * as null.
   */
  static public  JSONObject PutObjInObj(JSONObject field_json_value, String key, JSONObject objS) {
    if (field_json_value != null) {
      try {
        field_json_value.put(key, objS);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return field_json_value;
  }

  static public  JSONObject PutBoolInObj(JSONObject field_json_value, String key, Boolean objS) {
    if (field_json_value != null) {
      try {
        field_json_value.put(key, objS);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return field_json_value;
  }

  /**
   * Used everywhere a value is stored; returns its target so that x = PutStrInObj(x, ...) keeps
   * working, and does nothing for a null target.
   */
  static public  JSONObject PutStrInObj(JSONObject field_json_value, String key, String objS) {
    if (field_json_value != null) {
      try {
        field_json_value.put(key, objS);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return field_json_value;
  }

  public static JSONObject PutArrayInObj(JSONObject field_json_value, String key, JSONArray objS) {
    if (field_json_value != null) {
      try {
        field_json_value.put(key, objS);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return field_json_value;
  }

  public static JSONObject PutIntInObj(JSONObject field_json_value, String key, int objS) {
    if (field_json_value != null) {
      try {
        field_json_value.put(key, objS);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return field_json_value;
  }

  public static JSONArray PutIntInArray(JSONArray field_json_array, int objS) {
    field_json_array.put(objS);
    return field_json_array;
  }

  public static JSONObject PutLongInObj(JSONObject field_json_value, String key, Long objS) {
    try {
        field_json_value.put(key, objS);
    } catch (JSONException e) {
        e.printStackTrace();
    }
    return field_json_value;
  }

  public static JSONArray PutStrInArray(JSONArray field_json_array, String objS) {
   field_json_array.put(objS);
   return field_json_array;
  }

  /**
   * A null value is skipped, so an existing entry under key is kept rather than removed.
   */
  public static JSONObject PutStrKeyInArray(JSONObject field_json_obj, String key, String value) {
    if (value != null) {
      try {
        field_json_obj.put(key, value);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return field_json_obj;
  }

  public static JSONObject PutIntKeyInArray(JSONObject field_json_obj, String key, int value) {
    try {
        field_json_obj.put(key, value);
      } catch (Exception e) {
        e.printStackTrace();
      }
    return field_json_obj;
  }

  public static JSONObject PutArrayInArray(JSONObject field_json_obj, String key, JSONArray value) {
    if (value != null) {
      try {
        field_json_obj.put(key, value);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return field_json_obj;
  }

  /**
   * Returns null for a null array; a null object is not added and the array is returned unchanged.
   */
  static public JSONArray PutObjInArray(JSONArray myallArray, JSONObject my_json_return) {
    if (myallArray == null) {
      Log.e(TAG, "ne peux ajouter dans un jsonarray null");
      return null;
    }
    if (my_json_return != null) {
      myallArray.put(my_json_return);
    }
    return myallArray;
  }

  /**
   * Puts newObjFromArray under key_name_to_add_obj; a null base returns null.
   */
  static public JSONObject PutObjInObj(JSONObject mObjBase, JSONObject newObjFromArray, String key_name_to_add_obj) {
    if (mObjBase == null) {
      Log.e(TAG, "ne peux ajouter dans un mObjBase null");
      return null;
    }
    if (mObjBase != null) {
      try {
        mObjBase.put(key_name_to_add_obj, newObjFromArray);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return mObjBase;
  }

  static public String GetStrInArray(JSONArray field_json_value, int index) {
    String return_value = "";
    if (field_json_value != null) {
      try {
        return_value = field_json_value.getString(index);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return return_value;
  }

  /**
   * Indented text of the array, or "" for null; JsonObg is not read.
   */
  static public String ArrayToStrLog(String JsonObg, JSONArray MyJsonObj) {
    String string_json = "";
    try {
      if (MyJsonObj != null) {
        string_json = MyJsonObj.toString(2);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return string_json;
  }

  static public String ArrayToStr(JSONArray MyJsonObj) {
    String string_json = "";
    if (MyJsonObj != null) {
      Log.v(TAG, "Array to string");
      string_json = MyJsonObj.toString();
    }
    return string_json;
  }

  /**
   * Writes text longer than 4000 characters in 4000-character chunks through recursion: 9000
   * characters become three lines of 4000, 4000 and 1000.
   */
  public static void largeLog(String tag, String content) {
    if (content.length() > 4000) {
      Log.d(tag, content.substring(0, 4000));
      largeLog(tag, content.substring(4000));
    } else {
      Log.d(tag, content);
    }
  }

  /**
   * Concatenates one "<li>key : value</li>" per entry, so {"a":1} gives "<li>a : 1</li>"; no
   * enclosing list tag is added.
   */
  public static String jsonObj_to_html(JSONObject mymodel_list_of_field) {
    String return_value = "";
    try {
      Iterator<?> keys = mymodel_list_of_field.keys();
      while (keys.hasNext()) {
        String key = (String) keys.next();
        Object value = mymodel_list_of_field.get(key);
        return_value = return_value + "<li>" + key + " : " + value + "</li>";
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return return_value;
  }

  /**
   * Counts keys by iterating them, giving the same number as length() on a non-null object.
   */
  public static int count_key(JSONObject mymodel_list_of_field) {
    int count_key = 0;
    try {
      Iterator<?> keys = mymodel_list_of_field.keys();
      while (keys.hasNext()) {
        String key = (String) keys.next();
        Object value = mymodel_list_of_field.get(key);
          count_key++;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return count_key;
  }

  /**
   * Returns a new array sorted with the given comparator, which must accept the raw element types
   * held by the array; the input is not modified.
   */
  public static JSONArray sort(JSONArray array, Comparator comparator) {
    List list = new ArrayList(array.length());
    for (int i = 0; i < array.length(); i++) {
      list.add(array.opt(i));
    }
    Collections.sort(list, comparator);
    JSONArray result = new JSONArray();
    for (Object o : list) {
      result.put(o);
    }
    return result;
  }

  /**
   * Splits form-style text on "&" and then "="; "a=1&b=&c" gives a:"1", b:"", c:"", and text after
   * a second "=" is dropped. No URL decoding is done.
   */
  public static JSONObject body_to_json(String body) {
    JSONObject returnObj = new JSONObject();
    if (body == null) {
      body = "";
    }
    if (body.equals("") == false) {
      String[] AllvarArray = body.split("&");
      for (String MyVarVal : AllvarArray) {
        // String.split drops trailing empty pieces, so "b=" yields only ["b"] and takes the count
        // <= 1 path.
        String[] VarVal = MyVarVal.split("=");
        int count = VarVal.length;
        String this_value = "";
        if (count > 1) {
          this_value = VarVal[1];
        }
        returnObj = mymodel_json.PutStrInObj(returnObj, VarVal[0], this_value);
      }
    }
    return returnObj;
  }

  /**
   * retourne true si une difference est observee entre les deux json
   */
  public static Boolean compare_two_json(JSONObject json_priority, JSONObject json_backup) {
    Log.v(TAG, "compare_two_json ");

    // A key counts as different only when the backup holds a non-empty value that differs, the key
    // is not "updated_on", and the backup value is not "{{new_date}}". Priority {title:"A"}
    // against backup {title:"B"} gives true; a backup without title gives false.
    Boolean result_bool=false;
    Boolean inputs_ok=true;
    Log.v(TAG, "json_priority : " + json_priority);
    Log.v(TAG, "json_backup : " + json_backup);

    if (json_priority == null) {
      Log.e(TAG, "json_priority NULL");
      inputs_ok=false;
    }
    if (json_backup == null) {
      Log.e(TAG, "json_backup NULL");
      inputs_ok=false;
    }
    if (inputs_ok==false) {
      return false;
    }
    try {
      Iterator<?> keys = json_priority.keys();
      while( keys.hasNext() ){
        String key = (String)keys.next();
        String value_priority = json_priority.get( key )+"";
        String value_backup = mymodel_json.StrIsInObj(json_backup, key);
            // Keys missing or empty in the backup are ignored, and keys that exist only in the
            // backup are never checked.
            if (value_backup.equals("")==false) {
              if (value_priority.equals(value_backup) == false) {
                if (key.equals("updated_on")==false) {
                  Log.e(TAG, "différence observée sur clé : " + key+" "+value_priority+" VS "+value_backup  );
                  if (value_backup.equals("{{new_date}}")) {
                    Log.e( TAG, "mais on compare à valeur dummy donc annule");
                  }else {
                    result_bool=true;
                  }
                }else {
                  Log.e(TAG, "différence observée MAIS exclus donc pas pris en compte sur clé : " + key+" "+value_priority+" VS "+value_backup  );
                }
              }
            }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result_bool;
  }

  /**
   * Fills json_priority in place with backup values and returns it; when either side is null the
   * other is returned unchanged.
   */
  public static JSONObject merge_two_json(JSONObject json_priority, JSONObject json_backup) {
    Log.v(TAG, "merge_two_json ");
    Log.v(TAG, "json_priority : " + json_priority);
    Log.v(TAG, "json_backup : " + json_backup);
    if (json_priority == null) {
      Log.e(TAG, "attention json_priority est NULL");
      return json_backup;
    }
    if (json_backup == null) {
      Log.e(TAG, "attention json_backup est NULL, retourne que json_priority sans mélange");
      return json_priority;
    }
    // Pass one fills priority keys whose value is empty: priority {a:"", b:"1"} with backup
    // {a:"x"} gives a:"x", and b stays "1".
    try {
      Iterator<?> keys = json_priority.keys();
      while( keys.hasNext() ){
        String key = (String)keys.next();
        String value_priority = json_priority.get(key) + "";
        String value_backup = mymodel_json.StrIsInObj(json_backup, key);
        if (value_backup.equals("")==false) {
          if (value_priority.equals("")) {
            json_priority = mymodel_json.PutStrInObj(json_priority, key, value_backup);
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Pass two adds backup keys that the priority lacks or holds empty, with backup values copied
    // as text: backup {c:"y"} adds c:"y".
    try {
      Iterator<?> keys2 = json_backup.keys();
      while( keys2.hasNext() ){
        String key = (String) keys2.next();
        String value_backup = json_backup.get(key) + "";
        if (mymodel_json.StrIsInObj(json_priority, key).equals("")) {
          if (value_backup.equals("")==false) {
            json_priority = mymodel_json.PutStrInObj(json_priority, key, value_backup);
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    Log.v(TAG, "resultat merge_two_json : " + json_priority);
    return json_priority;
  }

  /**
   * Builds a condition from each element's "id": key "id", mode "OR" and ids 1 and 2 give "id =
   * '1' OR id = '2'". An empty array gives "".
   */
  public static String ExtractId(JSONArray MyJsonArray, String key, String storeValuesSelection_mode) {
    Log.v( TAG, "ExtractId start");
    String returnString="";
    int lenght_MyJsonArray  =mymodel_json.LengthJSonArray(MyJsonArray);
    int lenght_MyJsonArray1= lenght_MyJsonArray -1;
    Log.v( TAG, "lenght_MyJsonArray : "+lenght_MyJsonArray);
    Log.v( TAG, "lenght_MyJsonArray1 : "+lenght_MyJsonArray1);

    if (lenght_MyJsonArray >0) {
      for (int syn1 = 0; syn1 <  lenght_MyJsonArray; syn1++) {
        JSONObject MyJsonObjectIn= mymodel_json.ObjIsInArrayIndex(MyJsonArray, syn1);
        String id_value =mymodel_json.StrIsInObj(MyJsonObjectIn, "id");
        // echappe les apostrophes pour la clause SQL
        id_value = id_value.replace("'", "''");
        // The mode string is placed between terms, and the last term gets none.
        String final_string_add =" "+storeValuesSelection_mode+" ";
        if (lenght_MyJsonArray1 == syn1) {
          final_string_add="";
        }
        returnString = returnString + key + " = '" + id_value + "'" + final_string_add;
      }
      Log.v( TAG, "sReturn : "+returnString);
    }
    return returnString;
  }

  public static String pretty_print(JSONArray my_obj) {
    String return_value = "";
    try {
      return_value = my_obj.toString(2);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return return_value;
  }

  /**
   * @param MyString chaine entouree de delimiteurs, du type {key=value, key2=value2}
   */
  public static JSONObject ParsePayload(String MyString) {
    // The first and last characters are cut off before splitting on ",", so the text is expected
    // to be wrapped in one delimiter at each end.
    JSONObject return_value = new JSONObject();
    String w1 = MyString.substring(1, MyString.length()-1);
    int count = MyString.length();
    // Each piece is then split on "=", and key and value are trimmed.
    String[] IntoArray = mymodel_string.StrExplode(MyString.substring(1, MyString.length()-1), ",");
    int count_array= IntoArray.length;
    if (count_array >0) {
      for (int i = 0; i < count_array; i++) {
        String arg1A= IntoArray[i];
        Log.v(TAG, "arg1A : "+arg1A);
        String[] NextArray = mymodel_string.StrExplode(arg1A, "=");
        int count_next = NextArray.length;
        String key ="";
        if (count_next >0) {
          try {
            key  = NextArray[0];
            key = key.trim();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        String value ="";
        if (count_next >1) {
          try {
            value  = NextArray[1];
            value = value.trim();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // A pair whose value is missing or blank after trimming is not stored.
        if (value.equals("")==false) {
          return_value  = mymodel_json.PutStrInObj(return_value, key, value);
        }
      }
    }
    Log.v(TAG, "return_obj : "+return_value);
    return  return_value;
  }

  /**
   * Returns the name of the form field marked primary_key "true"; "orders_data" is looked up in
   * "orders_form.json", and "id" is the fallback when no such field exists.
   */
  public static String find_primary_key_name(Context myContext, String nom_table_table ) {
    String final_name="id";
    String table_name_table=mymodel_string.StrReplace(nom_table_table, "_data", "");
    JSONObject primary_key =get_tbl_json(myContext, table_name_table+"_form", "primary_key", "true", "", "");
    if (primary_key != null) {
      final_name = mymodel_json.StrIsInObj(primary_key, "name");
    }else {
      Log.e( TAG, "attention impossible de trouver primary_key dans "+nom_table_table);
    }
    return  final_name;
  }

  public static String pretty_print_obj(JSONObject my_obj) {
    String return_value = "";
    try {
      return_value = my_obj.toString(2);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return return_value;
  }

  /**
   * Copies from input_data only the keys that are field names in the table's form, with values
   * turned into strings.
   */
  public static JSONObject check_object(Context myContext, String table_name_table, JSONObject input_data) {
    JSONObject output_data=new JSONObject();
    JSONArray tbl_liste_json_full = mymodel_json.get_tbl_liste_json_full(myContext, table_name_table + "_form.json", "", "", "", "");
    int length_array_field= mymodel_json.LengthJSonArray(tbl_liste_json_full);
    if (length_array_field > 0) {
      // The list holds each field twice (its data, then its whole node, which has no "name"), so
      // the bound of length minus one only leaves out the last field's node copy.
      for (int vzerro1 = 0; vzerro1 < length_array_field - 1; vzerro1++) {
        JSONObject current_node  = mymodel_json.ObjIsInArrayIndex         (tbl_liste_json_full, vzerro1);
        String name = mymodel_json.StrIsInObj(current_node, "name");
        // A form node whose data has no "name" reads as "", so it copies something only when
        // input_data has a "" key.
        if (input_data.has(name)) {
          String value = mymodel_json.StrIsInObj(input_data, name);
          output_data = mymodel_json.PutStrInObj(output_data, name, value);
        }
      }
    }
    return  output_data;
  }

  /**
   * Sorts object entries by the key read as a long, so values "10", "2" and "x" sort ascending as
   * x (0), 2, 10.
   */
  public static JSONArray sortJsonArray(JSONArray inputjsonArray, String key_name, String order) {
    List<JSONObject> jsonValues = new ArrayList<JSONObject>();
    for (int i = 0; i < inputjsonArray.length(); i++) {
      try {
        jsonValues.add(inputjsonArray.getJSONObject(i));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    try {
      Collections.sort(jsonValues, new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject a, JSONObject b) {
          // Collections.sort is stable, so entries with equal values keep their input order in
          // ascending mode.
          return Long.compare(mymodel_json.LongIsInObj(a, key_name), mymodel_json.LongIsInObj(b, key_name));
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
    JSONArray sortedJsonArray = new JSONArray(jsonValues);
    JSONArray final_sorted = new JSONArray();
    // Descending order reverses the ascending list, so entries with equal values also appear in
    // reverse input order; any other order value leaves the list ascending.
    if (order.equals("desc")) {
      for (int iii = sortedJsonArray.length() - 1; iii >= 0; iii--) {
        final_sorted.put(jsonValues.get(iii));
        }
      sortedJsonArray=final_sorted;
    }
    return sortedJsonArray;
  }

  /**
   * Returns a new object without entries whose value is an empty string or whose key is ""; the
   * remaining values are stored as their string form.
   */
  public static JSONObject remove_value_empty_object(JSONObject field_json_value) {
    if (field_json_value==null) {
      return field_json_value;
    }
    JSONObject result_obj= new JSONObject();
    Iterator<?> keys = field_json_value.keys();
    while( keys.hasNext() ){
      String key = (String)keys.next();
      if ( key.equals("")==false) {
        try {
          Object e = field_json_value.get(key);
            if (e.equals("")==false) {
              result_obj = mymodel_json.PutStrInObj(result_obj, key,  e+"");
          }
        } catch (JSONException ex) {
        }
      }
    }
    return result_obj;
  }
}
