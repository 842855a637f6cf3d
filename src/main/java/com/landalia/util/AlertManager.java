/*
 * Plays looping ringtone or alarm sounds through one shared static MediaPlayer, plays a one-shot
 * message sound, and runs a repeating vibration on its own thread. PreferenceStore picks the sound
 * source: a type of 0 selects a system sound by stored position, and any other type selects a
 * sound on external storage. SoundRepository returns a map whose "path" entry is played.
 * playRingtone and playAlarm return early while the shared player exists, so only one looping
 * sound plays until stopSound releases it. startVibrating starts a thread that pulses until
 * stopVibrating clears the vibrating flag.
 */
package com.landalia.util;

import android.app.Service;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.f.net.Logger;
import com.landalia.data.PreferenceStore;
import com.landalia.data.SoundRepository;
import com.selbenix.MyApplication;
import com.selbenix.gplay.w2.R;

import java.util.HashMap;

public class AlertManager {

    private static AlertManager instance = null;
    /**
     * Static and shared by ringtone and alarm; non-null means a looping sound is active or was set
     * up.
     */
    private static MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private boolean vibrating = false;

    private AlertManager() {}

    public static synchronized AlertManager getInstance() {
        if (instance == null) {
            synchronized (AlertManager.class) {
                if (instance == null) {
                    instance = new AlertManager();
                }
            }
        }
        return instance;
    }

    public void playRingtone(){
        // Returns without restarting while any looping sound exists, so an active alarm blocks a
        // later ringtone until stopSound.
        if(mediaPlayer!=null)return;
        try {
            mediaPlayer = new MediaPlayer();
            HashMap<String,String> song;
            if (PreferenceStore.getInstance().getRingtoneType(MyApplication.requestQueue) == 0) {
                int position = PreferenceStore.getInstance().getSystemRingtone(MyApplication.requestQueue);
                song = SoundRepository.getInstance().getSystemSound(MyApplication.requestQueue,position);
            } else {
                int position = PreferenceStore.getInstance().getSdRingtone(MyApplication.requestQueue);
                song = SoundRepository.getInstance().getSdSound(MyApplication.requestQueue,position);
            }
            String path = song.get("path");
            // With no path, the new player stays assigned without playing, so later play calls
            // still return early until stopSound.
            if (path != null && !"".equals(path)) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void playAlarm(){

        if(mediaPlayer!=null) return;

        try {
            mediaPlayer = new MediaPlayer();
            HashMap<String,String> song ;
            if (PreferenceStore.getInstance().getAlarmRingtoneType(MyApplication.requestQueue) == 0) {
                int position = PreferenceStore.getInstance().getSystemAlarmRingtone(MyApplication.requestQueue);
                song = SoundRepository.getInstance().getSystemSound(MyApplication.requestQueue,position);
            } else {
                int position = PreferenceStore.getInstance().getSdAlarmRingtone(MyApplication.requestQueue);
                song = SoundRepository.getInstance().getSdSound(MyApplication.requestQueue,position);
            }
            // A null map returns early while the new player is still held in mediaPlayer.
            if(song==null) return;
            String path = song.get("path");
            if (path != null && !"".equals(path)) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void playMessageSound (){
        try{
            // Uses its own player, separate from the shared one, so a message sound can overlap a
            // ringtone; it releases itself on completion. If create returns null, start throws and
            // the error is only logged.
            final MediaPlayer messagePlayer = MediaPlayer.create(MyApplication.requestQueue,
                    R.raw.message);
            messagePlayer.start();
            messagePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    messagePlayer.release();
                }
            });
        }catch (Exception e){
            Logger.error("my", "msg music error!");
        }
    }

    public void stopSound(){
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    public void startVibrating (){
        if(vibrating) return;
        new Thread(){
            @Override
            public void run() {
                // Each pass vibrates for 400 ms and then sleeps 1000 ms, so the device pulses
                // about once a second; the loop exits only after its current sleep.
                vibrating = true;
                while (vibrating){
                    // The Vibrator is fetched once and kept for later passes.
                    if(vibrator==null){
                        vibrator = (Vibrator) MyApplication.requestQueue.getSystemService(
                                Service.VIBRATOR_SERVICE);
                    }
                    vibrator.vibrate(400);
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    /**
     * Only clears the flag; a pulse already running finishes, and the thread exits at its next
     * check.
     */
    public void stopVibrating(){
        vibrating = false;
    }
}
