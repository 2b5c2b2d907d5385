/*
 * Calls the chart's hideLeft and hideRight only if no touch was recorded after this task was
 * created.
 */
package com.pelvelin.cashdroid.controls;

final class ChartBarHideTask implements Runnable {
	private long startTime;
	final ChartBarView bar;
	ChartBarHideTask(ChartBarView barView) {
		bar = barView;
		startTime = System.currentTimeMillis();
	}
	public final void run() {
		if (bar.lastTouchTime < startTime) {
			bar.hideLeft(false);
			bar.hideRight(false);
		}
	}
}
