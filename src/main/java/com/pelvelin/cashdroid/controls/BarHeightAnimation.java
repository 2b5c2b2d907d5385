/*
 * Grows the chart summary's current height from zero to its initial height as the animation runs,
 * invalidating the chart every frame.
 */
package com.pelvelin.cashdroid.controls;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class BarHeightAnimation extends Animation {
	final ChartBarView chart;
	
	public BarHeightAnimation(ChartBarView barView) {
		chart = barView;
		chart.summary.currentHeight = 0;
	}
	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: an initialHeight of 200 at interpolatedTime 0.25 gives a current height of 50.
		chart.summary.currentHeight = chart.summary.initialHeight * interpolatedTime;
		chart.invalidate();
	}
}
