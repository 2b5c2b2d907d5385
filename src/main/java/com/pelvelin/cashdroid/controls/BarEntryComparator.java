/*
 * Compares chart bar entries by timestamp; both arguments must be ChartBarEntry objects, or the
 * casts throw ClassCastException.
 */
package com.pelvelin.cashdroid.controls;

import java.util.Comparator;

final class BarEntryComparator implements Comparator {
	final ChartBarView chart;
	
	BarEntryComparator(ChartBarView barView) {
		chart = barView;
	}
	public final int compare(Object obj0, Object obj1) {
		// Earlier timestamps first.
		return Long.compare(((ChartBarEntry) obj0).timestamp, ((ChartBarEntry) obj1).timestamp);
	}
}
