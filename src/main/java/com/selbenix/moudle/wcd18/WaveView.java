/*
 * Draws a round gauge: two translucent waves scroll sideways and fill the circle up to a level,
 * with a border and two centred lines of text. onSizeChanged works out the centre, radius and
 * padding for non-square sizes, then starts an endless animator that moves waveShift across one
 * diameter every two seconds and redraws each frame. setProgress clamps the ratio to 0..1 and
 * turns the wave and border to the alert colour once the ratio reaches the threshold. setProgress
 * does not call invalidate; the new level shows on the next animation frame.
 */
package com.selbenix.moudle.wcd18;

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

	// 默认显示的文字
	private String defaultText = "Percent";
	//单位
	private String textUnit = "%";
	// 画背景的圆形矩阵
	private Path clipPath;
	// 画第一条波浪的矩阵
	private Path wavePath;
	// 画第二条波浪的矩阵
	private Path secondWavePath;
	// 波浪动画
	private ValueAnimator animator;
	// 控件中心x
	private int centerX;
	// 控件中心y
	private int centerY;
	// 控件半径
	private float radius;
	// 控件宽高差的一半
	private float offsetX;
	/**
	 * For a 400 by 300 view, offsetX is 50 and offsetY is 0, which centres the square area holding
	 * the circle.
	 */
	private float offsetY;
	// 弦的长度
	private float diameter;
	// 波浪上x的偏移距离，通过属性动画产生动画
	private float waveShift;
	// 波浪上的高度
	private float waveBaseY;
	// 绘制背景
	private Paint wavePaint;
	// 绘制文本
	private Paint textPaint;
	// 绘制边框
	private Paint borderPaint;
	private Rect textBounds;

	private final int waveCount = 10; // 一条波浪里面封闭区域的个数
	/**
	 * In pixels, not dp, so the wave height does not scale with screen density.
	 */
	private final int waveAmplitude = 30; // 波浪的高度
	private float progressRatio = .1f; // 当前进度的百分比 0 - 1
	/**
	 * The raw value from setProgress, shown as text, not the ratio: updateValue(200, 50) draws
	 * "50%" with the water at one quarter.
	 */
	private int percent=10;
	/**
	 * A ratio from 0 to 1. At or above it, setProgress switches to alertColor.
	 */
	private float threshold=0.8f;
	private int normalColor=Color.GREEN;
	private int alertColor=Color.RED;
	
	public WaveView(Context context) {
		this(context, null);
	}

	public WaveView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	// 初始化画笔
	private void initPaints() {
		wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wavePaint.setColor(normalColor);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(dpToPx(16));
		textBounds = new Rect();

		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(normalColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(10);

		wavePath = new Path();
		secondWavePath = new Path();
		clipPath = new Path();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
 
		int widthSize = MeasureSpec.getSize(widthMeasureSpec); 
		int widthMode = MeasureSpec.getMode(widthMeasureSpec); 
		// wrap_content (AT_MOST) gives a fixed 300 pixels. EXACTLY and UNSPECIFIED take the size
		// from the spec.
		int width = widthMode == MeasureSpec.AT_MOST ? 300 : widthSize; 

		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = heightMode == MeasureSpec.AT_MOST ? 300 : heightSize;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;
		offsetX = Math.max(w - h, 0) / 2f;
		offsetY = Math.max(h - w, 0) / 2f;
		// The circle fits the shorter side. For 400 by 300 the radius is 150 and the centre is
		// (200, 150).
		radius = Math.min(w, h) / 2f; 
		updateWaveParams(); 
		// 设置波浪位移动画
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0, diameter);
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(2000); 
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				waveShift = (float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	// 波浪参数
	private void updateWaveParams() {
		diameter = radius * 2;
		// 当前百分比对应在圆形上的y值
		waveBaseY = offsetY + diameter * (1 - progressRatio);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 未经过onSizeChanged时动画尚未创建
		if (animator != null) {
			// Ending the infinite animator stops invalidate calls on a detached view.
			animator.end();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		clipPath.reset();
		clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);

		//裁剪画布为圆形
		canvas.clipPath(clipPath);

		float waveWidth = diameter / 4; // 四分之一个波浪的长度
		// Starting six quarter-widths (1.5 diameters) left of the circle means the five arcs still
		// cover the circle across the whole waveShift range, from 0 to one diameter.
		float originX = offsetX - waveWidth * 6; // 原点x
		// 封闭波浪区域
		wavePath.reset();
		wavePath.moveTo(originX + waveShift, waveBaseY);
		for (int i = 0; i < waveCount / 2; i++) {
			// Control points alternate between below and above the line, giving crests and troughs
			// waveAmplitude pixels high; each arc is half a diameter wide.
			wavePath.rQuadTo(waveWidth, (float) (i % 2 == 0 ? waveAmplitude : -waveAmplitude), 2 * waveWidth, 0);
		}
		// Drops far below the circle's bottom; the clip hides the excess.
		wavePath.rLineTo(0, radius * 2 * progressRatio + waveBaseY);
		// Goes back left by the total width of the arcs, so close() meets the start point directly
		// below it.
		wavePath.rLineTo(-waveWidth * waveCount, 0);
		wavePath.close();

		// 封闭波浪区域
		wavePaint.setAlpha(80);
		canvas.drawPath(wavePath, wavePaint);
		secondWavePath.reset();
		// Shifting one quarter-width puts the second wave out of phase with the first.
		secondWavePath.moveTo(originX + waveWidth + waveShift, waveBaseY);
		for (int i = 0; i < waveCount / 2; i++) {
			secondWavePath.rQuadTo(waveWidth, (float) (i % 2 == 0 ? waveAmplitude : -waveAmplitude), 2 * waveWidth, 0);
		}
		secondWavePath.rLineTo(0, radius * 2 * progressRatio + waveBaseY);
		secondWavePath.rLineTo(-waveWidth * waveCount, 0);
		secondWavePath.close();

		wavePaint.setAlpha(50);
		canvas.drawPath(secondWavePath, wavePaint);

		//绘制边框
		canvas.drawCircle(centerX, centerY, radius - 5, borderPaint);

		textPaint.setTextSize(dpToPx(14));
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Centres the first line's glyphs on centerY and then lifts them 15 dp.
		float baseY = centerY - (fontMetrics.descent + fontMetrics.ascent) / 2-dpToPx(15);
		canvas.drawText(defaultText , centerX, baseY, textPaint);

		textPaint.setTextSize(dpToPx(30));
		Paint.FontMetrics fontMetrics2 = textPaint.getFontMetrics();
		// Places the top of the larger value text 5 dp below the centre line.
		float baseY2 = centerY - fontMetrics2.ascent+dpToPx(5);
		canvas.drawText(percent + textUnit, centerX, baseY2, textPaint);
	}

	/**
	 * 设置进度
	 * @param max 最大值
	 * @param value  当前值
	 */
	public void setProgress(int max, int value) {
		percent=value;
		// A max of 0 with a positive value gives infinity, which the next check clamps to 1. An
		// example: max 100, value 85 and the default threshold 0.8 give ratio 0.85 and the alert
		// colour.
		progressRatio = (value * 1f) / max;
		if (progressRatio>1) {
			progressRatio=1f;
		}else if (progressRatio<0) {
			progressRatio=0f;
		} 
		if (progressRatio<threshold) {
			wavePaint.setColor(normalColor);
			borderPaint.setColor(normalColor);
		}else {
			wavePaint.setColor(alertColor);
			borderPaint.setColor(alertColor);
		}
		updateWaveParams();
	}
	
	/**
	 * 设置阈值
	 * @param max 最大值
	 * @param value 阈值
	 */
	public void setThreshold(int max,int value) {
		// The threshold is not clamped, and the colour only follows it on the next setProgress.
		this.threshold=(value * 1f) / max;;
	}


	/**
	 * 设置报警阈值（最大值，阈值）
	 */
	public void initValue(int max, int value) {
		setThreshold(max, value);
	}

	/**
	 * 更新当前值（最大值，当前值）
	 */
	public void updateValue(int max, int value) {
		setProgress(max, value);
	}

	public void setDefaultText(String defaultText){
		this.defaultText=defaultText;
	}

	public void setTextUnit(String str){
		this.textUnit=str;
	}
	private int dpToPx(int dp) {
		// Rounds to the nearest pixel: 14 dp at density 2.625 is 36.75, plus 0.5 gives 37.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
