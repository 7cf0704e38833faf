/*
 * Runs a foreground location service that requests high-accuracy fused location fixes every 5
 * seconds and publishes them to shared preferences for the rest of the app. onCreate checks
 * location permission and the trackergps table, registers mMessageReceiver on the location_service
 * broadcast and calls CreateNotif. CreateNotif puts the service in the foreground and connects a
 * GoogleApiClient, whose onConnected callback starts fused updates through startLocationUpdates.
 * Each fix goes through fn_update, which writes position, speed, heading and a timeLimit value to
 * preferences, and then through onLocationChanged, which hands it to BackgroundServiceFct. Compass
 * readings arrive in onOrientationChanged and are corrected to true north using the latest fix,
 * while a STOP action ends the service and address broadcasts become notifications only when the
 * address changes.
 */
package com.belvotor.Service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.belvotor.R;
import com.belvotor.app.MainApp;
import com.belvotor.mymodelsqlite.mymodel_broadcast;
import com.belvotor.mymodelsqlite.mymodel_date;
import com.belvotor.mymodelsqlite.mymodel_extra;
import com.belvotor.mymodelsqlite.mymodel_gps;
import com.belvotor.mymodelsqlite.mymodel_json;
import com.belvotor.mymodelsqlite.mymodel_login;
import com.belvotor.mymodelsqlite.mymodel_notification;
import com.belvotor.mymodelsqlite.mymodel_pref;
import com.belvotor.mymodelsqlite.mymodel_string;
import com.belvotor.mymodelsqlite.mymodel_tool;

import java.text.DecimalFormat;

import org.json.JSONObject;
import org.osmdroid.views.overlay.compass.IOrientationConsumer;
import org.osmdroid.views.overlay.compass.IOrientationProvider;

public class MyLocationService extends Service implements LocationListener, IOrientationConsumer, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GpsStatus.Listener {
    Service mService;
    public static String TAG="GPS.service";
    public static String str_receiver = "servicetutorial.service.receiver";
    boolean isGPSEnable=false;
    boolean isNetworkEnable=false;
    double latitude;
    double longitude;
    String prev_longitude_str = "";
    private static float gpsspeed;
    Intent intent;
    String info_b="";
    /**
     * These fields are static, so their values are shared by every instance of the service and
     * persist while the process lives.
     */
    private static String latitude_str="";
    private static String longitude_str="";
    private static String north_value_str="";
    private static String prev_latitude_str = "";
    Context mContext;
    private static IOrientationProvider compass;
    int deviceOrientation=0;
    float gpsbearing;
    /**
     * Position and time of the latest fix as floats. fn_update sets them and onOrientationChanged
     * reads them to build the geomagnetic field; they stay 0 until the first fix.
     */
    float lat=0;
    float lon=0;
    float alt=0;
    long timeOfFix=0;
    /**
     * trueNorth is the corrected heading. trueNorth_old holds the value last written to
     * preferences, so a write can be skipped when the rounded heading has not changed.
     */
    Float trueNorth=0f;
    Float trueNorth_old=0f;
    /**
     * Setting the fastest interval equal to the normal interval means fixes computed for other
     * apps are not delivered faster than this service's own 5000 ms cadence.
     */
    private static final long UPDATE_INTERVAL = 5 * 1000;  /* 5 secs */
    private static final long FASTEST_INTERVAL = 5 * 1000; /* 5 secs */
    private GoogleApiClient googleApiClient;
    Location location;
    public static LocationManager locationManager;
    private LocationRequest locationRequest;
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mFusedLocationClient; // GOOGLE API
    /**
     * Only a START action in onStartCommand sets this, and PauseUpdate does nothing while it is
     * false.
     */
    Boolean IsStarted=false;
    JSONObject DataLogin;
    Boolean isDev=false;

