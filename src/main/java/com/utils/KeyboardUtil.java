package com.utils;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selbenix.gplay.w2.R;

/**
 * The number keypad for phone numbers: digits, '*' and a delete key, laid out in the activity's
 * keyboard_view, typing into the given EditText at its cursor.
 */
public class KeyboardUtil {
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "DEL" };
	private final LinearLayout keyboardView;
	private final EditText edit;

	public KeyboardUtil(Activity activity, EditText edit) {
		this.edit = edit;
		this.keyboardView = (LinearLayout) activity.findViewById(R.id.keyboard_view);
	}

	public void showKeyboard() {
		if (keyboardView.getChildCount() == 0) {
			LinearLayout row = null;
			for (int i = 0; i < KEYS.length; i++) {
				if (i % 3 == 0) {
					row = new LinearLayout(keyboardView.getContext());
					keyboardView.addView(row);
				}
				final String key = KEYS[i];
				Button button = new Button(keyboardView.getContext());
				button.setText(key);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						press(key);
					}
				});
				row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		keyboardView.setVisibility(View.VISIBLE);
	}

	private void press(String key) {
		Editable text = edit.getText();
		int start = Math.max(edit.getSelectionStart(), 0);
		if (!"DEL".equals(key)) {
			text.insert(start, key);
		} else if (start > 0) {
			text.delete(start - 1, start);
		}
	}
}
