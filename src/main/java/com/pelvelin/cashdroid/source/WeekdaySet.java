/*
 * Calendar.DAY_OF_WEEK values that weekly recurrences may land on.
 */
package com.pelvelin.cashdroid.source;

import java.util.HashSet;

public final class WeekdaySet extends HashSet<Integer> {
	static final String[] DAY_NAMES = { "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa" };
}
