/*
 * Runs a camera screen that shows a CameraView preview, a horizontal strip of thumbnails already
 * attached to the current item and, for the CHASSIS table, a second strip of overlay masks.
 * Buttons elsewhere drive it by broadcasts: mMessageReceiver is registered in onResume and removed
 * in onPause, and it dispatches on the function_name of the received button object. Each onResume
 * builds the flash list and calls init_cam_after_write_fct, which closes and destroys the camera,
 * configures and opens it again in InitCam, then reruns setup_activity, so setup_activity also
 * runs after its first call from onCreate. Taken pictures reach onPictureTaken, which hands the
 * bytes to ProcessImg.Start with the page id, template, table name and item id. Fields such as
 * tpl_table_name, get_id_item, DataTpl, IsMovieRecording and current_id_flash carry state between
 * these paths.
 */
package com.belvotor.cam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.belvotor.R;
import com.belvotor.app.AppService;
import com.belvotor.app.GenericActivity;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_file;
import com.belvotor.mymodelsqlite.mymodel_hardware;
import com.belvotor.mymodelsqlite.mymodel_hashmap;
import com.belvotor.mymodelsqlite.mymodel_history;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_screenshot;
import com.belvotor.mymodelsqlite.mymodel_sqlite;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_toast;
import com.belvotor.mymodelsqlite.mymodel_tool;
import com.belvotor.mymodelsqlite.mymodel_tpl;
import com.belvotor.mymodelsqlite.mymodel_tree;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends GenericActivity; most fields are strings read from preferences or from the template
 * object and are refreshed by setup_activity on each resume.
 */
public class MainCamActivity extends GenericActivity {

	static String TAG = "MainCamActivity";

	Context mContext; Activity mAct;
	Boolean mDisplayInit = false;

	/**
	 * Request code checked in onRequestPermissionsResult; results for any other code are ignored
	 * there.
	 */
	final int REQUEST_CAMERA_PERMISSION = 1;

	CameraView mCameraView;
	/**
	 * Only quit and cleared when non-null, in clear_view and onDestroy.
	 */
	private Handler mBackgroundHandler;

	private TextView TimerVideoRecord;

	RecyclerView ToolbarPhotoThumb;
	RecyclerView ToolbarPhotoMask;
	ImageView ImageMask;

	SearchImageAdapter adapter;

	/**
	 * Static, so shared by every instance of the activity; start_timer and stop_timer both reset
	 * it to 0.
	 */
	static int countSecMP4;

	String mode_activity = "";
	/**
	 * get_id_item is the parent row id that photos are saved under; it comes from the preference
	 * id_selected_<table> or, failing that, from the id of the stored ObjectTmp<table> object.
	 */
	String get_id_item = "", get_id_session = "";
	String tpl_table_name = "";
	String tpl_table_name_file = "";
	/**
	 * Template flags compared against the string "true", not parsed as booleans.
	 */
	String tpl_force_landscape = "", tpl_force_fullscreen = "", tpl_hide_thumbnail = "", tpl_play_sound = "";

	String tpl_id_toolbar_bottom = "";
	String get_id_page = "";

	private FrameLayout FrameLayoutx2;

	// PHOTO - ANALYSE
	JSONObject DataTpl = null;

	// VIDEO
	Boolean IsMovieRecording = false;
	/**
	 * Target file for a movie, set on the first take_movie press as <uuid>.mp4 inside the
	 * table/session directory.
	 */
	File mediaFileMP4 = null;
	String IdFileMP4 = "";

	String key_primary_name = "";

	/**
	 * Also stored as the preference current_broadcast_name in onCreate and onResume, and used as
	 * the key for registering and removing the receiver.
	 */
	private String broadcast_name = "photo_act";

