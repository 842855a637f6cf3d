/*
 * A LinearLayout that inflates the item_but layout into itself and offers setters for the image
 * and the label inside it. Both constructors run through the two-argument one, so the children
 * exist before any setter is called.
 */
package com.selbenix.moudle.s72;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;

public class ImageBt extends LinearLayout {
	private ImageView iv;
	private TextView tv;

	public ImageBt(Context context) {
		this(context, null);
	}

	public ImageBt(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_but, this, true);
		iv = (ImageView) findViewById(R.id.iv);
		tv = (TextView) findViewById(R.id.tv);
	}

	public void setImageResource(int resid) {
		iv.setImageResource(resid);
	}

	public void setTextViewText(String str) {
		tv.setText(str);
	}
}
