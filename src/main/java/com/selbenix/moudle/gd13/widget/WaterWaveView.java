/*
 * Draws an animated water gauge: a circle whose radius is a quarter of the view width, filled from
 * the bottom up to waterLevel and topped by a moving sine wave, with two rings and the value text.
 * start() posts the first message to refreshHandler. Its handler invalidates the view and posts
 * itself again every 60 ms while running, and each onDraw advances frameCount, which shifts the
 * wave's phase. onMeasure forces a square, so onDraw uses viewWidth for both horizontal and
 * vertical geometry. When not running, only the still water segment is drawn.
 */
package com.selbenix.moudle.gd13.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

public class WaterWaveView extends View {

    private int outerRingWidth = 15;
    private int innerRingWidth = 2;
    private int guideWidth = 1;
    private int innerRingColor = 0xffffffff;
    private int textColor = 0xffffffff;
    private int waveColor = 0xff00ff00;
    private int waveLineColor = 0xff00ff00;
    private int maxPercent = 100;
    private int grayColor = 0xffcccccc;

    /**
     * Wave height in pixels. The baseline is lifted by amplitude and the sine swings by amplitude
     * around it, so crests reach up to 2 * amplitude above the flat water line.
     */
    private float amplitude = 6f;
    /**
     * Fill fraction of the circle's diameter, expected in 0..1. The surface sits at viewHeight *
     * (0.75 - waterLevel / 2), so 0 is the circle's bottom, 0.5 its centre and 1 its top. Outside
     * 0..1 the asin argument in onDraw exceeds 1.
     */
    private float waterLevel = .5f;

    /**
     * Animation step counter: each running onDraw adds one, and both start() and stop() reset it
     * to 0.
     */
    private long frameCount = 0;
    private Paint outerRingPaint, innerRingPaint, wavePaint, guidePaint, valuePaint,
            unitPaint;
    private String valueText = "2500";
    private String unitText = "Current Density(PPM)";
    private Handler refreshHandler;
    /**
     * Fraction of a wave period the wave shifts per frame, about 30 frames per cycle, roughly 1.8
     * s at 60 ms a frame.
     */
    private final float waveFactor = 0.033f;
    private boolean running = false;
    private Path wavePath;
    private int viewWidth;

    private int viewHeight;

    private Context context;