	/**
	 * Reads the extra button_object_str as JSON and switches on its function_name; a name that
	 * matches no case does nothing, and an intent without extras returns before any lookup.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i(TAG,"RECEPTION BroadcastReceiver CAM START");

			Bundle extras = intent.getExtras();

			if(extras == null) {
				Log.i(TAG,"extras NULL ;p");
				return;
			}
			else
			{
				Log.i(TAG,"extras OK :)");
			}

			JSONObject button_object_str = mymodel_extra.GetExtraJson("button_object_str", extras);

			String function_name = mymodel_json.StrIsInObj(button_object_str,"function_name");

			switch(function_name){

				case "take_movie":

					Log.d(TAG,"take movie");

					try
					{
						Log.d(TAG,"bascule en mode video");
					}
					catch(Exception e)
					{
						Log.d(TAG,"erreur bascule en mode video");
						e.printStackTrace();
						return;
					}

					// take_movie toggles: when not recording it builds the file path, sets the
					// flag and shows the timer; when recording it shows a toast, hides the timer
					// and clears the flag.
					if(IsMovieRecording)
					{
						Log.d(TAG,"enregistrement en cours ...");
					}

					if(IsMovieRecording == false)
					{
						Log.d(TAG,"pas enregistrement en cours ...");
						Log.d(TAG,"commence enregistrement");

						// initie la creation du fichier
						IdFileMP4 = mymodel_string.gen_uuid();
						String filename_jpeg = IdFileMP4 + ".mp4";

						Log.d(TAG,"filename_jpeg : " + filename_jpeg);

						// The session id is re-read here from the preference id_selected_SESSION,
						// replacing the value setup_activity took from the current history.
						get_id_session = mymodel_pref.get_my_value_string_preference(mAct,"id_selected_SESSION");

						File PathImgEditOn = mymodel_file.mkdirspec(mContext, tpl_table_name, get_id_session);

						String PathFileMP4 = PathImgEditOn.getPath() + File.separator + filename_jpeg;

						mediaFileMP4 = new File(PathFileMP4);

						Log.d(TAG,"mediaFileMP4 path est : " + mediaFileMP4.getAbsolutePath());

						IsMovieRecording = true;

						start_timer();
					}
					else
					{
						Log.d(TAG,"arrête enregistrement");
						Toasty.success(mContext,"Enregistrement vidéo arrêté",  Toast.LENGTH_SHORT, true).show();
						stop_timer();

						IsMovieRecording = false;
					}

				break;

				case "take_screenshot":

					Log.d(TAG,"take take_screenshot");

					mymodel_screenshot.take_screenshot(mAct);

					break;

				case "ChangeMask":

					ChangeMask(button_object_str);

					break;

				case "take_photo":

					Log.d(TAG,"take_photo");

					// The result arrives asynchronously in the onPictureTaken listener added by
					// InitCam.
					mCameraView.takePicture();

					break;

				case "BackDirective":

					BackDirective();

					break;

				case "FinishPhoto":

					// Reloads the thumbnail strip from the current item's rows.
					LoadPic(mAct);

					break;

				case "flash_auto":

					flash_mode();

				break;

			}

		}
	};

	/**
	 * Index into ModeFlashArr, 0 to 3; flash_mode maps 0 to OFF, 1 to ON, 2 to AUTO and 3 to
	 * TORCH.
	 */
	int current_id_flash = 0;

	/**
	 * Filled by create_array_flash from onResume; flash_mode reads names from it by index.
	 */
	JSONArray ModeFlashArr = new JSONArray();

	/**
	 * Opens no camera itself; InitCam runs from onResume through init_cam_after_write_fct.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.cam_main);

		mAct = this;
		mContext = this;

		TimerVideoRecord = (TextView) findViewById(R.id.TimerVideoRecord);
		mCameraView = (CameraView) findViewById(R.id.camera);
		ImageMask = (ImageView) findViewById(R.id.ImageMask);

		// verfifie qu'on retourne bien dans la meme page conteneur
		mymodel_pref.put_my_value_string_preference(mContext,"current_broadcast_name",broadcast_name);

		setup_activity();
	}



	/**
	 * Resolves the table name and the parent item id, loads the template, fills the thumbnail and
	 * mask strips and applies the fullscreen flag; LoadPic and LoadPicMask depend on the ids and
	 * views found here first.
	 */
	public void setup_activity() {

		tpl_table_name = mymodel_pref.get_my_value_string_preference(mContext,"tpl_table_name");

		// An empty preference falls back to the table PHOTO, so tpl_table_name_file becomes
		// PHOTO_file.
		if(tpl_table_name.equals("")) tpl_table_name = "PHOTO";

		key_primary_name = mymodel_json.find_primary_key_name(mContext, tpl_table_name);

		Log.d(TAG, "setup_activity photo tpl_table_name  : " + tpl_table_name);

		// get id session
		get_id_session = mymodel_json.StrIsInObj(AppService.get_current_history(mContext),"id_selected_SESSION");

		// get id page
		get_id_page = "XQr1eyjy";

		// get id item from pref
		get_id_item = mymodel_pref.get_my_value_string_preference(mContext,"id_selected_" + tpl_table_name);

		String ObjectTmp_object_pref_var = "ObjectTmp" + tpl_table_name;
		var object_pref = mymodel_pref.get_my_value_string_preference(mContext,ObjectTmp_object_pref_var);

		// When no selected id is stored, the id of the temporary object is used; if that is empty
		// too, get_id_item stays empty, an error toast is shown and onPictureTaken later refuses
		// to save.
		if(get_id_item.equals(""))
		{
			Log.d(TAG,"get_id_item est vide");

			var obj = mymodel_json.StrToObject(object_pref);
			String id_xx = mymodel_json.StrIsInObj(obj,"id");

			Log.d(TAG,"id_xx "+id_xx);
			if(id_xx.equals("")){
				mymodel_toast.make_toasty(mContext, "attention pas de id parent", "error");
				Log.d(TAG,"String object_pref : "+object_pref);
			}else{
				get_id_item = id_xx;
			}

		}

		// Loaded first only to read id_toolbar_bottom; it is loaded again after TplLoad further
		// down.
		DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);

