/*
 * Raw Comparator that negates String.compareTo. A non-String argument fails the cast, and a null
 * first argument throws NullPointerException.
 */
package com.pelvelin.cashdroid.source;

import java.util.Comparator;

final class DescendingStringComparator implements Comparator {
	@Override
	final public int compare(final Object the1st, final Object the2nd) {
		// Sorts in descending order, e.g. "b" before "a".
		return -((String) the1st).compareTo((String) the2nd);
	}
}
