/*
 * Orders strings by String.compareTo, which is case-sensitive, so "B.qif" sorts before "a.qif".
 */
package com.pelvelin.cashdroid.source;

import java.util.Comparator;

final class StringOrderComparator implements Comparator {
	@Override
	final public int compare(final Object the1st, final Object the2nd) {
		return ((String) the1st).compareTo((String) the2nd);
	}
}