		tpl_id_toolbar_bottom = mymodel_json.StrIsInObj(DataTpl, "id_toolbar_bottom");

		Log.d(TAG, "tpl_id_toolbar_bottom : " + tpl_id_toolbar_bottom);

		tr_toolbar_bottom();

		tpl_table_name_file = tpl_table_name + "_file";

		Log.v(TAG, "cam tpl_table_name OK :) => " + tpl_table_name);

		mode_activity = mymodel_pref.get_my_value_string_preference(mContext, "mode_activity");
		// Strips double quotes, so a stored value "abc" written with its quotes becomes abc.
		mode_activity = mode_activity.replace("\"","");

		Log.v(TAG, "cam tpl_table_name data_poi OK :) => " + MainApp.data_poi);

		// count_img is only logged.
		int count_img = 0;
		try {
			if (MainApp.data_poi != null) {
				count_img = MainApp.data_poi.size();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		Log.v(TAG, "count OK :) => " + count_img);

		adapter = null;
		try{
			ToolbarPhotoThumb = (RecyclerView) findViewById(R.id.lvItems);
		}catch (Exception e){
			e.printStackTrace();
			Log.w(TAG, "ERREUR CHARGEMENT");
		}

		try{
			ToolbarPhotoMask = (RecyclerView) findViewById(R.id.lvMask);
		}catch (Exception e){
			e.printStackTrace();
			Log.w(TAG, "ERREUR CHARGEMENT");
		}

		// important de bien renseigner le nom de la table SQLITE à lire
		LoadPic(mAct);

		// Masks are only shown for the CHASSIS table; after a one second delay on this thread's
		// looper, the first masque_photo row by pos and its first file by pos become the active
		// mask.
		if(tpl_table_name.equals("CHASSIS")) {

			// important de bien renseigner le nom de la table SQLITE à lire
			LoadPicMask(mAct);

			final Handler f = new Handler();
			f.postDelayed(new Runnable() {
				@Override
				public void run() {

					var masque_photo_parent_obj = mymodel_sqlite.get_tbl_sqlite(mContext, "masque_photo","","","pos","asc");
					var file_id =  mymodel_json.StrIsInObj(masque_photo_parent_obj,"id");

					var masque_photo_file_obj = mymodel_sqlite.get_tbl_sqlite(mContext, "masque_photo_file", "article_id", file_id ,"pos","asc");
					var file_id_mask = mymodel_json.StrIsInObj(masque_photo_file_obj,"id");

					// demarre le premier
					JSONObject arg_obj = new JSONObject();
					mymodel_json.PutStrInObj(arg_obj,"id_file",file_id_mask);

					ChangeMask(arg_obj);

				}
			}, 1000);

		}

		// charge le Tpl si ce n'est pas fait
		mymodel_tpl.TplLoad(mAct, get_id_page, null);
		DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);

		Log.d(TAG, "cam get_id_page : " + get_id_page);

		if (DataTpl != null) {
			Log.d(TAG, "DataTpl on resume : " + DataTpl.toString());
		}

		tpl_hide_thumbnail = mymodel_json.StrIsInObj(DataTpl, "hide_thumbnail");
		tpl_force_landscape = mymodel_json.StrIsInObj(DataTpl, "force_landscape");
		tpl_play_sound = mymodel_json.StrIsInObj(DataTpl, "play_sound");

		if (tpl_force_landscape.equals("true")) {
		}

		tpl_force_fullscreen = mymodel_json.StrIsInObj(DataTpl, "force_fullscreen");

		Log.d(TAG, "tpl_force_fullscreen : " + tpl_force_fullscreen);

		// Only the exact string "true" turns on the window's fullscreen flag.
		if (tpl_force_fullscreen.equals("true")) {

			mAct.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}

	}

