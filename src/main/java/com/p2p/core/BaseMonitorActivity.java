/*
 * Drives a live video view. When the window-ready broadcast arrives, a worker thread initializes
 * the MediaPlayer singleton, binds it to videoView, starts it at frameRate and mutes it. Screen
 * captures go out through the player and come back through MediaCaptureListener, which posts to
 * captureHandler, so onPlayStateChanged runs with the code of the last captureScreen call. Touch
 * gestures on videoView become taps, pause/resume toggles and fling control commands for the
 * player. The receiver is registered in onCreate and released in onDestroy.
 */
package com.p2p.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.p2p.core.utils.DensityUtil;

import java.io.IOException;

public abstract class BaseMonitorActivity extends BaseCoreActivity {
    public P2PView videoView;
    private final int MSG_WINDOW_STATE = 2;
    public static String mediaUrl;
    public static String mediaName;
    private final int SWIPE_X_THRESHOLD = 50;
    private final int SWIPE_Y_THRESHOLD = 25;
    private final int DEFAULT_OFFSET = 0;
    private final int MODE_ONE = 1;
    private final int MODE_TWO = 2;
    private final int MODE_THREE = 3;
    /**
     * Read only when the player starts, so a change affects only players started afterwards.
     */
    public static int frameRate = 15;
    /**
     * Guards onDestroy so that unregisterReceiver runs only for a receiver that was registered.
     */
    boolean receiverRegistered = false;
    public boolean isPaused = false;
    public boolean gestureEnabled = true;

    /**
     * Code from the latest captureScreen call, handed back with every capture result; it is -1
     * until the first call.
     */
    private int captureCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReadyReceiver();
        // Results from the player are routed into captureHandler instead of calling the activity
        // directly.
        MediaPlayer.getInstance().setCaptureListener(new MediaCaptureListener(captureHandler));
    }

    /**
     * @param type 设备类型
     */
    public void configureView(int type) {
        // Dereferences videoView, so the field must be assigned first; the detector sends taps,
        // double taps and flings to SwipeGestureListener.
        this.videoView.prepareView();
        MonitorGestureDetector detector = new MonitorGestureDetector(this, new SwipeGestureListener(), null, true);
        this.videoView.setGestureDetector(detector);
        this.videoView.setDeviceType(type);
    }


    /**
     * H is the screen height and W the width; both are set before applyScreenSize runs.
     */
    public void initView(Activity activity, int H, int W) {
        this.videoView.setmActivity(activity);
        this.videoView.setScreen_W(W);
        this.videoView.setScreen_H(H);
        this.videoView.applyScreenSize();
    }

    private void registerReadyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.p2p.core.P2P_WINDOW_READY_TO_START");
        registerReceiver(windowReadyReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Created while the activity is constructed, so messages run on that thread's looper. An arg1
     * of 1 maps to true and any other state to false.
     */
    private Handler captureHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WINDOW_STATE:
                    if (msg.arg1 == 1) {
                        onPlayStateChanged(true, captureCode);
                    } else {
                        onPlayStateChanged(false, captureCode);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private BroadcastReceiver windowReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.p2p.core.P2P_WINDOW_READY_TO_START")) {
                final MediaPlayer player = MediaPlayer.getInstance();
                // Player setup runs off the receiver's thread. A failing setDisplay is only
                // logged, and start still runs.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaPlayer.nativeInit(player);
                        try {
                            player.setDisplay(videoView);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        player.start(frameRate);
                        // Playback therefore begins muted.
                        setMute(true);
                    }
                }).start();
            }
        }
    };

    private class MediaCaptureListener implements MediaPlayer.CaptureListener {
        Handler handler;

        public MediaCaptureListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onCaptureResult(int state) {
            Message message = new Message();
            message.what = MSG_WINDOW_STATE;
            message.arg1 = state;
            // Hands the state over as a message, so the handler's thread, not the caller's, runs
            // onPlayStateChanged.
            handler.sendMessage(message);
        }
    }

    protected abstract void onPlayStateChanged(boolean state, int code);

    public void setMute(boolean b) {
        try {
            MediaPlayer.getInstance()._SetMute(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setGestureEnabled(boolean b) {
        this.gestureEnabled = b;
    }

    /**
     * Only one code is remembered: a second call made before the first result arrives makes both
     * results report the second code.
     */
    public void captureScreen(int code) {
        captureCode = code;
        try {
            MediaPlayer.getInstance()._CaptureScreen();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    protected abstract void onViewTapped();

    private class SwipeGestureListener extends MonitorGestureDetector.SimpleGestureListener {
        @Override
        public boolean onSingleTap(MotionEvent event) {
            onViewTapped();
            return super.onSingleTap(event);
        }

        @Override
        public boolean onTouchDown(MotionEvent event) {
            return super.onTouchDown(event);
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {

            // gestureEnabled gates only this pause toggle; taps and flings still act when it is
            // false.
            if (gestureEnabled) {
                if (!isPaused) {
                    isPaused = true;
                    videoView.pause();
                } else {
                    isPaused = false;
                    videoView.resume();
                }
            }
            return super.onDoubleTap(event);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Horizontal distance wins only if it is strictly larger than vertical distance. A
            // rightward swipe past the X threshold sends mode 1, while a leftward one keeps
            // DEFAULT_OFFSET and sends 0. Vertical swipes past the Y threshold send 2 when y grows
            // and 3 otherwise. Anything under its threshold gives -1 and sends nothing. If dip2px
            // returns 100 for 50, a fling of dx +150 and dy 40 sends 1.
            int mode = DEFAULT_OFFSET;
            float subX = Math.abs(e2.getX() - e1.getX());
            float subY = Math.abs(e2.getY() - e1.getY());
            boolean b = (subX > subY);
            if (b) {
                //左右滑动
                float x = e2.getX() - e1.getX();
                if (Math.abs(x) > DensityUtil.dip2px(BaseMonitorActivity.this,
                        SWIPE_X_THRESHOLD)) {
                    if (x > 0) {
                        mode = MODE_ONE;

                    }
                } else {
                    mode = -1;
                }
            } else {
                //上下滑动
                float y = e2.getY() - e1.getY();
                if (Math.abs(y) > DensityUtil.dip2px(BaseMonitorActivity.this,
                        SWIPE_Y_THRESHOLD)) {
                    if (y > 0) {
                        mode = 2;
                    } else {
                        mode = 3;
                    }
                } else {
                    mode = -1;
                }
            }
            if (mode != -1)
                MediaPlayer.getInstance().native_p2p_control(mode);

            // Returns true even when no command was sent.
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy first removes this activity's entry from the shared state map and
        // re-checks visibility.
        super.onDestroy();
        if (receiverRegistered)
            unregisterReceiver(windowReadyReceiver);
        receiverRegistered = false;
    }
}
