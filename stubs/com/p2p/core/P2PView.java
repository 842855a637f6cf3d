/*
 * Stand-in for the P2P camera SDK's video view (its native renderer can't be had here). It shows
 * a plain frame: dark while no video comes, blue with the camera's frame count while the player
 * (MediaPlayer in this folder) plays on it, grey with "paused" while paused; the last turn sent
 * to the camera is named on the frame. Touches go to the gesture detector set on it.
 */
package com.p2p.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class P2PView extends View {

	private static final String[] TURNS = { "left", "right", "down", "up" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MonitorGestureDetector gestureDetector;
	private int deviceType;
	private Activity activity;
	private int screenW;
	private int screenH;
	private boolean paused;

	public P2PView(Context context) {
		super(context);
	}

	public P2PView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Readies the view for a new video: not paused, the dark frame until the player starts. */
	public void prepareView() {
		paused = false;
		postInvalidate();
	}

	public void setGestureDetector(MonitorGestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setmActivity(Activity activity) {
		this.activity = activity;
	}

	public void setScreen_W(int screenW) {
		this.screenW = screenW;
	}

	public void setScreen_H(int screenH) {
		this.screenH = screenH;
	}

	/** Sizes the view to the width and height set. */
	public void applyScreenSize() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null && screenW > 0 && screenH > 0) {
			params.width = screenW;
			params.height = screenH;
			setLayoutParams(params);
		}
	}

	public void pause() {
		paused = true;
		postInvalidate();
	}

	public void resume() {
		paused = false;
		postInvalidate();
	}

	public boolean isPaused() {
		return paused;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			return gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		MediaPlayer player = MediaPlayer.getInstance();
		boolean playing = player.isPlaying() && player.getDisplay() == this;
		canvas.drawColor(!playing ? Color.rgb(30, 30, 30) : paused ? Color.GRAY : Color.rgb(40, 90, 170));
		paint.setColor(Color.WHITE);
		paint.setTextSize(getResources().getDisplayMetrics().density * 18);
		paint.setTextAlign(Paint.Align.CENTER);
		String text = !playing ? "no video" : paused ? "paused"
				: "camera type " + deviceType + ", frame " + player.getFrameCount();
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, paint);
		int turn = player.getLastControl();
		if (playing && turn >= 0 && turn < TURNS.length) {
			canvas.drawText("turned " + TURNS[turn], getWidth() / 2f, getHeight() / 2f + paint.getTextSize() * 1.5f, paint);
		}
	}
}