    public WaterWaveView(Context context) {
        super(context);
        this.context = context;
        initPaints(this.context);
    }


    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(this.context);
    }

    public WaterWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints(this.context);
    }

    /**
     * None of the setters invalidate, so a new value appears on the next draw, which the 60 ms
     * loop supplies while running.
     */
    public void setmWaterLevel(float waterLevel) {
        this.waterLevel = waterLevel;
    }

    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    /**
     * 设置显示字体
     *
     * @param unitText 单位
     * @param value    数值
     */
    public void setTexts(String unitText, String value) {
        this.unitText = unitText;
        this.valueText = value;
    }

    /**
     * Uses one colour for the outer ring and the water (arc and wave lines), replacing the initial
     * waveColor and waveLineColor.
     */
    public void setWaveColor(int color) {
        outerRingPaint.setColor(color);
        wavePaint.setColor(color);
    }

    /**
     * Every constructor calls this, so onDraw and setWaveColor can rely on non-null paints.
     * wavePaint keeps the default FILL style, which makes drawArc fill the water segment instead
     * of outlining it.
     */
    private void initPaints(Context context) {
        outerRingPaint = new Paint();
        outerRingPaint.setColor(waveColor);
        outerRingPaint.setStyle(Paint.Style.STROKE);
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setStrokeWidth(outerRingWidth);

        innerRingPaint = new Paint();
        innerRingPaint.setColor(innerRingColor);
        innerRingPaint.setStyle(Paint.Style.STROKE);
        innerRingPaint.setAntiAlias(true);
        innerRingPaint.setStrokeWidth(innerRingWidth);

        guidePaint = new Paint();
        guidePaint.setColor(textColor);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setAntiAlias(true);
        guidePaint.setStrokeWidth(guideWidth);

        valuePaint = new Paint();
        valuePaint.setColor(textColor);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(30);

        unitPaint = new Paint();
        unitPaint.setColor(textColor);
        unitPaint.setStyle(Paint.Style.FILL);
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(28);

        wavePaint = new Paint();
        wavePaint.setStrokeWidth(1);
        wavePaint.setColor(waveLineColor);
        wavePath = new Path();
        // 运行时每 60ms 刷新一帧
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 0 is used. The chain ends when running is false, or when stop() or
                // onDetachedFromWindow removes the pending message.
                if (msg.what == 0) {
                    invalidate();
                    if (running) {
                        refreshHandler.sendEmptyMessageDelayed(0, 60);
                    }
                }
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = measureSize(widthMeasureSpec, true);
        int h = measureSize(heightMeasureSpec, false);
        if (w < h)
            setMeasuredDimension(w, w);
        else
            setMeasuredDimension(h, h);
    }

    /**
     * Resolves one dimension. EXACTLY keeps the given size. AT_MOST takes the larger of the padded
     * suggested minimum and the limit for the width, but the smaller for the height. UNSPECIFIED
     * uses the padded suggested minimum. onMeasure then keeps the smaller result for both sides.
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop()
                + getPaddingBottom();
        if (mode != MeasureSpec.EXACTLY) {
            int suggested = padding + (isWidth ? getSuggestedMinimumWidth()
                    : getSuggestedMinimumHeight());
            if (mode == MeasureSpec.AT_MOST) {
                size = isWidth ? Math.max(suggested, size) : Math.min(suggested, size);
            } else {
                size = suggested;
            }
        }
        return size;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //获取控件的宽高
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getHeight();
        // Distance from the circle's centre to the water surface, with viewWidth / 4 as radius.
        // Example: viewWidth 400 and waterLevel 0.75 give |150 - 100| = 50, so the surface is 50
        // px above the centre.
        float surfaceOffset = Math.abs(viewWidth / 2 * waterLevel - viewWidth / 4);
        //弧度数
        double radian = Math.asin(surfaceOffset / (viewWidth / 4));
        //角度数
        float angle = (float) (radian * 180 / Math.PI);

        // RAngle 为弧的起始角度，LAngle 为扫过的角度
        float LAngle, RAngle;
        // Canvas angles run clockwise from 3 o'clock. At level 0.75 the arc starts at 330 and
        // sweeps 240 degrees through the bottom. At 0.25 (also 30 degrees) it starts at 30 and
        // sweeps 120. With useCenter false and a fill paint, this fills the segment below the
        // surface chord.
        if (waterLevel > 0.5f) {
            LAngle = 180 + angle * 2;
            RAngle = 360 - angle;
        } else {
            LAngle = 180 - angle * 2;
            RAngle = angle;
        }

        if (running && viewWidth != 0 && viewHeight != 0) {
            canvas.save();
            RectF rectF = new RectF(viewWidth / 4, viewHeight / 4, viewWidth * 3 / 4, viewHeight * 3 / 4);
            canvas.drawArc(rectF, RAngle, LAngle, false, wavePaint);
            // Wraps the counter so the int cast in onSaveInstanceState keeps it and the phase term
            // frameCount * getWidth() * waveFactor stays bounded.
            if (frameCount >= 8388607L) {
                frameCount = 0;
            }
            frameCount++;
            // Wave baseline, which is the surface line raised by amplitude. Example: 400 * (1 -
            // 0.625) - 6 = 144 with amplitude 6, and bottom becomes 150.
            float mPaintHeight = (viewHeight * (1f - (0.25f + waterLevel / 2))) - amplitude;//0.25f+waterLevel/2 波的中间位置/高
            //直角三角形的高
            float halfChord = (float) Math.sqrt(viewWidth * viewWidth / 16 - surfaceOffset * surfaceOffset);
            //角的对边长度
            float chordInset = viewWidth / 4 - halfChord;

            int bottom = (int) (mPaintHeight + amplitude);
            wavePath.reset();

            //如果是waveLevel是0.5f以上是钝角区域，正常一个画弧的区域，如果0.5f以下画弧可能画成2个区域。
            int start;
            int end;
            // The column range spans the chord, 113 to 286 in the example. Below half it is
            // widened by amplitude on each side.
            if (waterLevel > 0.5f) {
                start = (int) (viewWidth / 4 + chordInset);
                end = (int) (viewWidth / 2 + viewWidth / 4 - chordInset);
            } else {
                start = (int) (viewWidth / 4 + chordInset - amplitude);
                end = (int) (viewWidth / 2 + viewWidth / 4 - chordInset + amplitude);
            }


            // Each column is a vertical line from the wave point y down to bottom, the flat
            // surface line, so together with the arc it forms the wavy fill. The sine's period
            // equals getWidth().
            for (int i = start; i < end; i++) {

                //求出所有波形的点
                int y =
                        (int) (mPaintHeight - amplitude * Math.sin(2f * (frameCount * getWidth() * waveFactor + i) * Math.PI / getWidth()));
                canvas.drawLine(i, y, i, bottom, wavePaint);
            }
            // The ring stroke is centred on radius viewWidth / 4 + 7 (for width 15), so it lies
            // just outside the inner ring.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 4 + outerRingWidth / 2, outerRingPaint);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 4, innerRingPaint);

            float valueWidth = valuePaint.measureText(valueText);
            // Centred horizontally by measured width; y is the text baseline at mid-height, so the
            // value sits just above the centre.
            canvas.drawText(valueText, (viewWidth * 4 / 8 - valueWidth / 2), (viewHeight) * 4 / 8, valuePaint);
            // Matches the canvas.save() at the start of this block.
            canvas.restore();
        } else {
            // When not running or not yet sized, only the still water segment is drawn, with no
            // wave, rings or text.
            RectF rectF = new RectF(viewWidth / 4, viewHeight / 4, viewWidth * 3 / 4, viewHeight * 3 / 4);
            canvas.drawArc(rectF, RAngle, LAngle, false, wavePaint);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // frameCount stays below the wrap limit, so the int cast keeps its value;
        // onRestoreInstanceState writes it back.
        ss.progress = (int) frameCount;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state built by onSaveInstanceState above; any other Parcelable throws
        // ClassCastException here.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        frameCount = ss.progress;
    }

    /**
     * Carries frameCount after the superclass state; the Parcel constructor must read fields in
     * the same order writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        int progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            progress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // start() before attaching already queued the chain; a second one would double the rate.
        if (running && !refreshHandler.hasMessages(0)) {
            refreshHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending tick so no invalidate runs while detached. running stays true, so
        // attaching again restarts the loop.
        refreshHandler.removeMessages(0);
    }

    /**
     * A second call while running does nothing, which keeps a single message chain. Restarts the
     * wave phase at frame 0.
     */
    public void start() {
        if (!running) {

            frameCount = 0;
            running = true;
            refreshHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Clears running and the queued tick but requests no redraw, so the last frame stays until
     * something else invalidates.
     */
    public void stop() {
        if (running) {
            frameCount = 0;
            running = false;
            refreshHandler.removeMessages(0);

        }
    }
}
