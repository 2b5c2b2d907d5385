/*
 * An ArrayList of TransactionEntry lines that belong to one Transaction. New splits are created
 * with that owner. The total adds up each line's converted amount, and negateAll flips the sign of
 * every line in place.
 */
package com.pelvelin.cashdroid.source;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class SplitList extends ArrayList<TransactionEntry> {
	final Transaction owner;
	
	public SplitList(Transaction owner) {
		super();
		this.owner = owner;
	}

	public final TransactionEntry addNewSplit() {
		// A split made here gets this list's owner as its transaction.
		TransactionEntry entry = new TransactionEntry(owner);
		add(entry);
		return entry;
	}
	
	/**
	 * Sum of rounded line amounts. An empty list gives zero.
	 */
	public final BigDecimal getTotalAmount() {
		BigDecimal result = MoneyUtils.getZeroAmount();
	    for (TransactionEntry tr : (Iterable<TransactionEntry>) this) {
		    result = result.add(tr.getConvertedAmount());
	    }
	    return result;
	}
	
	public final void negateAll() {
		for (TransactionEntry tr : (Iterable<TransactionEntry>) this) {
			tr.amount = tr.amount.negate();
			// altAmount is negated only with an exchange set, because getNegatedAmount reads it
			// only then.
			if ((tr.exchange != null) && (tr.altAmount != null))
				tr.altAmount = tr.altAmount.negate();
		}
	}
}
