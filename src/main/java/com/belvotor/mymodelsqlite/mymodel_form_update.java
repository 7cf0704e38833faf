/*
 * Gathers the current values of a form's fields from on-screen views and from the stored record,
 * fills blanks from defaults and from `{{...}}` placeholder rules, writes each result into the
 * caller's JSON record, and saves that record as a string preference keyed "ObjectTmp" plus the
 * file name. UpdateView loads the field list with mymodel_sqlite.LoadForm and picks a reader for
 * each field by its type. The readers are an EditText, an AutoCompleteTextView, a CheckBox, the
 * autoname generator, or the value already in the record. It then applies the placeholder rules in
 * a fixed order. The static flags are set on each UpdateView call and read by get_auto_increment,
 * so that helper depends on UpdateView having set them first.
 */
package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvotor.R;
import com.belvotor.mymodelsqlite.mymodel_gui_comp.gui_autoname;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_form_update {
    final static String TAG = "mm_update";
    /**
     * Language code refreshed on every UpdateView call; it is appended to the names of translated
     * fields.
     */
    private static String lg_user;
    /**
     * Static, so every call shares it: the last UpdateView call decides the value the helpers see.
     */
    private static Boolean mode_edit_value;
    /**
     * When true, the record is being saved for real: dates, coordinates and value_increment are
     * only filled or stored in that case.
     */
    private static Boolean confirm_record;

    static {
        // Both flags start false and stay false until the first UpdateView call sets them.
        mode_edit_value = false;
        confirm_record = false;
    }
    ////////////////////////////////////////////////
    ///////////// fonction qui récupère les valeurs de views
    ////////////////////////////////////////////////
    public static JSONObject UpdateView(String file_name, Activity activity, JSONObject ResultFile, View view, Boolean this_mode_edit_value, Boolean this_confirm_record) {
        // UpdateView mutates and returns the same JSONObject it receives, so the caller's object
        // already holds the updated values when the call returns.
        Log.i(TAG, "UpdateView START : " + file_name);
        Log.i(TAG, "UpdateView ResultFile : " + ResultFile);
        lg_user = mymodel_locale.get_lg_user(activity);
        Log.v(TAG, "lg_user : " + lg_user);
        // formulaire de saisie principal
        LinearLayout linearlayoutParent = (LinearLayout) activity.findViewById(R.id.linearlayoutParent);
        mode_edit_value = this_mode_edit_value;
        confirm_record = this_confirm_record;
        // A null record is replaced by an empty object, so the returned object and the saved
        // string are never null.
        if (ResultFile == null) {
            Log.e(TAG, "ResultFile NULL donc réinitialise en objet JSON");
            ResultFile = new JSONObject();
        }
        if (mode_edit_value) {
            Log.v(TAG, "je suis en mode edit");
        } else {
            Log.v(TAG, "je suis PAS en mode edit");
        }
        if (confirm_record) {
            Log.v(TAG, "je suis en mode enregistrement vers sqlite");
        } else {
            Log.v(TAG, "je suis PAS en mode enregistrement vers sqlite");
        }

        // Each entry of this array is a field description whose "data" object gives name, type,
        // defaultvalue, traduit and pos.
        JSONArray ListForm = mymodel_sqlite.LoadForm(file_name, activity);
        /* objet résultat mis à jour directement */
        JSONObject ObjectTmp = ResultFile;

        // Any exception inside the loop ends it early. This includes a missing "data" object or a
        // view that fails its cast. Fields already handled stay written, and the partial object is
        // still saved and returned.
        try {
            /* boucle sur les champs du formulaire */
            JSONObject jsonObject = null;
            for (int ifj = 0; ifj < ListForm.length(); ifj++) {
                jsonObject = ListForm.getJSONObject(ifj).getJSONObject("data");
                String name_field = mymodel_json.StrIsInObj(jsonObject, "name");
                String type_field = mymodel_json.StrIsInObj(jsonObject, "type");
                String default_value_field = mymodel_json.StrIsInObj(jsonObject, "defaultvalue");
                String traduit = mymodel_json.StrIsInObj(jsonObject, "traduit");
                // Translated fields are stored per language; for example "label" with lg_user "fr"
                // becomes the key "label_fr".
                if (traduit.equals("true")) {
                    name_field = name_field + "_" + lg_user;
                }
                // The pos value doubles as the Android view id that the helpers pass to
                // findViewById.
                int pos_field = mymodel_string.JSONStrToInt(jsonObject, "pos");
                Log.v(TAG, "UPDATE name_field \"" + name_field + "\" -> position : " + pos_field + " ,  type_field :  " + type_field + ", value_sqlite =>  default_value_field => " + default_value_field);

                ////////////////////////////////////////////////
                ///////////// identification de la valeur à mettre à jour
                ////////////////////////////////////////////////
                String value_field = "";
                // The reader is chosen by field type. The value found here may still be replaced
                // by the default and placeholder rules below.
                switch (type_field) {
                    // Date-time fields take no input from the screen; they keep whatever the
                    // record already holds.
                    case "datetime-local":
                        Log.i(TAG, "aucune action");
                        value_field = mymodel_json.StrIsInObj(ObjectTmp, name_field);
                        break;
                    case "8":
                        value_field = mymodel_json.StrIsInObj(ObjectTmp, name_field); //aucune action
                        break;
                    // Both counter types read the text box and, when confirming, may remember the
                    // value as the "value_increment" preference.
                    case "minus_plus":
                        value_field = get_auto_increment( view,  jsonObject, ObjectTmp, activity);
                        break;
                    case "num_save":
                        value_field = get_auto_increment( view,  jsonObject, ObjectTmp, activity);
                        break;
                    case "12":
                        value_field = get_tv(jsonObject, activity, view);
                        // The text read from the view (date, or date and time) is converted back
                        // to the stored form before storage.
                        value_field = value_field.equals("") ? "" : mymodel_date.convert_datetime_to_english(value_field).trim();
                        break;
                    // Scanned fields come from an AutoCompleteTextView, searched in the given
                    // view, the form layout, then the whole activity.
                    case "scan_field":
                        value_field = get_tvauto(jsonObject, activity, linearlayoutParent, view);
                        break;
                    // Checkbox types yield "1" or "0", or "" when no checkbox is found, in which
                    // case the default applies below.
                    case "5":
                        value_field = get_checkbox(jsonObject, value_field, activity, view);
                        break;
                    case "checkbox01":
                        value_field = get_checkbox(jsonObject, value_field, activity, view);
                        break;
                    // ObjectTmp already holds the values written for earlier fields in this same
                    // loop, so the generated name uses their refreshed values.
                    case "createautoname":
                        value_field = gui_autoname.AutoNameGen(activity, pos_field, default_value_field, ListForm, ObjectTmp);
                        break;
                    // Any other type keeps the stored value for its key unchanged unless a rule
                    // below replaces it.
                    default:
                        Log.v(TAG, "type_field defaut" + " (" + type_field + ") " + (name_field));
                        value_field = mymodel_json.StrIsInObj(ObjectTmp, name_field);
                        Log.v(TAG, "pour _id_marchandise prend cette valeur : " + value_field);
                        if (value_field.equals("")) {
                            if (!name_field.equals("zone")) {
                                value_field = mymodel_json.StrIsInObj(ObjectTmp, name_field);
                            }
                            Log.v(TAG, "value_field " + name_field + " donc prend dans objet existant => " + value_field);
                        }
                        break;
                }
                ////////////////////////////////////////////////
                ///////////// mise à jour de la valeur à mettre à jour (traitements et conditions)
                ////////////////////////////////////////////////
                if (value_field.equals("")) {
                    // The default may itself be a placeholder such as "{{new_id}}". The steps
                    // below recognise the copied placeholder and replace it.
                    Log.e(TAG, "VIDE value_field " + name_field + " donc insert valeur par défaut => " + default_value_field);
                    value_field = default_value_field;
                }
                // Unlike most placeholders, this one overwrites any existing value on every call,
                // so the field always holds the time of the latest update.
                if (default_value_field.equals("{{new_date_up}}")) {
                    value_field = mymodel_date.gen_date();
                }
                // Always forced to "0", whatever was stored.
                if (default_value_field.equals("{{new_pos}}")) {
                    value_field = "0";
                }

                // Only a confirmed save reads the "mylat" preference. On a temporary call an empty
                // field keeps the literal "{{mylat}}", which the brace-stripping step below does
                // not replace because value_field is no longer empty.
                if (default_value_field.equals("{{mylat}}")) {
                    if (confirm_record) {
                        Log.i(TAG, "confirm_recordR OK donc insertion mylat");
                        if (value_field.equals("{{mylat}}")) {
                            value_field = "";
                        }
                        if (value_field.equals("")) {
                            value_field = mymodel_pref.get_my_value_string_preference(activity, "mylat");
                            Log.i(TAG, "Créer valeur date pour ce champ " + value_field);
                        }
                    } else {
                        Log.i(TAG, "temporaire donc pas modification date x2");
                    }
                }
                if (default_value_field.equals("{{mylng}}")) {
                    if (confirm_record) {
                        Log.i(TAG, "confirm_recordR OK donc insertion mylng");
                        if (value_field.equals("{{mylng}}")) {
                            value_field = "";
                        }
                        if (value_field.equals("")) {
                            value_field = mymodel_pref.get_my_value_string_preference(activity, "mylng");
                            Log.i(TAG, "Créer valeur date pour ce champ " + value_field);
                        }
                    } else {
                        Log.i(TAG, "temporaire donc pas modification date");
                    }
                }
                // Always overwritten from the "id_session" preference, even if the record already
                // had a value.
                if (default_value_field.equals("{{id_session}}")) {
                    value_field = mymodel_pref.get_my_value_string_preference(activity, "id_session");
                }
                // A UUID is generated when value_field is empty or still holds the placeholder
                // copied in by the earlier empty-to-default step.
                if (default_value_field.equals("{{new_id}}")) {
                    if (value_field.equals("") || value_field.equals("{{new_id}}")) {
                        value_field = mymodel_string.gen_uuid();
                    }
                }
                // As with the coordinates, a temporary call leaves "{{new_date}}" in the record,
                // so the date is fixed at the confirmed save.
                if (default_value_field.equals("{{new_date}}")) {
                    if (confirm_record) {
                        Log.i(TAG, "confirm_recordR OK donc insertion date");
                        if (value_field.equals("{{new_date}}")) {
                            value_field = "";
                        }
                        if (value_field.equals("")) {
                            value_field = mymodel_date.gen_date();
                            Log.i(TAG, "Créer valeur date pour ce champ " + value_field);
                        }
                    } else {
                        Log.i(TAG, "temporaire donc pas modification date");
                    }
                }

                // Filled whether or not the save is confirmed, but only when the field is empty or
                // still holds its placeholder.
                if (default_value_field.equals("{{new_date_only}}")) {
                    if (value_field.equals("") || value_field.equals("{{new_date_only}}")) {
                        value_field = mymodel_date.gen_date_only();
                    }
                }

                if (default_value_field.equals("{{id_login}}")) {
                    if (value_field.equals("{{id_login}}")) {
                        value_field = "";
                    }
                    if (value_field.equals("")) {
                        value_field = mymodel_pref.get_my_value_string_preference(activity, "id_login");
                    }
                }

                // Fills the device id once; an existing non-placeholder value is kept.
                if (default_value_field.equals("{{_id_hardware}}")) {
                    if (value_field.equals("{{_id_hardware}}")) {
                        value_field = "";
                    }
                    if (value_field.equals("")) {
                        value_field = mymodel_hardware.getAndroidId(activity);
                    }
                }

                // Any default containing "id_selected" in any case has its braces removed and
                // names a preference that always overwrites the value. For example
                // "{{id_selected_zone}}" reads the key "id_selected_zone".
                if (default_value_field.matches("(?i).*id_selected.*")) {
                    default_value_field = default_value_field.replace("{{", "");
                    default_value_field = default_value_field.replace("}}", "");
                    Log.i(TAG, "here_value_pref OK " + default_value_field);
                    value_field = mymodel_pref.get_my_value_string_preference(activity, default_value_field);
                }

                // Any default containing "my" in any case, such as "{{mylat}}", has its braces
                // removed. The preference of that name is used only if value_field is still empty
                // at this point.
                boolean here_value_pref = default_value_field.matches("(?i).*my.*");
                if (here_value_pref) {
                    Log.v(TAG, "here_value_pref2 ok => " + here_value_pref);
                    default_value_field = default_value_field.replace("{{", "");
                    default_value_field = default_value_field.replace("}}", "");
                    if (value_field.equals("")) {
                        value_field = mymodel_pref.get_my_value_string_preference(activity, default_value_field);
                    }
                }
                // A field named "android" is forced to "1" after all other rules.
                if (name_field.equals("android")) {
                    value_field = "1";
                }
                ////////////////////////////////////////////////
                ///////////// mise en mémoire des différentes valeurs du champ
                ////////////////////////////////////////////////
                Log.i(TAG, "maj cette valeur pour clé : " + name_field + " => " + value_field);
                // Written into ObjectTmp, which is the caller's object, so later fields in this
                // loop see this value.
                mymodel_json.PutStrInObj(ObjectTmp, name_field, value_field);
            }

        } catch (Exception e) {
            // The nested try keeps even a failure while printing the stack trace from escaping
            // UpdateView.
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        ////////////////////////////////////////////////
        ///////////// MAJ dans résultat
        ////////////////////////////////////////////////
        Log.i(TAG, "SAUVEGARDE NOUVELLE VERSION DE OBJECT TMP => " + ObjectTmp);
        // enregistrement des modifications dans contenu stocké dans mémoire du téléphone
        mymodel_pref.put_my_value_string_preference(activity, "ObjectTmp" + file_name, ObjectTmp.toString());
        // The returned object is identical to the one just stored in preferences.
        return ObjectTmp;
    }

    /**
     * Reads a counter EditText by its pos id. When confirming, it stores that text as
     * "value_increment" only if the CHASSIS row with the record's id has an empty "_is_scan". It
     * returns the text, or "" when no view is found.
     */
    private static String get_auto_increment(View view, JSONObject jsonObject, JSONObject ObjectTmp, Activity activity) throws JSONException {
        Log.d(TAG, "FONCTION get_auto_increment DATA START");
        String value_field = "";
        String id = mymodel_json.StrIsInObj(ObjectTmp, "id");
        String test_is_scan = mymodel_json.StrIsInObj(ObjectTmp, "_is_scan");
        Log.d(TAG, "_is_scan get_auto_increment : " + test_is_scan);
        int pos_field2 = mymodel_string.JSONStrToInt(jsonObject, "pos");
        EditText et_field = null;
        // With a view given, only that view's subtree is searched; otherwise the whole activity is
        // searched.
        if (view != null) {
            et_field = (EditText) view.findViewById(pos_field2);
        } else {
            et_field = (EditText) activity.findViewById(pos_field2);
        }

        if (et_field != null) {
            // Casting a view that is not an EditText throws ClassCastException, which ends the
            // UpdateView loop.
            value_field = et_field.getText().toString();
            Log.d(TAG, "get_auto_increment : " + value_field);
            String mode_stockage = mymodel_pref.get_my_value_string_preference(activity, "mode_stockage");

            // la valeur d'incrément n'est mémorisée que si l'enregistrement n'a pas déjà été scanné
            if (confirm_record) {
                // Both storage modes apply the same "_is_scan" check on the CHASSIS row; the
                // "json" branch differs only in its logging.
                if (mode_stockage.equals("json")) {
                    Log.v(TAG, "et en JSON donc maj value_increment");
                    String this_scan_id = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(activity, "CHASSIS", "id", id, "", ""), "_is_scan");
                    Log.v(TAG, "test_is_scan " + id + " : " + this_scan_id);
                    if (this_scan_id.equals("")) {
                        Log.v(TAG, "test_is_scan vide donc maj value_increment => " + value_field);
                        mymodel_pref.put_my_value_string_preference(activity, "value_increment", value_field);
                    } else {
                        Log.v(TAG, "test_is_scan pas vide donc maj pas value_increment");
                    }

                } else {
                    String is_scan2 = mymodel_json.StrIsInObj(mymodel_sqlite.get_tbl_sqlite(activity, "CHASSIS", "id", id, "", ""), "_is_scan");
                    if (is_scan2.equals("")) {
                        mymodel_pref.put_my_value_string_preference(activity, "value_increment", value_field);
                    }
                }
            }
        }
        return value_field;
    }

    ////////////////////////////////////////////////
    ///////////// fonction qui récupère les valeurs de views
    ////////////////////////////////////////////////
    private static String get_tv(JSONObject val_field, Activity activity, View views) throws JSONException {
        // Returns an EditText's text by pos id. When the text is empty, a field named "android"
        // gets "1" and one named "updated_on" gets the current date; a missing view gives "".
        int pos_field2 = mymodel_string.JSONStrToInt(val_field, "pos");
        String name_field = mymodel_json.StrIsInObj(val_field, "name");
        mymodel_json.StrIsInObj(val_field, "field_other");
        EditText et_famille = null;
        if (views != null) {
            et_famille = (EditText) views.findViewById(pos_field2);
        } else {
            et_famille = null;
            // In the activity-wide lookup a failed cast is swallowed and leaves et_famille null,
            // whereas in the view branch the exception reaches UpdateView.
            try {
                et_famille = (EditText) activity.findViewById(pos_field2);
            } catch (final Exception e1) {
            }
        }
        String nomenclature = "";
        if (et_famille != null) {
            nomenclature = et_famille.getText().toString();
            // Example: an empty "updated_on" box yields gen_date(), so this field never falls back
            // to its default.
            if (nomenclature.equals("")) {
                if (name_field.equals("android")) {
                    nomenclature = "1";
                    Log.v(TAG, "Valeur auto. id_login pour " + name_field + " => " + nomenclature);
                }
                if (name_field.equals("updated_on")) {
                    nomenclature = mymodel_date.gen_date();
                    Log.v(TAG, "Valeur auto. id_login pour " + name_field + " => " + nomenclature);
                }
            }
        } else {
            Log.v(TAG, "CHAMP TEXT NON trouvé pour " + name_field + " : ");
        }
        return nomenclature;
    }

    /**
     * Returns an AutoCompleteTextView's text, with the same "android" and "updated_on" fallbacks
     * as get_tv, plus the current date for an empty "zone" field.
     */
    private static String get_tvauto(JSONObject val_field, Activity activity, LinearLayout linearlayoutParent, View view) throws JSONException {
        Log.v(TAG, "FONCTION get_tvauto DATA START");
        int pos_field2 = mymodel_string.JSONStrToInt(val_field, "pos");
        String name_field = mymodel_json.StrIsInObj(val_field, "name");
        AutoCompleteTextView autoCompleteEditText = null;
        if (view != null) {
            autoCompleteEditText = (AutoCompleteTextView) view.findViewById(pos_field2);
        } else {
            // When view is null this needs the activity to contain linearlayoutParent; the
            // activity-wide search below is only a second attempt when this lookup finds nothing.
            autoCompleteEditText = (AutoCompleteTextView) linearlayoutParent.findViewById(pos_field2);
            // repli sur la recherche dans toute l'activité
            if (autoCompleteEditText == null) {
                Log.e(TAG, "attention impossible de récupérer objet tv_1 ! ");
                try {
                    autoCompleteEditText = (AutoCompleteTextView) activity.findViewById(pos_field2);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                if (autoCompleteEditText != null) {
                    Log.e(TAG, "2e test : OK récupérer objet tv_1 ! ");
                } else {
                    Log.e(TAG, "2e test : KO récupérer objet tv_1 ! ");
                }
            }
        }
        String value_field = "";
        if (autoCompleteEditText != null) {
            value_field = autoCompleteEditText.getText().toString();
            if (value_field.equals("")) {
                if (name_field.equals("android")) {
                    value_field = "1";
                    Log.i(TAG, "Valeur auto. id_login pour " + name_field + " => " + value_field);
                }
                if (name_field.equals("updated_on")) {
                    value_field = mymodel_date.gen_date();
                    Log.i(TAG, "Valeur auto. id_login pour " + name_field + " => " + value_field);
                }
            }
            // Checked again after the first fallbacks, so only fields still empty reach the "zone"
            // rule.
            if (value_field.equals("")) {
                Log.v(TAG, "value_field VIDE pour " + name_field);
                if (name_field.equals("zone")) {
                    value_field = mymodel_date.gen_date();
                    Log.i(TAG, "Valeur auto. id_login pour " + name_field + " => " + value_field);
                }
            } else {
                Log.i(TAG, "value_field trouvé pour " + name_field + " : " + value_field);
            }
        } else {
            Log.e(TAG, "CHAMP TEXT NON trouvé pour " + name_field + " : ");
        }
        return value_field;
    }

    /**
     * Reads a date text box in the activity and reverses its three dash-separated parts. For
     * example "dd-mm-yyyy" becomes "yyyy-mm-dd", and an empty box gives "".
     */
    private static String get_tv_date(JSONObject val_field, Activity activity) throws JSONException {
        Log.d(TAG, "FONCTION get_tv_date DATA " + val_field);
        int pos_field2 = 0;
        String name_field = "";
        String value_field = "";
        try {
            // A non-numeric "pos" leaves the id at 0 and the name empty, so the lookup below uses
            // id 0.
            pos_field2 = Integer.parseInt(val_field.getString("pos"));
            if (val_field.has("name")) {
                name_field = val_field.getString("name");
            }
        } catch (final NumberFormatException e) {
            e.printStackTrace();
            name_field = "";
        } catch (final JSONException e) {
            e.printStackTrace();
            name_field = "";
        }

        EditText et_field = (EditText) activity.findViewById(pos_field2);
        if (et_field != null) {

            value_field = et_field.getText().toString();
            Log.d(TAG, "value_field trouvé pour " + name_field + " : " + value_field);
        } else {
            Log.d(TAG, "value_field NON trouvé pour " + name_field + " : ");
        }
        String new_value = "";
        if (!value_field.equals("")) {
            // inversion jour/mois/année
            String[] jours = value_field.split("-");
            new_value = jours[2] + "-" + jours[1] + "-" + jours[0];
        }
        Log.d(TAG, "new_value " + new_value);
        return new_value;
    }

    /**
     * Maps a CheckBox found by pos id to "1" when checked and "0" when not, and to "" when no
     * checkbox is found. The view subtree is searched first when given.
     */
    private static String get_checkbox(JSONObject val_field, String type_field, Activity activity, View view) throws JSONException {
        String value_field;
        // Reads pos through IntIsInObj, while the other helpers use JSONStrToInt for the same key.
        int pos_field2 = mymodel_json.IntIsInObj(val_field, "pos");
        CheckBox cb_field = null;
        if (view != null) {
            cb_field = (CheckBox) view.findViewById(pos_field2);
        } else {
            cb_field = (CheckBox) activity.findViewById(pos_field2);
        }
        if (cb_field != null) {
            if (cb_field.isChecked()) {
                value_field = "1";
            } else {
                value_field = "0";
            }
        } else {
            value_field = "";
        }
        return value_field;
    }
 }
