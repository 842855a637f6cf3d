/*
 * Stand-in for the P2P camera SDK's gesture detector of the video view (the SDK can't be had
 * here): Android's GestureDetector, reporting touch down, single tap, double tap and fling to one
 * listener. With ignoreMultitouch, touches of more than one finger are left out.
 */
package com.p2p.core;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MonitorGestureDetector {

	/** The listener of the video view's gestures; each method does nothing unless overridden. */
	public static class SimpleGestureListener {

		public boolean onSingleTap(MotionEvent event) {
			return false;
		}

		public boolean onTouchDown(MotionEvent event) {
			return false;
		}

		public boolean onDoubleTap(MotionEvent event) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	}

	private final GestureDetector detector;
	private final boolean ignoreMultitouch;

	public MonitorGestureDetector(Context context, final SimpleGestureListener listener, Handler handler,
			boolean ignoreMultitouch) {
		this.ignoreMultitouch = ignoreMultitouch;
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				listener.onTouchDown(e);
				// the later events of the touch come only when its start is taken
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return listener.onSingleTap(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return listener.onDoubleTap(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return listener.onFling(e1, e2, velocityX, velocityY);
			}
		}, handler);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (ignoreMultitouch && event.getPointerCount() > 1) {
			return false;
		}
		return detector.onTouchEvent(event);
	}
}
