package com.pelvelin.cashdroid.controls;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;

final class BarEntriesAnimation extends Animation {
	final ChartBarView chart;

	/**
	 * Sets every entry to zero so bars grow from the baseline. Example: target 80 at time 0.25
	 * shows 20.
	 */
	public BarEntriesAnimation(ChartBarView barView) {
		chart = barView;
		for (Object entry : barView.entries)
			((ChartBarEntry) entry).currentValue = 0;
	}
	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		for (ChartBarEntry entry : (ArrayList<ChartBarEntry>)chart.entries)
			entry.currentValue = entry.targetValue * interpolatedTime;
		chart.invalidate();
	}
}