	/**
	 * Sets the two footer containers to the transparent colour; each lookup sits in its own try,
	 * so a missing or differently typed view in one does not stop the other.
	 */
	public void tr_toolbar_bottom() {

		var color_trans = getResources().getColor(R.color.transparent);

		try {
			RelativeLayout rr;
			rr = findViewById(R.id.toolbar_footer_inside);

			if (rr != null) {
				rr.setBackgroundColor(color_trans);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			Log.d(TAG, "change couleur zone_button_bottom");
			LinearLayout rr = (LinearLayout) findViewById(R.id.zone_button_bottom);
			rr.setBackgroundColor(color_trans);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	/**
	 * Appends four entries with ids 0 to 3 and display names used by flash_mode's toast; the state
	 * field is only logged.
	 */
	private void create_array_flash() {

		var flash_obj = new JSONObject();
		mymodel_json.PutIntInObj(flash_obj,"id",0);
		mymodel_json.PutStrInObj(flash_obj,"name","flash désactivé");
		mymodel_json.PutStrInObj(flash_obj,"state","0");

		mymodel_json.PutObjInArray(ModeFlashArr, flash_obj);

		var flash2_obj = new JSONObject();
		mymodel_json.PutIntInObj(flash2_obj,"id",1);
		mymodel_json.PutStrInObj(flash2_obj,"name","flash activé");
		mymodel_json.PutStrInObj(flash2_obj,"state","0");

		mymodel_json.PutObjInArray(ModeFlashArr, flash2_obj);


		var flash3_obj = new JSONObject();
		mymodel_json.PutIntInObj(flash3_obj,"id",2);
		mymodel_json.PutStrInObj(flash3_obj,"name","flash auto.");
		mymodel_json.PutStrInObj(flash3_obj,"state","0");

		mymodel_json.PutObjInArray(ModeFlashArr, flash3_obj);


		var flash4_obj = new JSONObject();
		mymodel_json.PutIntInObj(flash4_obj,"id",3);
		mymodel_json.PutStrInObj(flash4_obj,"name","torche");
		mymodel_json.PutStrInObj(flash4_obj,"state","0");

		mymodel_json.PutObjInArray(ModeFlashArr, flash4_obj);

	}


	/**
	 * Order matters: clear_view closes and destroys the camera first, InitCam then configures and
	 * opens it, and setup_activity reloads ids, template and strips last.
	 */
	public void init_cam_after_write_fct() {

		Log.i(TAG, "init_cam_after_write ok");

		clear_view();

		mDisplayInit = true;

		InitCam();

		setup_activity();

	}


	/**
	 * Sets preview and frame-processing options, opens the camera, chooses the picture size from a
	 * per-device row and adds the listener that saves each picture.
	 */
	public void InitCam() {

		Log.d(TAG, "InitCam start");

		var lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mCameraView.setLayoutParams(lp);

		int max_width = mCameraView.getFrameProcessingMaxWidth();
		Log.d(TAG,"max_width : " + max_width);

		mCameraView.setPreviewFrameRate(30);
		mCameraView.setFrameProcessingExecutors(2);
		mCameraView.setFrameProcessingPoolSize(3);

		mCameraView.setPreviewFrameRateExact(false);

		// max width et max height
		mCameraView.setFrameProcessingMaxWidth(288);
		mCameraView.setFrameProcessingMaxHeight(352);

		// Default
		mCameraView.setAutoFocusResetDelay(0);
		// Focuses on the view centre; before layout, getWidth and getHeight are 0 and the point is
		// the corner.
		mCameraView.startAutoFocus(mCameraView.getWidth()/2, mCameraView.getHeight()/2);

		mCameraView.setVideoBitRate(1000000);

		Float value = (float) 100000000;
		mCameraView.setExposureCorrection(value);

		mCameraView.setVideoCodec(VideoCodec.H_264);

		mCameraView.open();

		int max_width_after = mCameraView.getFrameProcessingMaxWidth();
		Log.d(TAG,"max_width_after : " + max_width_after);

		String model_name = mymodel_hardware.get_model_hardware();
		Log.v(TAG,"model_name : " + model_name);

		// Row keyed by the device model name; its phot_res field, when set, is compared against
		// strings built as width x height.
		JSONObject model_hardware_rootable = mymodel_sqlite.get_tbl_sqlite(mContext,"model_hardware_rootable", "id", model_name, "","");
		Log.v(TAG,"model_hardware_rootable : " + model_hardware_rootable);

		String photo_res = mymodel_json.StrIsInObj(model_hardware_rootable, "phot_res");

		mCameraView.setPlaySounds(false);

		// With no phot_res, only sizes exactly 2160 wide by 3840 high are kept; otherwise a size
		// is kept when, for example, width 4000 and height 3000 build "4000x3000" equal to
		// phot_res. Each match writes its dimensions into DataTpl, so the last match wins.
		mCameraView.setPictureSize(new SizeSelector() {

			@Override
			public List<Size> select(List<Size> test_phot_res) {

				// et enregistre la resolution
				List<Size> filtered = new ArrayList<>();

				Log.d(TAG, "test_phot_res : " + test_phot_res);

				var required_def_width = 2160;
				var required_def_height = 3840;

				var width = 0;
				var height = 0;

				Size highest_filtered;

				Log.d(TAG, "required_def_width : " + required_def_width);
				Log.d(TAG, "required_def_height : " + required_def_height);

				for (int i = 0, size = test_phot_res.size(); i < size; i++) {

					Size accepted = test_phot_res.get(i);

					width = accepted.getWidth();
					height = accepted.getHeight();

					if (photo_res.equals("")) {

						if (height == required_def_height && width == required_def_width) {

							try {
								Log.d(TAG, "ok ajout size photo");
								filtered.add(accepted);

								mymodel_json.PutStrInObj(DataTpl,"width_image_select",width + "");
								mymodel_json.PutStrInObj(DataTpl,"height_image_select",height + "");

							} catch (Exception e) {
								Log.d(TAG, "erreur ajout");
								e.printStackTrace();
							}

						}
					} else {

						if (!photo_res.equals("")) {

							var test_photo = width + "x" + height;

							Log.d(TAG, "compare " + test_photo + " vs " + photo_res);
							if (test_photo.equals(photo_res)) {

								Log.d(TAG, "ok trouve bonne resolution");

								filtered.add(accepted);

								mymodel_json.PutStrInObj(DataTpl,"width_image_select",width + "");
								mymodel_json.PutStrInObj(DataTpl,"height_image_select",height + "");

							}

						}

					}
				}

				int count_filtered_list = filtered.size();

				// The last element of the filtered list is only logged. The returned list is the
				// whole filtered list; when no size matches, the camera's own list is returned, as
				// the camera takes the first size of the list.
				if (count_filtered_list > 0) {
					int target_size_filtered_list = count_filtered_list - 1;
					highest_filtered = filtered.get(target_size_filtered_list);
					Log.d(TAG, "highest_filtered : " + highest_filtered);
				}

				return filtered.isEmpty() ? test_phot_res : filtered;

			}

		});

		// Listener creation
		mCameraView.addCameraListener(new CameraListener() {

			@Override
			public void onPictureTaken(PictureResult result) {

				// Picture bytes as delivered by the camera, passed unchanged to ProcessImg.Start.
				byte[] data = result.getData();

				Log.d(TAG, "onPictureTaken start");

				// Called for the <table>_file table before the guards; its result is not used
				// here.
				mymodel_tool.check_table_sqlite(mAct,tpl_table_name + "_file");

				if (mAct == null) {
					Log.d(TAG, "mAct est null");
					return;
				}

				// The guards stop the save when there is no parent item id; an empty id also shows
				// an error toast.
				if (get_id_item == null) {
					Log.d(TAG, "get_id_item est null");
					return;
				}

				if (get_id_item.equals("")) {
					Log.d(TAG, "get_id_item est vide");
					mymodel_toast.make_toasty(mContext, "erreur pas de article id", "error");
					return;
				}

				Log.d(TAG, "onPictureTaken mAct est OK :) " + tpl_table_name);

				// An empty table name only logs the byte count and saves nothing.
				if (!tpl_table_name.equals("")) {
					ProcessImg.Start(mAct, get_id_page, data, DataTpl, tpl_table_name, get_id_item);
				}else {
					Log.d(TAG, "pas de nom de table donné ... " + data.length);
				}

			}

		});

	}

	/**
	 * close and destroy sit in separate try blocks so a failing close still lets destroy run; a
	 * null camera view only logs.
	 */
	public void clear_view() {

		Log.d(TAG, "clear_view start :p");

		if (mCameraView != null) {

			try {
				mCameraView.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mCameraView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mBackgroundHandler != null) {
				mBackgroundHandler.getLooper().quitSafely();
				mBackgroundHandler = null;
			}

		} else {
			Log.v(TAG, "Surface déjà détruite : " + tpl_table_name);
		}

	}


	/**
	 * Rebinds context fields, registers the receiver, resets recording state and rebuilds the
	 * camera on every resume.
	 */
	@Override
	public void onResume() {

		Log.d(TAG, "onResume PHOTOS");

		super.onResume();

		mContext = this;
		mAct = this;

		// verfifie qu'on retourne bien dans la meme page conteneur
		mymodel_pref.put_my_value_string_preference(this,"current_broadcast_name",broadcast_name);

		// creation du BROADCAST LISTENER si pas déjà créé
		mymodel_broadcast.create_broadcast(mAct,broadcast_name,mMessageReceiver);

		// Resetting the flag means the next take_movie starts a new file rather than stopping one.
		IsMovieRecording = false;

		// creation du tableau à partir du histoires des flashs
		create_array_flash();

		init_cam_after_write_fct();

	}

	/**
	 * Only the receiver is removed here; the camera stays open until the next clear_view,
	 * BackDirective or onDestroy.
	 */
	@Override
	public void onPause() {

		super.onPause();

		mymodel_broadcast.remove_broadcast(mAct,broadcast_name,mMessageReceiver);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		mCameraView.destroy();

		if (mBackgroundHandler != null) {
			mBackgroundHandler.getLooper().quitSafely();
			mBackgroundHandler = null;
		}

	}

	/**
	 * Throws when the result does not carry exactly one permission and one grant value; a denial
	 * only shows a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
			if (requestCode != REQUEST_CAMERA_PERMISSION) {
					return;
			}

			if (permissions.length != 1 || grantResults.length != 1) {
					throw new RuntimeException("Error on requesting camera permission.");
			}

			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, R.string.camera_permission_not_granted,
						Toast.LENGTH_SHORT).show();
			}

			// No need to start camera here; it is handled by onResume
	}



	/**
	 * In edit mode, when the table has a row for get_id_item, thumbnails come from <table>_file
	 * filtered by article_id, deleted_on and cat; otherwise they come from the ObjectTmp<table>
	 * object in preferences, converted to hashmaps.
	 */
	private void LoadPic(Activity mAct){

		Log.v(TAG, "LoadPic... " + tpl_table_name);

		mCameraView.setVisibility(View.VISIBLE);

		JSONObject ObjectTmpTest = mymodel_sqlite.get_tbl_sqlite(mAct,tpl_table_name,"id",get_id_item,"","");

		boolean possede_id_parent = false;

		if(ObjectTmpTest != null)
		{
			Log.d(TAG,"jai un resultat sqlite pour id " + tpl_table_name + " => " + get_id_item + " => ObjectTmpTest : " + ObjectTmpTest);
			possede_id_parent = true;
		}


		// If the file table check fails, returns before touching the strip, leaving it as it was.
		boolean table_is_ok = mymodel_json.BooleanIsInObj(mymodel_tool.check_table_sqlite(mAct, tpl_table_name_file), "table_is_ok");

		if(table_is_ok == false)
		{
			Log.e(TAG,"erreur impossible de créer la table : " + tpl_table_name_file);
			return;
		}else{
			Log.e(TAG,"validation ok table : " + tpl_table_name_file);
		}

		Log.d(TAG,"CAM obtenir liste des fichiers");

		// me baser sur le chargement mode direction
		// pour chercher si c'est le contradictoire

		JSONObject h_obj = mymodel_history.PrevHistory(mAct);
		var id_page_prev = mymodel_json.StrIsInObj(h_obj,"id_page");

		// priorite est le mode racine OU le mode edition sinon le parent
		ArrayList data_list = null;

		// si nous sommes sur le mode edition
		if(possede_id_parent){

			Log.d(TAG,"je suis en mode EDIT SQLITE : " + get_id_page);
			Log.d(TAG, "LoadFile start pour " + tpl_table_name + " et id " + get_id_item);

			// Columns and values are pipe-separated lists in matching order, so article_id takes
			// get_id_item and the next two take the remaining values.
			data_list = mymodel_sqlite.get_tbl_liste_sqlite_hashmap(mAct, tpl_table_name_file, "article_id|deleted_on|cat", get_id_item+ "|\"\"|\"\"", "", "", "");

			// When the previous history page is this fixed page id, the list is queried again with
			// cat set to 2, replacing the first result.
			if(id_page_prev.equals("7NRWYpAG")){

				// info le mode contradictoire remplace le 0
				Log.d(TAG, "filtrer pour afficher uniquement les photos contradictoires");
				data_list = mymodel_sqlite.get_tbl_liste_sqlite_hashmap(mAct, tpl_table_name_file, "article_id|deleted_on|cat", get_id_item+ "|\"\"|2", "", "", "");

			}


		}else{

			// bien faire la difference du mode ajout simple

			Log.d(TAG,"je suis PAS en mode EDIT SQLITE");
			Log.d(TAG,"Conversion children JSON en hashmap");

			String ObjectTmp_key = "ObjectTmp" + tpl_table_name;

			Log.d(TAG,"retrouve valeur dans => " + ObjectTmp_key);

			String ObjectTmp_var = "ObjectTmp"+tpl_table_name;

			JSONObject ObjectTmp = mymodel_pref.get_my_value_object_preference(mAct, ObjectTmp_var);

			Log.d(TAG,"ObjectTmp valeur dans => " + ObjectTmp);

			data_list = mymodel_hashmap.JSONtoArrayList(ObjectTmp);

		}

		int count_items = 0;
		if(data_list != null){
			count_items = data_list.size();
		}else{
			Log.e(TAG,"KO data_list est vide");
		}

		// Any rows make the strip visible with a horizontal layout; no rows or a null list hide
		// it.
		if(count_items > 0){

			Log.d(TAG, "OK data_list x1 " + data_list.toString());
			ToolbarPhotoThumb.setVisibility(View.VISIBLE);

					try {

						Log.v(TAG, "OK Injection dans la liste");
						LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mAct, RecyclerView.HORIZONTAL, false);
						ToolbarPhotoThumb.setLayoutManager(linearLayoutManager);

						try
						{
								adapter = new SearchImageAdapter(mAct, data_list, tpl_table_name);
						}catch (Exception e){
								e.printStackTrace();
						}

						if(adapter != null)
						{
								ToolbarPhotoThumb.setAdapter(adapter);
						}

					} catch (Exception e) {

						e.printStackTrace();
						Log.e(TAG, "ERREUR CHARGEMENT");

					}

					adapter.notifyDataSetChanged();

		}else{

			Log.w(TAG, "pas d'images associées à cet élément");
			ToolbarPhotoThumb.setVisibility(View.GONE);

		}

	}


	/**
	 * Flattens mask files into one list: masque_photo parents are read ordered by pos as a number,
	 * and each parent's files are appended in pos order.
	 */
	private void LoadPicMask(Activity mAct){

		Log.v(TAG, "LoadPicMask... masque_photo");
		Log.d(TAG, "LoadFile start pour masque_photo_file et id " + get_id_item);

		String query_str = "SELECT * FROM masque_photo ORDER BY CAST(pos AS INTEGER) ASC";

		Log.d(TAG,"req LoadPicMask : " + query_str);

		JSONArray data_list_parent = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mContext, query_str);
		JSONArray data_list = new JSONArray();

		Log.d(TAG,"data_list_parent " + data_list_parent);

		int count_parent = mymodel_json.LengthJSonArray(data_list_parent);

		Log.d(TAG,"count_parent " + count_parent);

		for(int i = 0; i < count_parent; i++)
		{

			JSONObject mObj = mymodel_json.ObjIsInArrayIndex(data_list_parent, i);

			String val_id = mymodel_json.StrIsInObj(mObj,"id");

			// The value list ends with an empty entry after the pipe, so deleted_on is matched
			// against an empty value.
			JSONArray arr = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, "masque_photo_file", "article_id|deleted_on",""+val_id+"|", "pos", "asc","");

			int count_child = mymodel_json.LengthJSonArray(arr);

			for(int k = 0; k < count_child; k++)
			{
				// cree objet a inserer
				JSONObject mObjSource = mymodel_json.ObjIsInArrayIndex(arr, k);

				// JsonObj is the same object as the fetched row, so pos_parent is added to that
				// row; for parents A with two files and B with one, the list holds three entries
				// tagged "0", "0" and "1".
				JSONObject JsonObj = mObjSource;
				mymodel_json.PutStrInObj(JsonObj,"pos_parent",""+i+"");

				mymodel_json.PutObjInArray(data_list, JsonObj);

			}

		}

		int count_children = mymodel_json.LengthJSonArray(data_list);

		if(count_children > 0) {

			Log.d(TAG, "OK data_list count_children : " + data_list);
			ToolbarPhotoMask.setVisibility(View.VISIBLE);

			try {

				Log.v(TAG, "OK Injection dans la liste");
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mAct, RecyclerView.HORIZONTAL, false);
				ToolbarPhotoMask.setLayoutManager(linearLayoutManager);

				MaskImageAdapter adapter = new MaskImageAdapter(mAct, data_list, "masque_photo");
				ToolbarPhotoMask.setAdapter(adapter);

			} catch (Exception e) {

				e.printStackTrace();
				Log.e(TAG, "ERREUR CHARGEMENT");

			}

			// revient à la position enregistrée
			Log.e(TAG,"scrollToPosition");

			// Scrolls back to the index stored in the preference masque_position.
			String pos_string = mymodel_pref.get_my_value_string_preference(mAct,"masque_position");
			Log.e(TAG,"pos_string : " + pos_string);

			int pos = mymodel_json.StrToInt(pos_string);
			Log.e(TAG,"pos : " + pos);

			ToolbarPhotoMask.scrollToPosition(pos);

		}else{

			Log.w(TAG, "pas d'images associées à cet élément");
			ToolbarPhotoMask.setVisibility(View.GONE);

		}

	}



	private void start_timer() {

		countSecMP4 = 0;
		TimerVideoRecord.setVisibility(View.VISIBLE);
	}


	private void stop_timer() {

		countSecMP4 = 0;
		TimerVideoRecord.setVisibility(View.GONE);
	}



