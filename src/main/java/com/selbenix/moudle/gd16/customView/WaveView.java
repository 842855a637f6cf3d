/*
 * Draws a circular water gauge. The circle is sized from the shorter side of the view and holds
 * two translucent, scrolling waves filled up to a level set by the current fraction, a stroked
 * border and two centred text lines. onSizeChanged works out the geometry and restarts an endless
 * animator; each frame the animator moves the waves sideways and calls invalidate, so onDraw
 * rebuilds both paths on every frame. setCurrentWaterPercent clamps the fraction, picks the normal
 * or danger colour and recomputes the water line, which the next animated frame draws.
 */
package com.selbenix.moudle.gd16.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveView extends View {

    /**
     * 波纹画笔
     */
    private  Paint wavePaint;
    /**
     * Used for the waves and the border while the level is below dangerPercent; dangerColor takes
     * over once the level reaches it.
     */
    private  int normalColor = Color.GREEN;
    private  int dangerColor = Color.RED;
    /**
     * 边框画笔
     */
    private  Paint borderPaint;
    /**
     * 当前进度占整个圆的比例，取值0~1
     */
    private float currentPercent = 0.1f;
    /**
     * 警戒进度占整个圆的比例，取值0~1
     */
    private float dangerPercent = 0.8f;

    /**
     * 水波半径
     */
    private float radius, offsetX, offsetY, diameter;
    /**
     * Y of the flat water surface in view coordinates; only calculateWaterLevel sets it.
     */
    private float waterY;
    /**
     * Horizontal wave offset, animated from 0 to diameter. One full wave period is exactly
     * diameter wide, so the jump back to 0 on each repeat does not show.
     */
    private float waveShift;

    /**
     * 波纹周期
     */
    private final int waveCount = 10;
    /**
     * 波纹高度
     */
    private final int waveHeight = 30;

    private ValueAnimator waveAnimator;
    /**
     * 波纹路径
     */
    private Path wavePath1;
    /**
     * Second, phase-shifted wave. Both wave paths and clipPath are reset and refilled in every
     * onDraw instead of being allocated there.
     */
    private Path wavePath2;
    private Path clipPath;
    /**
     * 字体画笔
     */
    private Paint textPaint;
    /**
     * 字体包围矩形
     */
    private Rect textBounds;
    /**
     * 中心坐标
     */
    private int centerX, centerY;
    /**
     * 默认文字
     */
    private String defaultText = "Percent";
    private String textUnit = "%";
    public WaveView(Context context) {
        this(context, null);
    }
    public WaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }


    /**
     * Creates the paints and paths once so onDraw does not allocate them per frame. The 16dp text
     * size set here is overwritten in onDraw before any text is drawn.
     */
    private void initPaint() {
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(normalColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dp2px(16));
        textBounds = new Rect();

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(normalColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the circle, so drawing at radius - 5 with width 10 keeps the
        // whole ring inside the circular clip.
        borderPaint.setStrokeWidth(10.0f);



        wavePath1 = new Path();
        wavePath2 = new Path();
        clipPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        // wrap_content arrives as AT_MOST and falls back to 300 raw pixels, not dp, ignoring the
        // parent's limit. EXACTLY and UNSPECIFIED keep the given size.
        if (wMode == MeasureSpec.AT_MOST) {
            wSize = 300;  //如果为wrap_content,默认宽度为300
        }

        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        if (hMode == MeasureSpec.AT_MOST) {
            hSize = 300;
        }

        setMeasuredDimension(wSize, hSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        /** 从最短边算起圆的半径 */
        centerX = w / 2;
        centerY = h / 2;
        // offsetX and offsetY place the largest centred square. For w=400 and h=300: offsetX=50,
        // offsetY=0, radius=150, so the circle spans x 50..350.
        offsetX = (Math.max(w - h, 0)) / 2.0f;//扩充正方形X方向
        offsetY = (Math.max(h - w, 0)) / 2.0f;//扩充正方形Y方向

        radius = Math.min(w, h) / 2.0f;

        // Must come after the radius update, because diameter and waterY are derived from it.
        calculateWaterLevel();
        /** 初始化水波动画 */
        if (waveAnimator != null) waveAnimator.cancel();
        // Animating 0..diameter over 2 s with linear timing moves the waves at a constant speed of
        // one period per cycle.
        waveAnimator = ValueAnimator.ofFloat(0, diameter);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.setDuration(2000);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveShift = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        waveAnimator.start();

    }

    private void calculateWaterLevel() {
        /** 一个周期宽度 */
        diameter = 2f * radius;
        // Full circle height minus the filled part, measured from the square's top. With
        // offsetY=0, radius=150 and a fraction of 0.1: waterY = 300 * 0.9 = 270.
        waterY = offsetY + 2f * radius * (1 - currentPercent);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite animation so it no longer invalidates a detached view.
        if (waveAnimator != null) waveAnimator.end();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /** 裁剪为圆形区域 */
        clipPath.reset();
        // Everything drawn after this, including the wave fills that overshoot the circle, is
        // confined to the circle.
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        /** 开始绘制波纹 */
        float dx = diameter / 4f;
        /** 起点向左偏移6个dx，位于圆的左侧之外 */
        float startX = offsetX - 6f * dx;
        /** 绘制第一条水波，颜色较深 */
        wavePath1.reset();
        // dx is a quarter period, so two quads make one full wave of width diameter. Five quads
        // span 10dx = 2.5 diameters. Starting 1.5 diameters left of the circle, plus a shift of
        // 0..diameter, the wave always covers offsetX..offsetX+diameter.
        wavePath1.moveTo(startX + waveShift, waterY);
        for (int i = 0; i < waveCount / 2; i++) {
            // The control point sits waveHeight (30px) below, then above, the baseline in turn, so
            // the curve alternates troughs and crests around waterY.
            wavePath1.rQuadTo(dx, (i % 2) == 0 ? waveHeight : -waveHeight, 2f * dx, 0f);
        }
        // Drops by waterY + diameter * percent, which equals offsetY + diameter below the surface.
        // That always passes the circle's bottom, and the excess is clipped.
        wavePath1.rLineTo(0, (waterY + 2f * radius * currentPercent));
        // Goes back left by the full 10dx wave width to the start column; close() then seals the
        // fill.
        wavePath1.rLineTo(-dx * waveCount, 0);
        wavePath1.close();
        // Set on every draw because setColor in setCurrentWaterPercent replaces the alpha with the
        // colour's opaque value.
        wavePaint.setAlpha(80);
        canvas.drawPath(wavePath1, wavePaint);
        /** 绘制第二条水波，颜色较浅 */
        wavePath2.reset();
        // Starts a quarter period (dx) further right, so the lighter wave is out of phase with the
        // first.
        wavePath2.moveTo(startX + dx + waveShift, waterY);
        for (int j = 0; j < waveCount / 2; j++) {
            wavePath2.rQuadTo(dx, (j % 2) == 0 ? waveHeight : -waveHeight, 2f * dx, 0f);
        }
        //延长波纹到最下端
        wavePath2.rLineTo(0, (waterY + 2f * radius * currentPercent));
        wavePath2.rLineTo(-dx * waveCount, 0);
        wavePath2.close();
        wavePaint.setAlpha(50);
        canvas.drawPath(wavePath2, wavePaint);
        /** 绘制边框 */
        canvas.drawCircle(centerX, centerY, radius - 5, borderPaint);

        //绘制默认文字
        textPaint.setTextSize(dp2px(14));
        Paint.FontMetrics fontMetrics=textPaint.getFontMetrics();
        // Subtracting (descent + ascent) / 2 centres the label vertically on centerY; the label is
        // then raised by 15dp.
        canvas.drawText(defaultText, centerX, centerY - (fontMetrics.descent + fontMetrics.ascent) / 2 - dp2px(15), textPaint);
        //绘制百分比文字
        textPaint.setTextSize(dp2px(30));
        Paint.FontMetrics fontMetrics1=textPaint.getFontMetrics();
        // A baseline at centerY - ascent puts the top of the text at the centre, then 5dp lower.
        // The cast truncates, so 0.555 shows as 55.
        canvas.drawText((int) (currentPercent * 100) + textUnit, centerX, centerY - fontMetrics1.ascent + dp2px(5), textPaint);
    }

    /**
     * Values outside 0..1 are clamped. Nothing is invalidated here; the running animator redraws
     * with the new level on its next frame.
     */
    public void setCurrentWaterPercent(float percent) {
        if (percent > 1) percent = 1;
        else if (percent < 0) percent = 0;
        this.currentPercent = percent;

        // The colour is chosen only here, so a later setDangerWaterPercent takes effect at the
        // next call of this method.
        if (currentPercent < dangerPercent) {
            wavePaint.setColor(normalColor);
            borderPaint.setColor(normalColor);
        } else {
            wavePaint.setColor(dangerColor);
            borderPaint.setColor(dangerColor);
        }

        calculateWaterLevel();
    }

    public void setDangerWaterPercent(float percent) {
        this.dangerPercent = percent;
    }

    public void setDefaultText(String defaultText){
        this.defaultText = defaultText;
    }
    public void setTextUnit(String textUnit){
        this.textUnit = textUnit;
    }

    /**
     * Converts a dp amount to whole pixels, rounding to the nearest: 15 at density 2.0 gives 30.
     */
    private int dp2px(int px)
    {
        float density = getResources().getDisplayMetrics().density;
        return (int) (px * density + 0.5f);
    }
}
