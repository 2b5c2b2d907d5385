/*
 * Sorts strings in descending, case-sensitive order by negating compareTo, so b comes before a.
 */
package com.pelvelin.cashdroid.source;

import java.util.Comparator;

final class ReverseStringComparator implements Comparator {
	final DropboxSync owner;
	ReverseStringComparator(DropboxSync a_owner) { this.owner = a_owner; }
	public int compare(Object a_object1, Object a_object2) {
		return -((String) a_object1).compareTo((String) a_object2);
	}
}