/**
 * Does not call super, so back presses go only through BackDirective.
 */
public void onBackPressed() {

		BackDirective();

}


	/**
	 * The preference and ObjectTmp reads are only logged; the camera is released before the
	 * service navigates back.
	 */
	public void BackDirective() {

		Log.v(TAG, "BackDirective Cam()");


		var test_broadcastname = mymodel_pref.get_my_value_string_preference(mContext,"current_broadcast_name");
		Log.d(TAG,"test_broadcastname   => " + test_broadcastname);

		String ObjectTmp_var = "ObjectTmp"+tpl_table_name;
		JSONObject ObjectTmp = mymodel_pref.get_my_value_object_preference(mContext, ObjectTmp_var);
		Log.d(TAG,"BackDirective ObjectTmp valeur dans => " + ObjectTmp);

		clear_view();

		MainApp.service.activityBack(mAct,0,null);

	}


	/**
	 * Takes an object with id_file, finds that masque_photo_file row and stores its parent id as
	 * the global masque_photo preference before anything else.
	 */
	private void ChangeMask(JSONObject button_obj) {

		Log.i(TAG,"ChangeMask start => " + button_obj);

		var file_id = mymodel_json.StrIsInObj(button_obj, "id_file");

		JSONObject file_obj = mymodel_sqlite.get_tbl_sqlite(mContext,"masque_photo_file", "id",file_id + "","","");

		String masque_photo_id = mymodel_json.StrIsInObj(file_obj, "article_id");

		// mise à jour global
		mymodel_pref.put_id_in_pref(mContext, "masque_photo", masque_photo_id);

		// For this fixed parent id the overlay is hidden and no image is loaded.
		if(masque_photo_id.equals("OlygoSQi")){

			// masque l'image du masque
			ImageMask.setVisibility(View.INVISIBLE);
			return;

		}

		ImageMask.setVisibility(View.VISIBLE);

		var loadme_parent = mymodel_sqlite.get_tbl_sqlite(mContext,"masque_photo", "id", masque_photo_id + "","","");
		Log.i(TAG,"loadme_parent => " + loadme_parent);

		var elem_title_fr = mymodel_json.StrIsInObj(loadme_parent, "title_fr");
		// Shows the parent's title_fr as a success toast, then reloads the mask strip when it
		// exists.
		mymodel_toast.make_toasty(mAct,elem_title_fr,"success");

		try {
				if (ToolbarPhotoMask != null) {
						LoadPicMask(mAct);
				}
		}catch (Exception e){
				e.printStackTrace();
		}

		File PathImgEditOn = mymodel_file.mkdirspec(mAct, "masque_photo", "");

		String width_file = mymodel_json.StrIsInObj(file_obj,"width_file");
		String height_file = mymodel_json.StrIsInObj(file_obj,"height_file");
		String ext = mymodel_json.StrIsInObj(file_obj,"ext");

		String filename_jpeg = PathImgEditOn.getPath()+File.separator+"/"+ file_id + "." + ext;
		Log.i(TAG,"filename_jpeg => " + filename_jpeg);

		ImageMask.setImageBitmap(BitmapFactory.decodeFile(filename_jpeg));
		// ImageView.setAlpha(int) takes 0 to 255, so 80 gives about 31 percent opacity.
		ImageMask.setAlpha(80);

		var mycolor = "#90EE90";

		var color = mymodel_string.StrToColor(mycolor);

		// hauteur du calculateur
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Log.i(TAG,"runOnUiThread start");

				int width = mCameraView.getWidth();

				Log.i(TAG,"width_camera_view : " + width);
				int height = mCameraView.getHeight();

				if(width == 0)
				{
					return;
				}

				int height_dip = mymodel_tpl.PxToDp(height);
				Log.i(TAG,"height_camera_view : " + height+"");
				Log.i(TAG,"height_camera_view_dip : " + height_dip+"");

				ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT);

				try {
						ImageMask.setLayoutParams(params);
				}catch (Exception e){
						e.printStackTrace();
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run(){
						return;
					}
				});

			}
		});

	}

