/*
 * Stand-in for the P2P camera SDK's native video player (the native player and the camera's
 * stream can't be had here). Started on a P2PView (in this folder), it counts the frames the
 * camera would send at the rate given and has the view draw them; mute, the screen capture (the
 * view's frame written as a PNG file, its result to the capture listener: 1 done, 0 failed) and
 * the turns sent to the camera (native_p2p_control) act on it. P2PClient's call starts it through
 * the app's broadcast P2P_WINDOW_READY_TO_START, its hang-up stops it.
 */
package com.p2p.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

public class MediaPlayer {

	public interface CaptureListener {
		void onCaptureResult(int state);
	}

	private static MediaPlayer instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private CaptureListener captureListener;
	private volatile P2PView display;
	private volatile boolean playing;
	private volatile boolean mute;
	private volatile int frameCount;
	private volatile int lastControl = -1;
	private int fps;
	private File lastCapture;

	private final Runnable nextFrame = new Runnable() {
		public void run() {
			if (playing) {
				frameCount++;
				display.invalidate();
				mainHandler.postDelayed(this, 1000 / fps);
			}
		}
	};

	public static synchronized MediaPlayer getInstance() {
		if (instance == null) {
			instance = new MediaPlayer();
		}
		return instance;
	}

	/** Readies the player for a new video. */
	public static void nativeInit(MediaPlayer player) {
		player.stop();
		player.frameCount = 0;
		player.lastControl = -1;
	}

	public void setCaptureListener(CaptureListener captureListener) {
		this.captureListener = captureListener;
	}

	public void setDisplay(P2PView display) throws IOException {
		if (display == null) {
			throw new IOException("no view to show the video on");
		}
		this.display = display;
	}

	/** Plays on the view set, fps frames a second. */
	public void start(int fps) {
		if (display == null) {
			return;
		}
		this.fps = Math.max(1, fps);
		playing = true;
		mainHandler.post(nextFrame);
	}

	/** Ends the video; the view shows the dark frame. */
	public void stop() {
		playing = false;
		mainHandler.removeCallbacks(nextFrame);
		if (display != null) {
			display.postInvalidate();
		}
	}

	public void _SetMute(boolean mute) throws IOException {
		this.mute = mute;
	}

	/** Writes the frame shown into the app's "screenshot" folder; the result goes to the listener. */
	public void _CaptureScreen() throws IOException {
		P2PView view = display;
		int state = 0;
		if (playing && view.getWidth() > 0 && view.getHeight() > 0) {
			Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(frame));
			File folder = new File(view.getContext().getExternalFilesDir(null), "screenshot");
			folder.mkdirs();
			File file = new File(folder, System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			try {
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			lastCapture = file;
			state = 1;
		}
		if (captureListener != null) {
			captureListener.onCaptureResult(state);
		}
	}

	/** Turns the camera: 0 left, 1 right, 2 down, 3 up. */
	public void native_p2p_control(int mode) {
		lastControl = mode;
		if (display != null) {
			display.postInvalidate();
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isMute() {
		return mute;
	}

	public P2PView getDisplay() {
		return display;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public int getLastControl() {
		return lastControl;
	}

	public File getLastCapture() {
		return lastCapture;
	}
}
