/*
 * Builds a two-part horizontal toggle from two text views, where a tap on either half flips one
 * shared pressed flag, moves both halves between two background drawable sets and sends a
 * broadcast. The intent carries only the action, so a receiver reads the new state through
 * getPressBoolean.
 */
package com.selbenix.moudle.g19.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;

public class CustomButton extends LinearLayout {

	private TextView leftButton;
	private TextView rightButton;

	/**
	 * Starts true, matching the set-1 backgrounds given in the constructor; it must not be null,
	 * since both click handlers unbox it in their if test.
	 */
	private Boolean pressed = true;
	/**
	 * Sent on every toggle, in either direction.
	 */
	public static String broadcastAction = "custombutton.action";
	

	public CustomButton(final Context context, AttributeSet attrs) {
		super(context, attrs);

		this.leftButton = new TextView(context, attrs);
		this.leftButton.setGravity(Gravity.CENTER);
		this.leftButton.setPadding(0, 0, 1, 0);
		this.leftButton.setText(getResources().getString(R.string.content_rfid));
		this.leftButton.setTextSize(20);
		this.leftButton.setTextColor(Color.BLACK);
		this.leftButton.setBackgroundResource(R.drawable.g19_left1);
		this.leftButton.setClickable(true);
		this.leftButton.setFocusable(true);
		// setWidth and setHeight take pixels, not density-independent units.
		this.leftButton.setWidth(60);
		this.leftButton.setHeight(20);
		this.leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// true means both halves show set 1: switch to set 2 and clear the flag; otherwise
				// restore set 1 and set the flag again.
				if (pressed) {
					rightButton.setBackgroundResource(R.drawable.g19_right2);
					leftButton.setBackgroundResource(R.drawable.g19_left2);
					pressed = false;
					Intent intent = new Intent(broadcastAction);
					context.sendBroadcast(intent);
				} else {
					rightButton.setBackgroundResource(R.drawable.g19_right1);
					leftButton.setBackgroundResource(R.drawable.g19_left1);
					pressed = true;
					Intent intent = new Intent(broadcastAction);
					context.sendBroadcast(intent);
				}
			}
		});

		this.rightButton = new TextView(context, attrs);
		this.rightButton.setGravity(Gravity.CENTER);
		this.rightButton.setPadding(1, 0, 0, 0);
		this.rightButton.setText(getResources().getString(R.string.option_rfid));
		this.rightButton.setTextSize(20);
		this.rightButton.setTextColor(Color.BLACK);
		this.rightButton.setBackgroundResource(R.drawable.g19_right1);
		this.rightButton.setClickable(true);
		this.rightButton.setFocusable(true);
		this.rightButton.setWidth(110);
		this.rightButton.setHeight(20);
		// Same toggle as the left half, so either half changes the shared flag and both
		// backgrounds together.
		this.rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pressed) {
					rightButton.setBackgroundResource(R.drawable.g19_right2);
					leftButton.setBackgroundResource(R.drawable.g19_left2);
					pressed = false;
					Intent intent = new Intent(broadcastAction);
					context.sendBroadcast(intent);
				} else {
					rightButton.setBackgroundResource(R.drawable.g19_right1);
					leftButton.setBackgroundResource(R.drawable.g19_left1);
					pressed = true;
					Intent intent = new Intent(broadcastAction);
					context.sendBroadcast(intent);
				}
			}
		});

		this.setBackgroundResource(android.R.drawable.btn_default);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setBackgroundColor(Color.WHITE);
		this.addView(this.leftButton);
		this.addView(this.rightButton);
	}

	public Boolean getPressBoolean() {
		return pressed;
	}

	/**
	 * Changes only the flag, not the backgrounds; the next tap branches on it, so after
	 * setPressBoolean(false) a tap shows set 1 and sets the flag back to true.
	 */
	public void setPressBoolean(Boolean pressed) {
		this.pressed = pressed;
	}

}
