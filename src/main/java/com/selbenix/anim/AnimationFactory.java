/*
 * Builds ready-to-start view animations: a repeating pulse, a one-shot grow-in, an endless
 * fade-and-grow set, and an endless clockwise rotation bound to a given view. Each call returns a
 * new object that has not been started, so callers own it and nothing is shared between calls.
 */
package com.selbenix.anim;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimationFactory {
	/**
	 * 创建脉冲动画
	 * 
	 */
	public static ScaleAnimation createPulseAnimation() {
		ScaleAnimation pulse;
		// Scales from full size to half in both axes, pivoting on the view's centre because both
		// pivots are 0.5 relative to the view itself.
		pulse = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		pulse.setDuration(1000);
		// Seven repeats in REVERSE mode give eight 1000 ms legs (shrink, grow, shrink, and so on).
		// That is four full pulses over about 8 s, and the last leg ends back at full size.
		pulse.setRepeatCount(7);
		pulse.setFillAfter(false);
		pulse.setRepeatMode(Animation.REVERSE);
		return pulse;
	}

	/**
	 * 放大动画
	 * 
	 */
	public static ScaleAnimation createZoomInAnimation() {

		// Starts at 30% size and grows to full size about the centre, running once for 1000 ms.
		ScaleAnimation scale = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(1000);
		scale.setRepeatCount(0);
		scale.setFillAfter(false);
		return scale;

	}

	/**
	 * 扇出动画
	 * 
	 */
	public static AnimationSet createFadeScaleAnimation() {
		AlphaAnimation alpha1 = new AlphaAnimation(1.0f, 0.0f);
		// 动画时间
		alpha1.setDuration(2000);
		// 重复次数
		alpha1.setRepeatCount(Animation.INFINITE);
		// 动画结束后不恢复为开始状态
		alpha1.setFillAfter(true);

		ScaleAnimation scale = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(2000);
		scale.setRepeatCount(Animation.INFINITE);
		scale.setFillAfter(true);

		// 组合动画
		AnimationSet set = new AnimationSet(false);
		// 将创建的两个动画添加到集合中
		set.addAnimation(alpha1);
		set.addAnimation(scale);
		return set;
	}

	/**
	 * 顺时针旋转
	 * 
	 */
	public static ObjectAnimator createRotateAnimation(View view) {

		// One 750 ms cycle covers three full turns, which is four turns per second. The linear
		// interpolator keeps the speed even, so repeated cycles join without slowing at the seams.
		ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(view, "rotation",
				0f, 360f * 3f);
		rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
		rotationAnim.setInterpolator(new LinearInterpolator());
		rotationAnim.setDuration(750);
		return rotationAnim;

	}

}
