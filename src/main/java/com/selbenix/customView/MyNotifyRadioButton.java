/*
 * A radio button that can draw a ring over its normal look: setShowRing stores a flag and asks for
 * a redraw, and onDraw strokes a circle centred in the view, using a paint that every constructor
 * prepares.
 */
package com.selbenix.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.selbenix.gplay.w2.R;

public class MyNotifyRadioButton extends AppCompatRadioButton {

	private boolean showRing;
	private Paint paint;

	/**
	 * This constructor sets up paint the same way as the others, so the ring can be enabled on a
	 * button built this way.
	 */
	public MyNotifyRadioButton(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.new_style_w1));
	}

	public MyNotifyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.new_style_w1));
	}

	public MyNotifyRadioButton(Context context, AttributeSet attrs,
                               int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.new_style_w1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring is painted after super.onDraw, so it lies on top of the button's own drawing.
		if (showRing) {
			getBackground();
			
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
            // A 10 px stroke spreads 5 px to each side of the path, so subtracting 5 keeps the
            // ring inside the shorter side. For example, an 80 by 60 view gives r = 25, whose
            // outer edge reaches 30, half of 60.
            int r=Math.min(getMeasuredHeight(), getMeasuredWidth())/2-5;
            canvas.drawCircle(getMeasuredWidth()/2, getMeasuredHeight()/2, r, paint);
		}

	}
	
	public void setShowRing(boolean flag){
		// Nothing else changes here; invalidate makes the new flag take effect on the next draw.
		showRing=flag;
		invalidate();
	}

}