/**
 * The loop only logs each entry; the next mode is the current one plus 1, wrapping after 3, so 2
 * goes to 3 (TORCH) and 3 goes to 0 (OFF).
 */
private void flash_mode() {

	Log.i(TAG,"flash_mode start");

	Log.d(TAG,"current_id_flash : " + current_id_flash);

	var count_obj = mymodel_json.LengthJSonArray(ModeFlashArr);
	Log.i(TAG,"count_obj : " + count_obj);

	int new_mode = 0;

	for(int i = 0; i < count_obj; i++)
	{
		var mFl = mymodel_json.ObjIsInArrayIndex(ModeFlashArr, i);
		Log.i(TAG,"mFl " + i +" : "+mFl);

		var mInt = mymodel_json.IntIsInObj(mFl,"id");
		Log.i(TAG,"mInt "+mInt);

		if(current_id_flash == mInt) {
			Log.i(TAG,"mode flash en cours --------");
		}

		Log.i(TAG,"mFl " + i +" : "+mFl);

		var name = mymodel_json.StrIsInObj(mFl, "name");
		Log.i(TAG,"name " + i +" : "+name);

		var state = mymodel_json.StrIsInObj(mFl, "state");
		Log.i(TAG,"state " + i +" : "+state);
	}

	if(current_id_flash == 3) {
		 new_mode = 0;
	}
	else
	{
		 new_mode = current_id_flash + 1;
	}

	Log.i(TAG,"new_mode " + new_mode);

	// The toast name comes from the array entry at the new index.
	var new_mode_obj = mymodel_json.ObjIsInArrayIndex(ModeFlashArr, new_mode);
	Log.i(TAG,"new_mode_obj : " + new_mode_obj);
	var name = mymodel_json.StrIsInObj(new_mode_obj,"name");

	Log.i(TAG,"current_id_flash est " + current_id_flash + " soit nom => " + name);

	mymodel_toast.make_toast(mContext,"Mode " + name);

	// Each of the four indexes sets its own Flash value, and current_id_flash is updated last, so
	// the next call starts from this mode.
	if(new_mode == 0){
		mCameraView.setFlash(Flash.OFF);
	}

	if(new_mode == 1){
		mCameraView.setFlash(Flash.ON);
	}

	if(new_mode == 2){
		mCameraView.setFlash(Flash.AUTO);
	}

	if(new_mode == 3){
		mCameraView.setFlash(Flash.TORCH);
	}

	// applique le nouveau mode flash

	current_id_flash = new_mode;
}

}
