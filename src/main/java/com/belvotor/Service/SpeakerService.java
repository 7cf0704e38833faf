package com.belvotor.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.belvotor.mymodelsqlite.mymodel_locale;

import java.util.Locale;

/**
 * Holds the text-to-speech engine shared through the static mtts (mymodel_tts.tts_speak) while the
 * service runs.
 */
public class SpeakerService extends Service {

    public static String TAG = "SpeakerService";

    public static TextToSpeech mtts = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mtts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS || mtts == null) {
                    Log.e(TAG, "TextToSpeech init KO : " + status);
                    return;
                }
                // speak in the device language, else in the engine default
                int result = mtts.setLanguage(new Locale(mymodel_locale.get_lg()));
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e(TAG, "langue non supportée : " + mymodel_locale.get_lg());
                }
                Log.d(TAG, "TextToSpeech prêt");
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mtts != null) {
            mtts.stop();
            mtts.shutdown();
            mtts = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
