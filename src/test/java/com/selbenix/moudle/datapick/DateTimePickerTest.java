package com.selbenix.moudle.datapick;

import static com.selbenix.testing.Touch.settle;
import static com.selbenix.testing.Touch.spin;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;

import com.selbenix.gplay.w2.R;

/** The wheel dialog other screens pick dates and list items with. */
@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {

	private final String[] picked = new String[1];

	private Dialog show(DateTimePicker picker, String value) {
		picker.setOnDateSetListener(new DateTimePicker.DateSetListener() {
			@Override
			public void onConfirm(String date) {
				picked[0] = date;
			}

			@Override
			public void onCancel(String date) {
				picked[0] = "cancelled " + date;
			}
		});
		picker.show(value);
		settle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theDayFollowsTheMonthAndListsWrapAround() {
		ShadowChoreographer.setPaused(true);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// the 31st of January, turned to February, becomes the 1st: February 2024 has 29 days
		Dialog dialog = show(new DateTimePicker(screen, "2024-01-31", 3), "2024-01-31");
		spin(dialog.findViewById(R.id.month), 1);
		settle();
		dialog.findViewById(R.id.btnok).performClick();
		assertEquals("2024-02-01", picked[0]);

		DateTimePicker list = new DateTimePicker(screen, "", 5);
		list.setItems(Arrays.asList("low", "middle", "high"));
		dialog = show(list, "");
		spin(dialog.findViewById(R.id.otherone), -1);
		dialog.findViewById(R.id.btnok).performClick();
		assertEquals("high", picked[0]);
		dialog = show(list, "middle");
		dialog.findViewById(R.id.btncancel).performClick();
		assertEquals("cancelled middle", picked[0]);
	}
}
