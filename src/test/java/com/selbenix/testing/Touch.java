package com.selbenix.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;

/** Test helper: the finger on lists and wheels, and the screen a tap opened. */
public final class Touch {

	private Touch() {
	}

	/** The screen the activity started last, which must be the given one, set up from its Intent. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/**
	 * Opens a device's screen with the extra the device list sends and the given string extras (key,
	 * value, ...), and lets it take the device's first answer: a screen that shows a progress dialog
	 * needs a few frames before its handler runs.
	 */
	public static <T extends Activity> T open(Class<T> screen, GizWifiDevice device, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("GizWifiDevice", device);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return start(screen, intent);
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Idles long enough for an answer of the device to reach a list on screen. */
	public static void settle() {
		for (int i = 0; i < 3; i++) {
			Cloud.idle();
		}
	}

	/**
	 * Clicks the view, which must be shown (it and the views it sits in visible: Robolectric clicks
	 * a hidden view too), and lets the screen answer. ToastUtil reuses one toast, whose shadow keeps
	 * only the text it was made with, so it is dropped first: a toast the click shows is readable.
	 */
	public static void click(View view) {
		for (Object shown = view; shown instanceof View; shown = ((View) shown).getParent()) {
			assertEquals("shown", View.VISIBLE, ((View) shown).getVisibility());
		}
		ToastUtil.toast = null;
		view.performClick();
		Cloud.idle();
	}

	/** The text of a TextView on the screen or in a row. */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The drawable resource an ImageView on the screen or in a row shows. */
	public static int drawn(Activity screen, int id) {
		return drawn(screen.getWindow().getDecorView(), id);
	}

	public static int drawn(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps a row of a list. */
	public static void tapRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		Cloud.idle();
	}

	/** Slides a row of a swipe menu list open to the left and taps the menu's last button. */
	public static void swipeAndTapMenu(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		float right = list.getWidth() - 4;
		drag(list, right, y, right - list.getWidth() / 2f, y);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, right, y, 0));
		Cloud.idle();
	}

	/** Turns a wheel by whole items; a positive count brings later items to the middle. */
	public static void spin(View wheel, int items) {
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		drag(wheel, x, y, x, y - items * wheel.getHeight() / 5f);
	}

	/** Down, ten moves, a rest at the end (so no fling) and up. */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x1, y1, 0));
		Cloud.idle();
	}
}
