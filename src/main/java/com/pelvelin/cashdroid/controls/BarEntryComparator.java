package com.pelvelin.cashdroid.controls;

import java.util.Comparator;

final class BarEntryComparator implements Comparator {
	final ChartBarView chart;
	
	BarEntryComparator(ChartBarView barView) {
		chart = barView;
	}
	public final int compare(Object obj0, Object obj1) {
		// Compares the timestamp difference after an arithmetic right shift of 24 bits. Example: a
		// difference of 2^25 gives 2.
		return (int)(((ChartBarEntry) obj0).timestamp - ((ChartBarEntry) obj1).timestamp >> 24);
	}
}
