/*
 * A plain holder for one split's stored values; Transaction fills in and compares the fields, and
 * this class adds no logic.
 */
package com.pelvelin.cashdroid.source;

/**
 * One stored split of a transaction group, read by Transaction.findMatch, with the local entry
 * it matched.
 */
final class SplitRow {
	final Transaction owner;
	TransactionEntry entry;
	long accountId;
	long categoryId;
	long projectId;
	long amount;
	long transferAmount;
	String status;
	String memo;

	SplitRow(Transaction owner) {
		this.owner = owner;
	}
}
