/*
 * One bar of a bar chart: a timestamp plus a target value and an animated current value.
 */
package com.pelvelin.cashdroid.controls;

final class ChartBarEntry {
	long timestamp;
	float targetValue, currentValue;
	final ChartBarView chart;
	
	ChartBarEntry(ChartBarView barView) {
		chart = barView;
	}
}