    public MyLocationService() {
        Log.e(TAG, "GPS MyLocationService");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only through start
        // commands and broadcasts.
        return null;
    }


    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    public void onGpsStatusChanged(int event) {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "GPS onCreate");
        mService = this;
        mContext = this;
        intent = new Intent(str_receiver);
        isDev = mymodel_login.user_is_dev(mContext);

        // When permission is granted but the trackergps check fails, onCreate returns here, so
        // neither the receiver nor the foreground notification and location updates are set up.
        // Without permission the table is not checked, and setup continues.
        if (mymodel_gps.PermValidGPS(mContext)) {
            Log.v(TAG, "Permission GPS OK ");

            JSONObject json_table_check = mymodel_tool.check_table_sqlite(mService, "trackergps");
            if (! mymodel_json.BooleanIsInObj(json_table_check,"table_is_ok")){
                Log.e(TAG,"trackergps existe pas .... arrêt");
                return;
            }
            else{
                Log.e(TAG,"table trackergps OK");
            }
        }
        // This is the same name that get_nominatim puts in its request object as broadcast_name,
        // and the same one onDestroy uses to unregister.
        mymodel_broadcast.create_broadcast(mContext,"location_service",mMessageReceiver);
        // CreateNotif puts the service in the foreground and starts the Google API connection that
        // eventually triggers location updates.
        CreateNotif();
    } // onCreate

    @Override
    public void onDestroy() {
        super.onDestroy();
        mymodel_broadcast.remove_broadcast(mContext, "location_service", mMessageReceiver);
    }

    /**
     * GoogleApiClient calls this after connect() in CreateNotif succeeds. A check result of 0
     * equals PackageManager.PERMISSION_GRANTED, so updates start when either fine or coarse
     * location is granted; otherwise nothing happens.
     */
    public void onConnected(@Nullable Bundle bundle) {
        int permissionCheckFine = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCoarseFine = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheckFine == 0 || permissionCoarseFine == 0) {
            startLocationUpdates();
            return;
        }
    }

    private void startLocationUpdates() { // activé lors du lancement du service
        Log.d(TAG, "startLocationUpdates start");
        if (this.isDev){
            Log.d(TAG, "utilisateur de type developpeur");
        }
        else{
            Log.d(TAG, "utilisateur pas de type developpeur");
        }

        Log.v(TAG, "mFused startLocationUpdates");

        locationRequest = new LocationRequest();
        // High accuracy priority favours GPS fixes over network-based ones, at a higher battery
        // cost.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(UPDATE_INTERVAL); // 5 sec
        locationRequest.setFastestInterval(FASTEST_INTERVAL); // 5 sec

        int permissionCheckFine = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheckCoarse = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheckFine != PackageManager.PERMISSION_GRANTED || permissionCheckCoarse != PackageManager.PERMISSION_GRANTED) {
            // updates are requested regardless of the result
        }

        // Fixes can arrive in batches, and each location in the result is handled in order.
        // fn_update runs first, so the lat, lon, alt and preference values already describe this
        // fix when onLocationChanged forwards it.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                for (Location location : locationResult.getLocations()) {
                    fn_update(location);
                    onLocationChanged(location);
                    if (isDev){
                    }
                }
            }
        };
        Log.d(TAG, "requestLocationUpdates start");
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        try {

            // Looper.myLooper() makes the callbacks run on the looper of the calling thread. The
            // broad catch logs any failure, including a SecurityException, and the service keeps
            // running without updates.
            mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback,
                    Looper.myLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Limits reverse-geocoding requests to at most one every 30 seconds using the last_nominatim
     * preference, then builds a request object. That object holds the nominatim.php URL, the reply
     * routing names and the current mylat and mylng preference values. Example: a stored time 12 s
     * ago gives about 12000, which is below 30000, so the method returns; a time 45 s ago lets it
     * proceed.
     */
    public static void get_nominatim(Context p_Context){
        Log.e(TAG,"get_nominatim start");
        String last_nominatim = mymodel_pref.get_my_value_string_preference(p_Context,"last_nominatim");
        // On the first call, "now" stands in for the stored time, so the interval is about 0 and
        // the call returns without sending. That time is stored in that case, so a later call
        // made 30 s or more afterwards proceeds.
        if (last_nominatim.equals("")){
            last_nominatim = mymodel_date.gen_date();
            mymodel_pref.put_my_value_string_preference(p_Context,"last_nominatim",last_nominatim);
        }
        long time_intval = mymodel_date.twoDatesBetweenTimeNow(last_nominatim);
        Log.e(TAG,"time_intval : " + time_intval);
        if (time_intval < 30000L){
            Log.e(TAG,"arret car délai entre deux demandes pas assez important : " + time_intval);
            return;
        }
        // The new timestamp is stored before the request is built, so the next 30 s window counts
        // from this attempt.
        mymodel_pref.put_my_value_string_preference(p_Context,"last_nominatim",mymodel_date.gen_date());

        String cur_lat_str = mymodel_pref.get_my_value_string_preference(p_Context,"mylat");
        String cur_lng_str = mymodel_pref.get_my_value_string_preference(p_Context,"mylng");
        String page_name = "nominatim.php";
        String url = MainApp.sync_url_api + page_name + "?current_enterprise=" + MainApp.id_app;
        JSONObject obj_send = new JSONObject();
        mymodel_json.PutStrInObj(obj_send,"url",url);
        mymodel_json.PutStrInObj(obj_send,"function_name","nominatim_return");
        mymodel_json.PutStrInObj(obj_send,"broadcast_name","location_service");
        JSONObject post_data = new JSONObject();
        mymodel_json.PutStrInObj(post_data,"lat",cur_lat_str);
        mymodel_json.PutStrInObj(post_data,"lng",cur_lng_str);
        mymodel_json.PutObjInObj(obj_send,"post_data",post_data);
    }


    /**
     * Asks the fused client for its cached last location. In the completion listener, which runs
     * asynchronously, it copies the coordinates to the mylat and mylng preferences, but only while
     * id_selected_SESSION is not empty. mFusedLocationClient is assigned in startLocationUpdates,
     * so this must run after that method.
     */
    private void getLastLocation() {
        try {
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            // A successful task can still carry a null result when no location is
                            // cached, so both checks are needed.
                            if (task.isSuccessful() && task.getResult() != null) {
                                Location mLastLocation = task.getResult();
                                Log.w(TAG,"ok last location : " + mLastLocation);
                                    String id = mymodel_string.gen_uuid();
                                    String id_session = mymodel_pref.get_my_value_string_preference(mContext,"id_selected_SESSION");
                                    Log.w(TAG,"id_session ? : " + id_session);
                                    if (!id_session.equals("")){
                                        Log.w(TAG,"id_session est pas vide donc je suis dans une session");
                                        String updated_on = mymodel_date.gen_date();
                                        String lat_string_fused = "" + mLastLocation.getLatitude();
                                        String lng_string_fused = "" + mLastLocation.getLongitude();
                                        Log.w(TAG,"lat_string_fused ? : " + lat_string_fused);
                                        Log.w(TAG,"lng_string_fused ? : " + lng_string_fused);
                                        JSONObject row = new JSONObject();
                                        mymodel_json.PutStrInObj(row,"id",id);
                                        mymodel_json.PutStrInObj(row,"_id_session",id_session);
                                        mymodel_json.PutStrInObj(row,"lat",lat_string_fused);
                                        mymodel_json.PutStrInObj(row,"lng",lng_string_fused);
                                        mymodel_json.PutStrInObj(row,"updated_on",updated_on);
                                        mymodel_json.PutStrInObj(row,"sended","0");
                                        // The coordinates are stored as full double text, unlike
                                        // fn_update, which passes them through removeafterpoint
                                        // first.
                                        mymodel_pref.put_my_value_string_preference(mContext,"mylat",lat_string_fused);
                                        mymodel_pref.put_my_value_string_preference(mContext,"mylng",""+lng_string_fused);
                                }
                            } else {
                                Log.w(TAG, "Failed to get location.");
                            }
                        }
                    });
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission." + unlikely);
        }
    }



    /**
     * START only marks the service as started, since the foreground notification and location work
     * already began in onCreate. STOP removes the foreground notification, requests the stop and
     * then calls PauseUpdate. A null action only logs. START_NOT_STICKY tells the system not to
     * recreate the service after it is killed unless more start intents are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "GPS onStartCommand");
        Log.i(TAG, "Received Start Foreground Intent : " + intent.getAction());
        if (intent.getAction() != null) {
            if (intent.getAction().equals("START")) {
                IsStarted = true;

            }
            else if (intent.getAction().equals("STOP")) {
                Log.i(TAG, "Received Stop Foreground Intent");
                stopForeground(true);
                stopSelf();
                PauseUpdate();
            }
        }
        return Service.START_NOT_STICKY;
    }



    /**
     * Clears notification 878, the stopped notice that PauseUpdate posts, then calls
     * startForeground with id 1. From API 26 on, the notification needs a channel, which
     * createChannel supplies. When fine location is granted, it builds the GoogleApiClient once
     * and connects it, which leads to onConnected.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void CreateNotif() {
        Log.v(TAG, "CreateNotif start");
        mymodel_notification.removeNotification(mContext,878);
        String NOTIFICATION_CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = createChannel();
        }

        // Create and show a persistent notification, for SDK 26 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Démarre service gps")
                    .setAutoCancel(true)
                    .build();
            startForeground(1, notification
            );
        }
        else{
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText("Démarre service gps");
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            startForeground(1, notification);
        }

        if (mymodel_gps.PermValidGPS(mContext)) {
            Log.v(TAG, "Permission GPS OK ");
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "test connection googleApiClient");

                // The null check stops repeated calls from building a second client; connect() is
                // then called on the existing one.
                if (this.googleApiClient == null) {
                    this.googleApiClient = new GoogleApiClient.Builder(this)
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this).build();
                }
                if (this.googleApiClient != null) {
                    this.googleApiClient.connect();
                } else {
                    Log.v(TAG, "googleApiClient est null");
                }
            }

        }
    } // CreateNotif


    /**
     * Creating a channel again with the same id does not duplicate it, so repeated calls leave a
     * single channel. IMPORTANCE_LOW shows the notification without sound. The id is returned even
     * when the manager is null and stopSelf has been requested.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private synchronized String createChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String name = "createChannel";
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel("createChannel", name, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            stopSelf();
        }
        return "createChannel";
    }


    @Override
    public void onOrientationChanged(float orientation, IOrientationProvider source) {
        // Declination depends on position and fix time; lat, lon, alt and timeOfFix are set from
        // each fix in fn_update, so before the first fix this corrects with the field at 0,0 and time 0.
        final GeomagneticField gmf = new GeomagneticField(lat, lon, alt, timeOfFix);
        // Example: a compass reading of 350° with a declination of +15° gives 365°, which the wrap
        // below turns into 5°.
        trueNorth = orientation + gmf.getDeclination();
        synchronized (trueNorth)
        {
            // Wrap values above 360
            if (trueNorth > 360.0f)
                trueNorth = trueNorth - 360.0f;

            if(gpsspeed > 0.01f)
            {
                //following gps direction
            }
            else{
                trueNorth = trueNorth; //following compass direction
            }
            // The pattern ### formats the heading as a whole number, so the preference is
            // rewritten only when the rounded heading changes; 123.2 and 123.4 both give 123 and
            // cause no write.
            DecimalFormat df = new DecimalFormat("###");

            String trueNorth_str = df.format(trueNorth);
            String trueNorth_old_str = df.format(trueNorth_old);
            if(!trueNorth_str.equals(trueNorth_old_str)) {
                trueNorth_old = trueNorth;

                Float compassHeading = orientation;

                info_b = "GPS Speed: " + gpsspeed + "m/s  GPS Bearing: " + gpsbearing + "\n" + "Device Orientation: " + deviceOrientation + "    Compass heading: " + compassHeading.intValue() + "\nTrue north: " + trueNorth.intValue() + " " + "\n";
                // intValue truncates, so a heading of 123.7 compares as 124 but is stored as 123.
                mymodel_pref.put_my_value_string_preference(mService,"mynorth",trueNorth.intValue()+"");

            }
        }
    }


    /**
     * This also implements the Google LocationListener method, and here the fused callback calls
     * it after fn_update.
     */
    @Override
    public void onLocationChanged(Location location) {
        BackgroundServiceFct.process_gps(mContext,location);
    } // onLocationChanged

    /**
     * Clears the shared static locationManager reference; the same field gates PauseUpdate.
     */
    public static void Pa2useUpdate() {
        Log.v(TAG, "Pa2useUpdate start");
        if (locationManager != null) {
            locationManager = null;
        }
    }

    /**
     * Posts the stopped notice with id 878, which CreateNotif clears on the next start, only after
     * a START and while the static locationManager is set. It then clears that reference, so a
     * second call posts nothing.
     */
    private void PauseUpdate() {
        Log.v(TAG, "PauseUpdate start");
        if (!this.IsStarted) {
            Log.v(TAG, "Service pas encore lancé");
            return;
        }
        if (locationManager == null) {
            return;
        } else {
            locationManager = null;
            JSONObject data = new JSONObject();
            mymodel_json.PutStrInObj(data,"msg_title","Service GPS arrêté à " + mymodel_date.gen_time());
            mymodel_json.PutStrInObj(data,"msg_text","Service GPS arrêté à " + mymodel_date.gen_time());
            mymodel_json.PutStrInObj(data,"id_notification","878");
            Log.e(TAG, "full_data : " + data);
            mymodel_notification.createNotificationv2(this, data);
        }
    } // PauseUpdate



    /**
     * Copies one fix into the shared fields and preferences. It stores trimmed latitude and
     * longitude text, speed in m/s and km/h, the current true-north heading from
     * onOrientationChanged, a timestamp and a timeLimit value.
     */
    private void fn_update(Location location) {

        Log.v(TAG, "fn_update start");
            float accuracy = location.getAccuracy();
            this.latitude_str = location.getLatitude() + "";
            longitude_str = "" + location.getLongitude();
            lat = (float) location.getLatitude();
            lon = (float) location.getLongitude();
            alt = (float) location.getAltitude();
            timeOfFix = location.getTime();

        JSONObject json_notif = new JSONObject();
        String text = latitude_str + "," + longitude_str + "," + mymodel_date.gen_date();
        mymodel_json.PutStrInObj(json_notif,"msg_title",text);
        mymodel_json.PutStrInObj(json_notif,"msg_text",text);
        mymodel_json.PutStrInObj(json_notif,"id_notification","777");

        if (this.isDev){
            Log.v(TAG, "developpeur donc envoi notification maj gps");
        }

        float speed_long = location.getSpeed();
        String speed_string = location.getSpeed() + "";

        // The emptiness checks below act on the text after removeafterpoint, because "" + double
        // is never empty before trimming.
        if (!this.latitude_str.equals("")) {
            this.latitude_str = mymodel_string.removeafterpoint(this.latitude_str,7);
            this.longitude_str = mymodel_string.removeafterpoint(this.longitude_str,7);
        }

        if (this.latitude_str.equals("")) {
            Log.e(TAG, " position invalide");
            return;
        }
        if (this.longitude_str.equals("")) {
            Log.e(TAG, " position invalide");
            return;

        }
        // Only the first valid fix seeds prev_longitude_str.
        if (this.prev_longitude_str.equals("")) {
            Log.d(TAG, "prev_longitude_str VIDE");
            this.prev_longitude_str = this.longitude_str;
        }
        if (this.prev_latitude_str.equals(this.latitude_str)) {
            Log.e(TAG, " pas de changement de latitude: " + this.prev_latitude_str);
        }
        // This uses the heading last computed by onOrientationChanged, truncated, and it stays 0
        // until a compass reading arrives.
        north_value_str = "" + this.trueNorth.intValue();

        Log.v(TAG, "MAJ pref. de " + this.latitude_str + ", " + this.longitude_str + " : north " + north_value_str + " , speed : " + speed_string);
        mymodel_pref.put_my_value_string_preference(mService,"mygpsdate", mymodel_date.gen_date());
        mymodel_pref.put_my_value_string_preference(mService,"mylat", this.latitude_str);
        mymodel_pref.put_my_value_string_preference(mService,"myspeed", speed_string);
        mymodel_pref.put_my_value_string_preference(mService,"mylng", longitude_str);
        mymodel_pref.put_my_value_string_preference(mService,"mynorth", north_value_str);

        // speed is in m/s
        float speedkmh = (3600 * speed_long) / 1000;
        mymodel_pref.put_my_value_string_preference(mService,"myspeedkmh", speedkmh+"");
        Log.v(TAG, "test pour ajouter point, speed_long => " + speed_long + " , speedKmH : " + speedkmh );
        // timeLimit defaults to 120 and drops to 10 above 4 km/h (about 1.11 m/s). For example,
        // 5.4 km/h gives 10, while 3.6 km/h (1 m/s) keeps 120. The test for speeds below 2.0 m/s
        // only logs and does not change the value.
        int timeLimit = 120;
        if (speed_long < 2.0) {
            Log.v(TAG, "a l'arret");
        }
        if (speedkmh > 4.0f) {
            Log.v(TAG, "marche");
            timeLimit = 10;
        }
        mymodel_pref.put_my_value_string_preference(mService,"timeLimit", ""+timeLimit);
    }



    /**
     * Handles location_service broadcasts. It reads the JSON extra button_object_str, parses that
     * object's result string into an object and takes its address. The address is posted as a
     * low-priority notification with id 123 only when it differs from the last_instruction
     * preference, which is then updated. As a result, the same place is announced once until a
     * different one arrives.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Bundle extra = intent.getExtras();
            // Broadcasts without extras are ignored.
            if (extra == null) {
                Log.i(TAG,"extras NULL ;p");
                return;
            }
            JSONObject button_object_str = mymodel_extra.GetExtraJson("button_object_str",extra);
            Log.i(TAG,"button_object worker service : " + button_object_str);

            JSONObject resultA = mymodel_json.StrToObject(mymodel_json.StrIsInObj(button_object_str,"result"));
            Log.i(TAG,"button_object worker resultA : " + resultA);

            String address =  mymodel_json.StrIsInObj(resultA,"address");
            Log.i(TAG,"AAAA : " + address);

            JSONObject push_data_obj = new JSONObject();
            mymodel_json.PutStrInObj(push_data_obj,"msg_title",address);
            mymodel_json.PutStrInObj(push_data_obj,"msg_text",address);
            mymodel_json.PutStrInObj(push_data_obj,"priority","LOW");
            mymodel_json.PutStrInObj(push_data_obj,"id_notification","123");
            String last_instruction = mymodel_pref.get_my_value_string_preference(mContext,"last_instruction");
            Log.i(TAG,"last_instruction ; " + last_instruction);
            if (!last_instruction.equals(address)){
                Log.i(TAG,"lieu PAS déjà ennoncé");
                mymodel_pref.put_my_value_string_preference(mContext,"last_instruction",address);
                mymodel_notification.createNotificationv2(mContext, push_data_obj);
            }
            else{
                Log.i(TAG,"lieu déjà ennoncé");
            }
        } // onReceive
    }; // mMessageReceiver




} // MyLocationService
