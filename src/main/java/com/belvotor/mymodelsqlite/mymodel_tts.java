/*
 * Speaks a message through the shared SpeakerService.mtts engine unless the tts_enabled preference
 * is "false". Nothing is spoken when the engine is null.
 */
package com.belvotor.mymodelsqlite;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.belvotor.Service.SpeakerService;

public class mymodel_tts {
    public static void tts_speak(Context ctx, String tts_msg) {

        String TAG = "TTS";

        Log.i(TAG, "tts_speak => "+tts_msg);
        String running_tts = mymodel_pref.get_my_value_string_preference(ctx,"tts_enabled");
        Log.i(TAG, "String running_tts  => "+running_tts);

        // Any value other than exactly "false" enables speech.
        if (running_tts.equals("false")) {
            Log.i(TAG, "tts non activé");
            return;
        } else {
            Log.i(TAG, "tts activé");
        }

        // PARTIE TTS
        if (SpeakerService.mtts != null) {
            try {

                // Replaces every occurrence, even inside words, so "nbrs" becomes "nombres".
                tts_msg = tts_msg.replace("nbr","nombre");

                // QUEUE_FLUSH cuts off any utterance still playing or queued.
                SpeakerService.mtts.speak(tts_msg, TextToSpeech.QUEUE_FLUSH, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
