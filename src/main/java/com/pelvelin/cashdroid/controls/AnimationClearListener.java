/*
 * Clears the chart's collected animations once any animation reports its end; start and repeat
 * events do nothing.
 */
package com.pelvelin.cashdroid.controls;

import android.view.animation.Animation;

final class AnimationClearListener implements Animation.AnimationListener {
	final ChartBaseView chart;
	
	AnimationClearListener(ChartBaseView baseView) {
		chart = baseView;
	}
	public final void onAnimationEnd(Animation animation) {
		chart.animations.getAnimations().clear();
	}
	public final void onAnimationRepeat(Animation animation) {}
	public final void onAnimationStart(Animation animation) {}
}
