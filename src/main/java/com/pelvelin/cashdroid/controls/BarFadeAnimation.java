/*
 * Fades in the bar chart's summary by raising its alpha from 0 to 1 over the animation, redrawing
 * the chart each frame.
 */
package com.pelvelin.cashdroid.controls;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class BarFadeAnimation extends Animation {
	final ChartBarView chart;

	public BarFadeAnimation(ChartBarView barView) {
		chart = barView;
		chart.summary.alpha = 0;
	}
	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		chart.summary.alpha = interpolatedTime;
		chart.invalidate();
	}
}
