package com.selbenix.moudle.w1.activity.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that draws its value over the thumb; getTextNum() is that value.
 */
public class NumberSeekBar extends SeekBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int imagePaddingLeft;
	private int imagePaddingTop;
	private int textPaddingLeft;
	private int textPaddingTop;

	public NumberSeekBar(Context context) {
		this(context, null);
	}

	public NumberSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public NumberSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(24);
	}

	public void setTextSize(int size) {
		paint.setTextSize(size);
		invalidate();
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setPaddings(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	public void setImagePadding(int left, int top) {
		imagePaddingLeft = left;
		imagePaddingTop = top;
		invalidate();
	}

	public void setTextPadding(int left, int top) {
		textPaddingLeft = left;
		textPaddingTop = top;
		invalidate();
	}

	/** The value shown over the thumb. */
	public int getTextNum() {
		return getProgress();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect thumb = getThumb() == null ? new Rect() : getThumb().getBounds();
		float x = getPaddingLeft() + imagePaddingLeft + textPaddingLeft + thumb.centerX() - getThumbOffset();
		float y = getPaddingTop() + imagePaddingTop + textPaddingTop + thumb.centerY() - (paint.ascent() + paint.descent()) / 2;
		canvas.drawText(String.valueOf(getTextNum()), x, y, paint);
	}
}
