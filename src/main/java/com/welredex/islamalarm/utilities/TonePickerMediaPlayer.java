package com.welredex.islamalarm.utilities;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one built-in tone at a time as a preview in the tone picker.
 */
public class TonePickerMediaPlayer {
    private static TonePickerMediaPlayer instance;
    private MediaPlayer mp;

    public static synchronized TonePickerMediaPlayer getInstance() {
        if (instance == null) instance = new TonePickerMediaPlayer();

        return instance;
    }

    /**
     * Stops any earlier preview first. The callback runs once the tone has played to its end.
     */
    public void play(Context context, int resId, final OnCompletionListener callback) {
        stop();
        mp = MediaPlayer.create(context, resId);
        if (mp == null) return;
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                stop();
                callback.onComplete();
            }
        });
        mp.start();
    }

    public void stop() {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    public interface OnCompletionListener {
        void onComplete();
    }
}
