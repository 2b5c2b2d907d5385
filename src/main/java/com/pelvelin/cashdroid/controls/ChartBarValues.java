/*
 * Mutable summary values of a bar chart, which the height and fade animations write.
 */
package com.pelvelin.cashdroid.controls;

final class ChartBarValues {
	float initialHeight, targetHeight, currentHeight, alpha;
	final ChartBarView chart;
	
	ChartBarValues(ChartBarView barView) {
		chart = barView;
	}
}
