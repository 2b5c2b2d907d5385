/*
 * Animates every bar entry of a bar chart from zero up to its target value, redrawing the chart on
 * each frame.
 */
package com.pelvelin.cashdroid.controls;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class BarEntriesAnimation extends Animation {
	final ChartBarView chart;

	public BarEntriesAnimation(ChartBarView barView) {
		chart = barView;
		for (ChartBarEntry entry : barView.entries)
			entry.currentValue = 0;
	}
	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: an entry with target 80 is drawn at 40 when interpolatedTime is 0.5.
		for (ChartBarEntry entry : chart.entries)
			entry.currentValue = entry.targetValue * interpolatedTime;
		chart.invalidate();
	}
}
