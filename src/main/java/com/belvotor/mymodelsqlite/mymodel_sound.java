package com.belvotor.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.belvotor.R;

public class mymodel_sound {

    public static String TAG = "mm_sound";

    // ------------------------------------------------------------------------------------------------------------------------------------------
    // Joue le son alerte photo envoyée
    // ---
    // @Entree :
    // ---
    // mAct
    // ---
    // @Sortie
    // ---
    //
    // ------------------------------------------------------------------------------------------------------------------------------------------
    public static void playsound(Activity mAct) {
        Log.v(TAG, "playsound");
        if (mAct == null) {
            Log.v(TAG, "mAct est null");
            return;
        }
        AudioManager audio = (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        MediaPlayer mMediaToPlay = MediaPlayer.create(mAct, R.raw.sentnc16);
        try {
            mMediaToPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mMediaToPlay.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mMediaToPlay.release();
        }
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------
    // Joue le son alerte photo envoyée
    // ---
    // @Entree :
    // ---
    // mAct
    // ---
    // @Sortie
    // ---
    //
    // ------------------------------------------------------------------------------------------------------------------------------------------
    public static void playsound(Activity mAct, String just_embeded) {
        Log.v(TAG, "playsound");
        int get_sound = R.raw.sentnc16;

        if (mAct == null) {
            Log.v(TAG, "mAct est null");
            return;
        }

        AudioManager audiop = (AudioManager) mAct.getSystemService(Context.AUDIO_SERVICE);

        Boolean check_sound = false;

        switch (audiop.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                Log.i("MyApp","Silent mode");
                check_sound=true;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.i("MyApp","Vibrate mode");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("MyApp","Normal mode");
                break;
        }

        if(check_sound){
            Log.e(TAG,"pas de son");
            return;
        }

        audiop.setStreamVolume(AudioManager.STREAM_MUSIC, (audiop.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2), 0);

        if(just_embeded.equals("ok")){
            get_sound = R.raw.beep06;
        }

        if(just_embeded.equals("ko")){
            get_sound = R.raw.beep10;
        }

        MediaPlayer mMediaToPlay = MediaPlayer.create(mAct, get_sound);

        try {
            mMediaToPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mMediaToPlay.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mMediaToPlay.release();
        }
    }
}
