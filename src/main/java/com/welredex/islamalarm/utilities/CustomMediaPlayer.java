/*
 * Plays one alarm at a time: play() first clears any earlier alarm, then starts vibration, sets
 * the music stream volume and loops the chosen tone. All state lives in static fields, so every
 * caller of getInstance() shares one player, vibrator, saved volume and listener. Two handlers
 * drive the timing: one ends the alarm after five minutes, the other raises the volume step by
 * step when fading in. stop() tells the listener the alarm is over, then reset() tears everything
 * down and restores the volume saved when play() began.
 */
package com.welredex.islamalarm.utilities;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;

import com.welredex.islamalarm.model.Alarm;

import java.io.IOException;

public class CustomMediaPlayer {
    private static CustomMediaPlayer instance;
    private static MediaPlayer mp;
    private static Vibrator vibrator;
    private static AudioManager am;
    /**
     * Stream volume read before the alarm changed it; reset() writes it back, but only while am is
     * set, that is, after a play() with a nonzero volume.
     */
    private static int originalVolume;
    private static int alarmVolume;
    private static Handler volumeHandler = new Handler();
    private static Handler timerHandler = new Handler();

    private static OnCompletionListener callback;

    public static synchronized CustomMediaPlayer getInstance(){
        if(instance == null) instance = new CustomMediaPlayer();

        return instance;
    }

    public void play(final Context context, final Alarm alarm, OnCompletionListener callback){

        // Clears any alarm still running, including its listener, so a new play() never stacks a
        // second player, timer or vibration on an old one.
        reset();

        CustomMediaPlayer.callback = callback;
        // 5 * 60 * 1000 = 300000 ms, so after five minutes timerRunnable calls stop() even if
        // nobody dismisses the alarm.
        timerHandler.postDelayed(timerRunnable, 5 * 60 * 1000);

        if(alarm.useVibrate) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Repeat index 0 loops the pattern: no delay, 2000 ms on, 2500 ms off, then back to
            // the start until reset() cancels it.
            vibrator.vibrate(new long[]{0, 2000, 2500}, 0);
        }

        // A volume of 0 skips both the stream change and the tone, leaving only vibration, if on,
        // and the five-minute timer.
        if(alarm.volume != 0) {
            am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            originalVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            alarmVolume = alarm.volume;

            if(alarm.useFade) {
                volumeHandler.postDelayed(volumeRunnable, 0);

                am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
            else am.setStreamVolume(AudioManager.STREAM_MUSIC, alarm.volume, 0);

            startMediaPlayer(context, alarm);
        }

    }

    /**
     * On completion the finished player is released and a new one is built for the same tone, so
     * it repeats until reset(). A tone that cannot be opened ends the alarm at once through stop().
     */
    private void startMediaPlayer(final Context context, final Alarm alarm){
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                startMediaPlayer(context, alarm);
            }
        });
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        try {
            // toneIndex 0 and 1 read a URI from the alarm and end the alarm when it is null or
            // empty; any other index plays the alarm's raw resource, and a null descriptor returns
            // with the player left unprepared.
            switch (alarm.toneIndex) {
                case 0:
                    Uri sdUri = alarm.getToneSDUri();
                    if (sdUri == null || sdUri.toString().length() == 0) {
                        callback.onComplete();
                        reset();
                        return;
                    }
                    mp.setDataSource(context, sdUri);
                    break;
                case 1:
                    Uri notifUri = alarm.getToneNotifUri();
                    if (notifUri == null || notifUri.toString().length() == 0) {
                        callback.onComplete();
                        reset();
                        return;
                    }
                    mp.setDataSource(context, notifUri);
                    break;
                default:
                    AssetFileDescriptor afd = context.getResources().openRawResourceFd(alarm.getResId());
                    if (afd == null) return;
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    break;
            }

            mp.prepareAsync();
        }
        catch(IllegalArgumentException e) { e.printStackTrace(); stop(); }
        catch(SecurityException e) { e.printStackTrace(); stop(); }
        catch(IllegalStateException e) { e.printStackTrace(); stop(); }
        catch(IOException e) { e.printStackTrace(); stop(); }
        catch(Exception e) { e.printStackTrace(); stop(); }
    }

    private Runnable volumeRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before raising, so it repeats every 2000 ms until raiseVolume()
            // removes it.
            volumeHandler.postDelayed(this, 2000);
            raiseVolume();
        }
    };

    /**
     * Raises the stream one step per run until it reaches alarmVolume, then cancels the repeat;
     * going from 0 toward 5 with one-step raises, the runs at 0, 2, 4, 6 and 8 s raise it and the
     * run at 10 s sees 5 and stops.
     */
    private void raiseVolume(){
        if(am.getStreamVolume(AudioManager.STREAM_MUSIC) < alarmVolume) am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        else if(volumeHandler!=null && volumeRunnable != null) volumeHandler.removeCallbacks(volumeRunnable);
    }

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    /**
     * Notifies the listener before reset(), because reset() clears the listener.
     */
    public void stop(){
        if(callback != null) callback.onComplete();
        reset();
    }

    /**
     * Each part is undone only if it was set up, so reset() does nothing harmful on an idle
     * player; it drops the listener without calling it.
     */
    public void reset(){
        if(mp!=null){
            mp.stop();
            mp.release();
            mp = null;
        }
        if(am!=null){
            am.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
            am = null;
        }
        if(vibrator!=null){
            vibrator.cancel();
            vibrator = null;
        }
        if(volumeHandler!=null && volumeRunnable != null) volumeHandler.removeCallbacks(volumeRunnable);
        if(timerHandler!=null && timerRunnable != null) timerHandler.removeCallbacks(timerRunnable);
        callback = null;
    }

    public interface OnCompletionListener{
        void onComplete();
    }
}
