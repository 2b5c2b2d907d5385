/*
 * Orders exchange rows by source currency, then target currency, both ignoring case, then by rate
 * text compared as strings, so "10.5" sorts before "9.2".
 */
package com.pelvelin.cashdroid.source;

import java.util.Comparator;

final class ExchangeComparator implements Comparator {
	final ExchangesActivity owner;
	ExchangeComparator(ExchangesActivity a_owner) { this.owner = a_owner; }
	public int compare(Object a_object1, Object a_object2) {
		ExchangeRow row1 = (ExchangeRow) a_object1;
		ExchangeRow row2 = (ExchangeRow) a_object2;
		int result = row1.currencyFrom.compareToIgnoreCase(row2.currencyFrom);
		if (result == 0) {
			result = row1.currencyTo.compareToIgnoreCase(row2.currencyTo);
			if (result == 0)
				result = row1.rate.compareTo(row2.rate);
		}
		return result;
	}
}
