/*
 * Models one register entry and moves it between memory and the Transactions, Transfers, Splits
 * and Schedules tables. An entry has a date, account, payee and reconcile status, and takes one of
 * three shapes: a plain entry with an optional category, a transfer whose exchange account gets a
 * Transfers row, or a list of splits, each of which may itself be a transfer. load rebuilds the
 * object from one joined query. save writes it back inside an open database transaction and
 * creates missing accounts, categories and projects by name. findMatch looks for an equal
 * unscheduled row and adopts its ID. createSchedule, convertToOccurrence and startNew clear the ID
 * so the next save inserts, and schedule-related saves and deletes call ScheduleDates to
 * regenerate dates.
 */
package com.pelvelin.cashdroid.source;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public final class Transaction extends BaseTransaction {
	/**
	 * Defaults to today after reset; save asserts that it is non-null and writes it through
	 * MoneyUtils.formatDate.
	 */
	Date date;
	Account account;
	private String payee;
	private SplitList splits;
	/**
	 * Row ID in Transactions. Zero means not yet stored: save then inserts and keeps the new ID,
	 * while any positive value makes save update that row.
	 */
	private long transactionId;
	private Schedule schedule;
	/**
	 * Status of the Transactions row itself, kept apart from the inherited status, which save
	 * writes to the Transfers row of a transfer.
	 */
	ReconcileStatus transactionStatus;
	/**
	 * ID of the scheduled transaction this object was converted from by convertToOccurrence. When
	 * positive and no schedule is attached, save reports the occurrence back through
	 * ScheduleDates.updateScheduleOccurrence.
	 */
	private long savedId;
	/**
	 * Occurrence number given to convertToOccurrence; it is passed on together with savedId.
	 */
	private int occurrence;

	/**
	 * Every assertion check below runs only when assertions are enabled for the
	 * DefaultChangeListener class.
	 */
	private static final boolean $assertionsDisabled = !DefaultChangeListener.class
			.desiredAssertionStatus();

	public Transaction() {
		// The list must exist before reset runs, because reset clears it rather than replacing it.
		splits = new SplitList(this);
		reset();
	}

	/**
	 * These are the codes written to the Status column; UNRECONCILED is stored as an empty string.
	 * parseStatusCode reads them back.
	 */
	public static String statusCode(ReconcileStatus reconcileStatus) {
		String s;
		switch (reconcileStatus) {
		case CLEARED:
			s = "C";
			break;

		case RECONCILED:
			s = "R";
			break;

		case VOID:
			s = "?";
			break;

		case UNRECONCILED:
		default:
			s = "";
			break;
		}
		return s;
	}

	/**
	 * Accepts more codes than statusCode writes: matching ignores case, "X" also means RECONCILED
	 * and "*" also means CLEARED, and null or any other text means UNRECONCILED. Each value
	 * round-trips, e.g. VOID becomes "?" and reads back as VOID, and UNRECONCILED becomes "" and
	 * falls through to the final branch.
	 */
	public static ReconcileStatus parseStatusCode(String s) {
		ReconcileStatus result;
		if (s == null)
			result = ReconcileStatus.UNRECONCILED;
		else if (s.equalsIgnoreCase("?"))
			result = ReconcileStatus.VOID;
		else if (s.equalsIgnoreCase("R") || s.equalsIgnoreCase("X"))
			result = ReconcileStatus.RECONCILED;
		else if (s.equalsIgnoreCase("C") || s.equalsIgnoreCase("*"))
			result = ReconcileStatus.CLEARED;
		else
			result = ReconcileStatus.UNRECONCILED;
		return result;
	}

	/**
	 * Must run inside an open database transaction. It removes the Transactions row with this ID
	 * and then regenerates schedule dates for that same ID.
	 */
	public static void delete(SQLiteDatabase sqlitedatabase, long id) {
		if (!$assertionsDisabled
				&& !sqlitedatabase.inTransaction())
			throw new AssertionError("Not in transaction");
		sqlitedatabase.delete("Transactions", "ID = ?",
				(new String[] { String.valueOf(id) }));
		ScheduleDates.regenerateForTransaction(sqlitedatabase, id);
	}

	@Override
	public final void reset() {
		// Base fields are reset first, and then the fields this class adds.
		super.reset();
		transactionId = 0L;
		date = CashUtils.getToday().getTime();
		account = null;
		payee = "";
		transactionStatus = ReconcileStatus.UNRECONCILED;
		// The same SplitList instance is kept and emptied, so holders of getSplits' result still
		// see this transaction's list.
		splits.clear();
		// An attached schedule is reset in place, not dropped, so a scheduled transaction stays
		// scheduled after reset.
		if (schedule != null)
			schedule.reset();
		savedId = 0L;
		occurrence = 0;
	}

	/**
	 * Turns a loaded scheduled transaction into an unsaved entry for its occurrence number i. For
	 * example, with ID 42 and i = 3, savedId becomes 42, the ID becomes 0, the date becomes the
	 * third occurrence date and the schedule is removed. isScheduled still returns true, and save
	 * then reports occurrence 3 of transaction 42 to ScheduleDates.
	 */
	public final void convertToOccurrence(int i) {
		if (!$assertionsDisabled
				&& schedule == null)
			throw new AssertionError("It is not scheduled transaction");
		occurrence = i;
		// savedId must copy the ID before the ID is cleared, or the link back to the schedule
		// would be lost.
		savedId = transactionId;
		transactionId = 0L;
		Date occurrenceDate;
		// Any i of 1 or less, including 0 or a negative value, takes today's date instead of
		// asking the schedule.
		if (i > 1)
			occurrenceDate = Schedule.getOccurrenceDate(schedule, i);
		else
			occurrenceDate = CashUtils.getToday().getTime();
		date = occurrenceDate;
		// The schedule is dropped only after getOccurrenceDate has used it.
		schedule = null;
	}

	/**
	 * Requires an open database transaction, a date and an account. It writes the Transactions
	 * row, then replaces its Transfers and Splits rows, and then writes or refreshes the Schedules
	 * row. Linked accounts, categories and projects are first looked up by name and saved when
	 * missing, so their IDs are valid before any row refers to them.
	 */
	public final void save(SQLiteDatabase sqlitedatabase) {
		if (!$assertionsDisabled
				&& !sqlitedatabase.inTransaction()) {
			throw new AssertionError("Not in transaction");
		}
		if (!$assertionsDisabled
				&& date == null) {
			throw new AssertionError();
		}
		if (!$assertionsDisabled
				&& account == null) {
			throw new AssertionError();
		}
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("Date", MoneyUtils
				.formatDate(date));
		// loadByName fills accountId when the account exists by name; otherwise save stores it and
		// so assigns one.
		if (!account.loadByName(sqlitedatabase))
			account.save(sqlitedatabase);
		// Signed amount in cents; its sign chooses which side of a transfer owns the Transactions
		// row.
		long amountInCents = super.getAmountInCents();
		long transferAccountId;
		long transferAmount;
		if (exchange == null) {
			contentvalues.put("IDAccount", Long
					.valueOf(account.accountId));
			contentvalues.put("Amount", Long.valueOf(amountInCents));
			if (getCategory() != null) {
				if (!category.findExisting(sqlitedatabase))
					category.save(sqlitedatabase);
				contentvalues.put("IDCategory", Long
						.valueOf(category.id));
			} else {
				contentvalues.putNull("IDCategory");
			}
			transferAccountId = 0L;
			transferAmount = 0L;
		} else {
			if (!exchange.loadByName(sqlitedatabase))
				exchange.save(sqlitedatabase);
			// A rate is only recorded between different currencies. It is the negated amount
			// divided by the converted amount, and it is saved only when no rate is found for this
			// date and currency pair or the stored one differs. compareTo ignores scale, so 1.50
			// and 1.5 count as equal.
			if (!account.currency
					.equalsIgnoreCase(exchange.currency)) {
				ExchangeRate rate = new ExchangeRate();
				rate.setDate(date);
				rate.setCurrencyFrom(account.currency);
				rate.setCurrencyTo(exchange.currency);
				BigDecimal ratio = MoneyUtils.ratio(
						super.getNegatedAmount(),
						super.getConvertedAmount());
				if (!rate.findExisting(sqlitedatabase)
						|| rate.getRate().compareTo(ratio) != 0) {
					rate.setRate(ratio);
					rate.save(sqlitedatabase);
				}
			}
			// An outgoing transfer, e.g. -5000 cents from the account, puts the account and -5000
			// on the Transactions row and the exchange account with getAmountAsLong on the
			// Transfers row. A zero or positive amount swaps the roles: the exchange account and
			// getAmountAsLong go on the Transactions row, and the account with the cents amount
			// goes on the Transfers row.
			if (amountInCents < 0L) {
				contentvalues.put("IDAccount", Long
						.valueOf(account.accountId));
				contentvalues.put("Amount", Long.valueOf(amountInCents));
				transferAccountId = exchange.accountId;
				transferAmount = super.getAmountAsLong();
			} else {
				contentvalues.put("IDAccount",
						Long.valueOf(exchange.accountId));
				contentvalues.put("Amount", super.getAmountAsLong());
				transferAccountId = account.accountId;
				transferAmount = amountInCents;
			}
			// Transfer rows carry no category.
			contentvalues.putNull("IDCategory");
		}
		// getProject yields null for a split transaction unless it is a transfer, so IDProject is
		// then written as NULL.
		if (getProject() != null) {
			if (!project.findExisting(sqlitedatabase))
				project.save(sqlitedatabase);
			contentvalues.put("IDProject", Long.valueOf(project.id));
		} else {
			contentvalues.putNull("IDProject");
		}
		contentvalues.put("Payee", payee);
		contentvalues.put("Memo", note);
		// Stores the Transactions-row status; a transfer's own status is written to the Transfers
		// row further down.
		contentvalues.put("Status", statusCode(transactionStatus));
		// On update, the old child rows are deleted so the loops below can insert the current
		// ones; without this, every save would add another set of Transfers and Splits rows.
		if (transactionId != 0L) {
			String args[] = { String.valueOf(transactionId) };
			sqlitedatabase.update("Transactions", contentvalues,
					"ID = ?", args);
			sqlitedatabase.delete("Transfers", "IDTransaction = ?", args);
			sqlitedatabase.delete("Splits", "IDTransaction = ?", args);
		} else {
			// insertOrThrow raises on failure, so a returned ID is always usable for the child
			// rows below.
			transactionId = sqlitedatabase
					.insertOrThrow("Transactions", "", contentvalues);
		}
		// The values are reused for child rows. IDTransaction is put once, and each later key is
		// overwritten for every split, so no value from one split carries over to the next.
		contentvalues.clear();
		contentvalues.put("IDTransaction", Long.valueOf(transactionId));
		// A transfer gets exactly one Transfers row and no Splits rows, even if the splits field
		// still holds entries.
		if (exchange != null) {
			contentvalues.put("IDAccount", Long.valueOf(transferAccountId));
			contentvalues.put("Amount", Long.valueOf(transferAmount));
			String s = super.getStatusName();
			if (s == null)
				contentvalues.putNull("Status");
			else
				contentvalues.put("Status", s);
			sqlitedatabase
					.insertOrThrow("Transfers", "", contentvalues);
		} else {
			// Each split becomes one Splits row. A split that has an exchange account also gets a
			// Transfers row, linked through IDSplit.
			for (Iterator iterator = splits.iterator(); iterator.hasNext();) {
				TransactionEntry entry = (TransactionEntry) iterator.next();
				if (entry.exchange != null) {
					if (!entry.exchange.loadByName(sqlitedatabase))
						entry.exchange.save(sqlitedatabase);
					// The same rate rule as for a whole-transaction transfer, applied to this
					// split's own amounts.
					if (!account.currency
							.equalsIgnoreCase(entry.exchange.currency)) {
						ExchangeRate rate = new ExchangeRate();
						rate.setDate(date);
						rate.setCurrencyFrom(account.currency);
						rate.setCurrencyTo(entry.exchange.currency);
						BigDecimal ratio = MoneyUtils
								.ratio(entry.getNegatedAmount(), entry
										.getConvertedAmount());
						if (!rate.findExisting(sqlitedatabase)
								|| rate.getRate()
										.compareTo(ratio) != 0) {
							rate.setRate(ratio);
							rate.save(sqlitedatabase);
						}
					}
					// Transfer splits carry no category, just as whole transfers do.
					contentvalues.putNull("IDCategory");
				} else if (entry.category != null) {
					if (!entry.category.findExisting(sqlitedatabase))
						entry.category.save(sqlitedatabase);
					contentvalues.put("IDCategory", Long
							.valueOf(entry.category.id));
				} else {
					contentvalues.putNull("IDCategory");
				}
				if (entry.project != null) {
					if (!entry.project.findExisting(sqlitedatabase))
						entry.project.save(sqlitedatabase);
					contentvalues.put("IDProject", Long
							.valueOf(entry.project.id));
				} else {
					contentvalues.putNull("IDProject");
				}
				// Amount, Memo and both ID columns are set for every split, so the shared values
				// hold only this split's data.
				contentvalues.put("Amount", Long.valueOf(entry
						.getAmountInCents()));
				contentvalues.put("Memo", entry.note);
				long splitId = sqlitedatabase.insertOrThrow("Splits",
						"", contentvalues);
				// The query runs after the Splits insert, but the transfer row is inserted only
				// after any duplicate has been removed.
				if (entry.exchange != null) {
					// drop an unscheduled plain transfer that duplicates this split
					Cursor cursor = sqlitedatabase
							.rawQuery(
									"SELECT TS.ID FROM Transactions TS LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND IFNULL(TS.IDCategory, 0) = 0 AND IFNULL(TR.IDSplit, 0) = 0 LEFT JOIN Splits SP ON TS.ID = SP.IDTransaction AND IFNULL(TS.IDCategory, 0) = 0 AND IFNULL(TR.ID, 0) = 0 LEFT JOIN Transfers ST ON TS.ID = ST.IDTransaction AND SP.ID = ST.IDSplit AND IFNULL(SP.IDCategory, 0) = 0 LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction WHERE TS.IDAccount = ? AND TS.Date = ? AND TS.Payee = ? AND TS.Amount = ? AND TS.Memo = ? AND TR.IDAccount = ? AND TR.Amount = ? AND SC.ID IS NULL",
									(new String[] {
											String.valueOf(account.accountId),
											MoneyUtils
													.formatDate(date),
											payee,
											String
													.valueOf(entry
															.getAmountInCents()),
											entry.note,
											String
													.valueOf(entry.exchange.accountId),
											String
													.valueOf(entry
															.getAmountAsLong()) }));
					try {
						// Only the first matching row is deleted; with assertions on, a second
						// match raises an AssertionError instead.
						if (cursor.moveToFirst()) {
							sqlitedatabase
									.delete(
											"Transactions",
											"ID = ?",
											(new String[] { String
													.valueOf(cursor
															.getLong(0)) }));
							if (!$assertionsDisabled
									&& cursor.moveToNext())
								throw new AssertionError("Too many records");
						}
					} finally {
						cursor.close();
					}
					// A separate map keeps IDSplit, IDAccount and Status out of the shared values,
					// which the next split's Splits insert reuses.
					ContentValues transferValues = new ContentValues();
					transferValues.put("IDTransaction", Long
							.valueOf(transactionId));
					transferValues.put("IDSplit", Long.valueOf(splitId));
					transferValues.put("IDAccount",
							Long.valueOf(entry.exchange.accountId));
					transferValues.put("Amount", entry.getAmountAsLong());
					transferValues.put("Status", entry.getStatusName());
					sqlitedatabase.insertOrThrow(
							"Transfers", "", transferValues);
				}
			}

		}
		// schedule.id holds the Schedules row ID. Zero means insert, and the new ID is kept so
		// a later save updates the same row. Regeneration runs after the row is written.
		if (schedule != null) {
			contentvalues.clear();
			contentvalues.put("IDTransaction", Long.valueOf(transactionId));
			contentvalues.put("Pattern", schedule.recurrence.format());
			// A one-time pattern has no end, so Ends is stored as NULL.
			if (schedule.recurrence.getFrequency() == Frequency.ONCE)
				contentvalues.putNull("Ends");
			else
				contentvalues.put("Ends", schedule.ends.format());
			contentvalues.put("Skipped", schedule.getSkippedString());
			// A null notification is stored as NULL, matching how load reads a NULL column back as
			// null.
			if (schedule.notification != null)
				contentvalues.put("Notification", schedule.notification);
			else
				contentvalues.putNull("Notification");
			if (schedule.id != 0L)
				sqlitedatabase.update("Schedules", contentvalues,
						"ID = ?", new String[] { String
								.valueOf(schedule.id) });
			else
				schedule.id = sqlitedatabase
						.insertOrThrow("Schedules", "", contentvalues);
			ScheduleDates.regenerateForTransaction(
					sqlitedatabase, transactionId);
		} else if (savedId > 0L) {
			// Runs for an entry built by convertToOccurrence: it passes the source schedule's ID
			// and the occurrence number, not this row's ID.
			ScheduleDates.updateScheduleOccurrence(sqlitedatabase, savedId,
					occurrence);
		}
	}

	public final void setAccount(Account account) {
		this.account = account;
	}

	/**
	 * Parses with MoneyUtils.parseDate, the counterpart of formatDate, which save uses for the
	 * Date column.
	 */
	public final void setDate(String s) {
		date = MoneyUtils.parseDate(s);
	}

	public final void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Looks for a stored unscheduled transaction with ID at most maxId that equals this one,
	 * adopts its ID and status, and clears any schedule. An object that already has an ID matches
	 * at once. Unlike save, it creates nothing: an unknown account, exchange account or category
	 * gives false. The joins yield one cursor row per split, so rows are grouped by TS.ID and only
	 * the first row of each group is examined.
	 */
	public final boolean findMatch(SQLiteDatabase sqlitedatabase, long maxId) {
		boolean found;
		if (transactionId != 0L) {
			found = true;
		} else if (account != null && account.loadByName(sqlitedatabase)) {
			if (exchange == null) {
				Cursor cursor;
				// With no splits and a category, the stored IDCategory must equal the category's ID,
				// and an unknown category can match nothing. Otherwise IDCategory must be NULL.
				if (splits.size() <= 0 && category != null) {
					// An unknown category cannot match any stored row, so the search stops here.
					if (!category.findExisting(sqlitedatabase))
						return false;
					cursor = sqlitedatabase
							.rawQuery(
									"SELECT TS.ID, TS.IDProject, TS.Status, SP.ID, ST.IDAccount, SP.IDCategory, SP.IDProject, SP.Amount AS AmountSplit, ST.Amount, ST.Status, SP.Memo FROM Transactions TS LEFT JOIN Transfers TR ON TS.ID =  TR.IDTransaction AND IFNULL(TS.IDCategory, 0) = 0 AND IFNULL(TR.IDSplit, 0) = 0 LEFT JOIN Splits SP ON TS.ID = SP.IDTransaction AND IFNULL(TS.IDCategory, 0) = 0 AND IFNULL(TR.ID, 0) = 0 LEFT JOIN Transfers ST ON TS.ID = ST.IDTransaction AND SP.ID = ST.IDSplit AND IFNULL(SP.IDCategory, 0) = 0 LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction WHERE TS.ID <= ? AND SC.ID IS NULL AND TS.IDAccount = ? AND TS.Date = ? AND TS.IDCategory = ? AND TS.Payee = ? AND TS.Amount = ? AND TS.Memo = ?",
									(new String[] {
											String.valueOf(maxId),
											String
													.valueOf(account.accountId),
											MoneyUtils
													.formatDate(date),
											String
													.valueOf(category.id),
											payee,
											String
													.valueOf(super
															.getAmountInCents()),
											note }));
				} else {
					cursor = sqlitedatabase
							.rawQuery(
									"SELECT TS.ID, TS.IDProject, TS.Status, SP.ID, ST.IDAccount, SP.IDCategory, SP.IDProject, SP.Amount AS AmountSplit, ST.Amount, ST.Status, SP.Memo FROM Transactions TS LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND IFNULL(TS.IDCategory, 0) = 0 AND IFNULL(TR.IDSplit, 0) = 0 LEFT JOIN Splits SP ON TS.ID = SP.IDTransaction AND IFNULL(TS.IDCategory, 0) = 0 AND IFNULL(TR.ID, 0) = 0 LEFT JOIN Transfers ST ON TS.ID = ST.IDTransaction AND SP.ID = ST.IDSplit AND IFNULL(SP.IDCategory, 0) = 0 LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction WHERE TS.ID <= ? AND SC.ID IS NULL AND TS.IDAccount = ? AND TS.Date = ? AND TS.IDCategory IS NULL AND TS.Payee = ? AND TS.Amount = ? AND TS.Memo = ?",
									(new String[] {
											String.valueOf(maxId),
											String
													.valueOf(account.accountId),
											MoneyUtils
													.formatDate(date),
											payee,
											String
													.valueOf(super
															.getAmountInCents()),
											note }));
				}
				// SP.ID in column 3 reads as 0 when a stored transaction has no splits, which
				// separates split from plain candidates.
				try {
					if (cursor.moveToFirst()) {
						long currentId = -1L;
						while (true) {
							if (currentId != cursor.getLong(0)) {
								currentId = cursor.getLong(0);
								if (cursor.getLong(3) != 0L) {
									// A split candidate cannot match a transaction without splits.
									// continue keeps the cursor here, and because currentId
									// already equals this ID, the loop falls through to
									// moveToNext.
									if (splits.size() == 0)
										continue;
									ArrayList<SplitRow> rows = new ArrayList<SplitRow>();
									do {
										SplitRow row = new SplitRow(this);
										row.entry = null;
										row.accountId = cursor.getLong(4);
										row.categoryId = cursor.getLong(5);
										row.projectId = cursor.getLong(6);
										row.amount = cursor.getLong(7);
										row.transferAmount = cursor.getLong(8);
										row.status = cursor.getString(9);
										row.memo = cursor.getString(10);
										rows.add(row);
									} while (cursor.moveToNext()
											&& currentId == cursor.getLong(0));
									// The do-while has left the cursor on the next group's first
									// row or past the end. Stepping back lets the moveToNext below
									// land on the next group instead of skipping it.
									if (splits.size() != rows.size()) {
										// step back onto this group's last row before moving on
										if (!cursor.moveToPrevious())
											return false;
										continue;
									}
									// make sure the split accounts and categories have their ids
									for (Iterator iterator = splits.iterator(); iterator
											.hasNext();) {
										TransactionEntry entry = (TransactionEntry) iterator
												.next();
										// Looks up IDs by name for the comparison below; entries
										// not found keep their previous IDs.
										if (entry.exchange != null)
											entry.exchange.loadByName(sqlitedatabase);
										else if (entry.category != null)
											entry.category.findExisting(sqlitedatabase);
									}
									// Every stored split row must find an entry of the same kind:
									// transfer entries compare account, transfer amount, amount
									// and memo; category entries compare category ID, amount and
									// memo; uncategorised entries need a stored category of 0 with
									// the same amount and memo.
									boolean matched = true;
									for (SplitRow row : rows) {
										for (Iterator iterator = splits.iterator(); iterator
												.hasNext();) {
											TransactionEntry entry = (TransactionEntry) iterator
													.next();
											if (entry.exchange != null) {
												if (row.accountId != entry.exchange.accountId
														|| row.transferAmount != entry
																.getAmountAsLong()
																.longValue()
														|| row.amount != entry
																.getAmountInCents()
														|| !row.memo.equals(entry.note))
													continue;
											} else if (entry.category != null) {
												if (row.categoryId != entry.category.id
														|| row.amount != entry
																.getAmountInCents()
														|| !row.memo.equals(entry.note))
													continue;
											} else {
												if (row.categoryId != 0L
														|| row.amount != entry
																.getAmountInCents()
														|| !row.memo.equals(entry.note))
													continue;
											}
											row.entry = entry;
											break;
										}
										if (row.entry == null) {
											matched = false;
											break;
										}
									}
									// This is the same step back as above, and it is needed
									// whether or not the rows matched.
									if (!cursor.moveToPrevious())
										return false;
									if (!matched)
										continue;
									// On a match, the entries take their project, status and memo
									// from the stored rows.
									for (SplitRow row : rows) {
										row.entry.project = row.projectId > 0L ? (new Project())
												.load(sqlitedatabase, row.projectId)
												: null;
										row.entry.parseStatus(row.status);
										row.entry.note = row.memo;
									}
								} else if (splits.size() > 0) {
									// A stored transaction without splits cannot match one that
									// has splits.
									continue;
								}
								transactionId = cursor.getLong(0);
								// A top-level project is restored only for a transaction without
								// splits, in line with getProject.
								project = splits.size() == 0
										&& cursor.getLong(1) > 0L ? (new Project())
										.load(sqlitedatabase, cursor.getLong(1))
										: null;
								setStatusFromCode(cursor.getString(2));
								schedule = null;
								return true;
							}
							if (!cursor.moveToNext())
								return false;
						}
					}
				} finally {
					cursor.close();
				}
				found = false;
			} else if (exchange.loadByName(sqlitedatabase)) {
				// The orientation mirrors save: at or below zero cents the stored row sits in this
				// account, and above zero it sits in the exchange account. E.g. -2500 from A to B
				// looks for a row in A with -2500 and a transfer to B. The amounts are compared in
				// the loop, because the query filters only by account, date, payee and missing
				// category.
				long amountInCents = super.getAmountInCents();
				long transferAccountId;
				long accountAmount;
				String accountId;
				long transferAmount;
				if (amountInCents <= 0L) {
					accountId = String.valueOf(account.accountId);
					transferAccountId = exchange.accountId;
					transferAmount = super.getAmountAsLong();
					accountAmount = amountInCents;
				} else {
					accountId = String.valueOf(exchange.accountId);
					transferAccountId = account.accountId;
					accountAmount = super.getAmountAsLong();
					transferAmount = amountInCents;
				}
				Cursor cursor = sqlitedatabase
						.rawQuery(
								"SELECT TS.ID, TS.IDProject, TS.Amount, TS.Memo, TS.Status, TR.IDAccount, TR.Amount, TR.Status, SP.ID, ST.IDAccount, SP.IDCategory, SP.IDProject, SP.Amount AS AmountSplit, ST.Amount, ST.Status, SP.Memo FROM Transactions TS LEFT JOIN Transfers TR ON TS.ID =  TR.IDTransaction AND IFNULL(TS.IDCategory, 0) = 0 AND IFNULL(TR.IDSplit, 0) = 0 LEFT JOIN Splits SP ON TS.ID = SP.IDTransaction AND IFNULL(TS.IDCategory, 0) = 0 AND IFNULL(TR.ID, 0) = 0 LEFT JOIN Transfers ST ON TS.ID = ST.IDTransaction AND SP.ID = ST.IDSplit AND IFNULL(SP.IDCategory, 0) = 0 LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction WHERE TS.ID <= ? AND SC.ID IS NULL AND TS.IDAccount = ? AND TS.Date = ? AND TS.IDCategory IS NULL AND TS.Payee = ?",
								(new String[] {
										String.valueOf(maxId), accountId,
										MoneyUtils
												.formatDate(date),
										payee }));
				try {
					if (cursor.moveToFirst()) {
						long currentId = -1L;
						while (true) {
							if (currentId != cursor.getLong(0)) {
								currentId = cursor.getLong(0);
								// A stored split transaction matches when one of its splits is a
								// transfer to the other account with the corresponding amount and
								// the same memo. This object is then rebuilt as that split
								// transaction.
								if (cursor.getLong(8) > 0L) {
									ArrayList<SplitRow> rows = new ArrayList<SplitRow>();
									do {
										SplitRow row = new SplitRow(this);
										row.entry = null;
										row.accountId = cursor.getLong(9);
										row.categoryId = cursor.getLong(10);
										row.projectId = cursor.getLong(11);
										row.amount = cursor.getLong(12);
										row.transferAmount = cursor.getLong(13);
										row.status = cursor.getString(14);
										row.memo = cursor.getString(15);
										rows.add(row);
									} while (cursor.moveToNext()
											&& currentId == cursor.getLong(0));
									boolean matched = false;
									for (SplitRow row : rows) {
										// With zero cents neither amount test can hold, so no
										// split row matches.
										if (row.accountId == transferAccountId
												&& (amountInCents < 0L
														&& row.amount == accountAmount || amountInCents > 0L
														&& row.transferAmount == transferAmount)
												&& row.memo.equals(note)) {
											matched = true;
											break;
										}
									}
									if (!cursor.moveToPrevious())
										return false;
									if (!matched)
										continue;
									// For an incoming amount the stored row belongs to the
									// exchange account, which therefore becomes this transaction's
									// account.
									if (amountInCents > 0L)
										account = exchange;
									exchange = null;
									// The rebuilt total comes from TS.Amount in column 2, not from
									// this object's amount.
									amount = MoneyUtils.fromCents(cursor.getLong(2));
									altAmount = null;
									project = null;
									note = cursor.getString(3);
									for (SplitRow row : rows) {
										TransactionEntry entry = new TransactionEntry(this);
										// Each stored split is added as a new entry: a transfer
										// split loads its account and transfer amount, any other
										// loads its category.
										if (row.accountId > 0L) {
											entry.exchange = (new Account()).load(
													sqlitedatabase, row.accountId);
											entry.altAmount = MoneyUtils
													.fromCents(row.transferAmount);
										} else {
											entry.category = (new Category()).load(
													sqlitedatabase, row.categoryId);
										}
										entry.project = row.projectId > 0L ? (new Project())
												.load(sqlitedatabase, row.projectId)
												: null;
										entry.amount = MoneyUtils.fromCents(row.amount);
										entry.parseStatus(row.status);
										entry.note = row.memo;
										splits.add(entry);
									}
								} else {
									// A plain stored transfer must point at the other account
									// through TR.IDAccount and carry the same memo.
									if (cursor.getLong(5) != transferAccountId
											|| !cursor.getString(3).equals(note))
										continue;
									// For an outgoing amount, TS.Amount must equal it. For an
									// incoming one, TR.Amount must equal it and the two columns
									// are read back swapped, so amount and altAmount keep this
									// object's orientation. Zero matches neither case.
									if (amountInCents < 0L
											&& cursor.getLong(2) == accountAmount) {
										amount = MoneyUtils
												.fromCents(cursor.getLong(2));
										altAmount = MoneyUtils
												.fromCents(cursor.getLong(6));
									} else {
										if (amountInCents <= 0L
												|| cursor.getLong(6) != transferAmount)
											continue;
										amount = MoneyUtils
												.fromCents(cursor.getLong(6));
										altAmount = MoneyUtils
												.fromCents(cursor.getLong(2));
									}
									project = cursor.getLong(1) > 0L ? (new Project())
											.load(sqlitedatabase, cursor.getLong(1))
											: null;
								}
								// Common to both candidate kinds. TR.Status in column 7 is read as
								// the transfer status; for a split candidate it comes from a row
								// without a transfer.
								transactionId = cursor.getLong(0);
								category = null;
								setStatusFromCode(cursor.getString(4));
								super.parseStatus(cursor.getString(7));
								schedule = null;
								return true;
							}
							// A false result from moveToNext ends the search with no match.
							if (!cursor.moveToNext())
								return false;
						}
					}
				} finally {
					cursor.close();
				}
				found = false;
			} else {
				found = false;
			}
		} else {
			found = false;
		}
		return found;
	}

	public final void startNew() {
		// This turns a persisted transaction into a new copy. An unscheduled copy gets today's
		// date and both statuses unreconciled. A scheduled copy keeps its date and zeroes
		// schedule.id, so save inserts a new Schedules row.
		if (!$assertionsDisabled && transactionId == 0L)
			throw new AssertionError("It is a new transaction");
		// Clearing the ID makes the next save insert a new Transactions row instead of updating
		// the source.
		transactionId = 0L;
		if (schedule == null) {
			date = CashUtils.getToday().getTime();
			transactionStatus = ReconcileStatus.UNRECONCILED;
			status = ReconcileStatus.UNRECONCILED;
		} else {
			schedule.id = 0L;
		}
	}

	/**
	 * Fills every field from one joined query on the given ID. The schedule columns come first.
	 * Then one shape is chosen in this order: transfer when TR.IDAccount is set, category when
	 * IDCategory is set, splits when SP.ID is set, and plain otherwise. A missing ID raises only
	 * with assertions on; otherwise the fields keep their previous values.
	 */
	public final void load(SQLiteDatabase sqlitedatabase, long id) {
		Cursor cursor = sqlitedatabase
				.rawQuery(
						"SELECT TS.ID, TS.Date, TS.IDAccount, TS.IDCategory, TS.IDProject, TS.Payee, TS.Amount, TS.Memo, TS.Status, TR.IDAccount, TR.Amount, TR.Status, SP.ID, SP.IDCategory, SP.IDProject, SP.Amount, SP.Memo, ST.IDAccount, ST.Amount, ST.Status, SC.ID, SC.Pattern, SC.Skipped, SC.Ends, SC.Notification FROM Transactions TS LEFT JOIN Transfers TR ON TS.ID =  TR.IDTransaction AND IFNULL(TS.IDCategory, 0) = 0 AND IFNULL(TR.IDSplit, 0) = 0 LEFT JOIN Splits SP ON TS.ID = SP.IDTransaction AND IFNULL(TS.IDCategory, 0) = 0 AND IFNULL(TR.ID, 0) = 0 LEFT JOIN Transfers ST ON TS.ID = ST.IDTransaction AND SP.ID = ST.IDSplit AND IFNULL(SP.IDCategory, 0) = 0 LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction WHERE TS.ID = ?",
						(new String[] { String.valueOf(id) }));
		try {
			if (cursor.moveToFirst()) {
				transactionId = cursor.getLong(0);
				date = MoneyUtils.parseDate(cursor
						.getString(1));
				account = (new Account()).load(sqlitedatabase,
						cursor.getLong(2));
				payee = cursor.getString(5);
				amount = MoneyUtils.fromCents(cursor
						.getLong(6));
				note = cursor.getString(7);
				setStatusFromCode(cursor.getString(8));
				// Old entries are removed before the split branch refills the list from the cursor
				// rows.
				splits.clear();
				// A positive Schedules ID attaches a new Schedule; otherwise any previous schedule
				// is dropped.
				if (cursor.getLong(20) > 0L) {
					schedule = new Schedule(this);
					schedule.id = cursor.getLong(20);
					schedule.recurrence.parse(cursor.getString(21));
					schedule.setSkipped(cursor.getString(22));
					schedule.ends.parse(cursor.getString(23));
					schedule.notification = cursor
							.isNull(24) ? null : Integer
							.valueOf(cursor.getInt(24));
				} else {
					schedule = null;
				}
				// A transfer restores the other account, its amount and the transfer status, and
				// never a category.
				if (cursor.getLong(9) > 0L) {
					exchange = (new Account()).load(sqlitedatabase,
							cursor.getLong(9));
					altAmount = MoneyUtils.fromCents(cursor
							.getLong(10));
					super.parseStatus(cursor.getString(11));
					category = null;
					project = cursor.getLong(4) <= 0L ? null
							: (new Project()).load(sqlitedatabase,
									cursor.getLong(4));
				} else if (cursor.getLong(3) > 0L) {
					exchange = null;
					altAmount = null;
					category = (new Category()).load(sqlitedatabase,
							cursor.getLong(3));
					project = cursor.getLong(4) <= 0L ? null
							: (new Project()).load(sqlitedatabase,
									cursor.getLong(4));
				} else if (cursor.getLong(12) > 0L) {
					exchange = null;
					altAmount = null;
					category = null;
					project = null;
					// Each cursor row is one split. A row with ST.IDAccount becomes a transfer
					// split with its amount and status; any other row takes its category, which
					// may be null.
					do {
						TransactionEntry entry = new TransactionEntry(this);
						entry.amount = MoneyUtils.fromCents(cursor
								.getLong(15));
						entry.note = cursor.getString(16);
						if (cursor.getLong(17) > 0L) {
							entry.exchange = (new Account()).load(
									sqlitedatabase, cursor.getLong(17));
							entry.altAmount = MoneyUtils
									.fromCents(cursor.getLong(18));
							entry.parseStatus(cursor.getString(19));
						} else {
							entry.category = cursor.getLong(13) <= 0L ? null
									: (new Category()).load(sqlitedatabase,
											cursor.getLong(13));
						}
						entry.project = cursor.getLong(14) <= 0L ? null
								: (new Project()).load(sqlitedatabase,
										cursor.getLong(14));
						splits.add(entry);
					} while (cursor.moveToNext());
				} else {
					// A plain entry with neither category nor transfer keeps only its project.
					exchange = null;
					altAmount = null;
					category = null;
					project = cursor.getLong(4) <= 0L ? null
							: (new Project()).load(sqlitedatabase,
									cursor.getLong(4));
				}
			} else if (!$assertionsDisabled) {
				throw new AssertionError("Record not found");
			}
		} finally {
			cursor.close();
		}
	}

	public final void setTransactionStatus(ReconcileStatus newStatus) {
		transactionStatus = newStatus;
	}

	public final void setPayee(String s) {
		payee = s;
	}

	/**
	 * Makes this a new scheduled transaction: the ID is cleared so save inserts, and the date
	 * becomes the current moment from Calendar.
	 */
	public final Schedule createSchedule() {
		if (!$assertionsDisabled && schedule != null)
			throw new AssertionError("It is scheduled transaction");
		transactionId = 0L;
		date = Calendar.getInstance().getTime();
		schedule = new Schedule(this);
		return schedule;
	}

	/**
	 * Sets only the Transactions-row status; the inherited transfer status is not changed.
	 */
	public final void setStatusFromCode(String s) {
		transactionStatus = parseStatusCode(s);
	}

	public final boolean isNotScheduled() {
		return schedule == null;
	}

	/**
	 * Also true for an entry made by convertToOccurrence, which has no schedule but a savedId;
	 * such an entry returns true from both isScheduled and isNotScheduled.
	 */
	public final boolean isScheduled() {
		return schedule != null || savedId > 0L;
	}

	/**
	 * Only a positive ID counts, so a new or converted entry reports false until save assigns one.
	 */
	public final boolean isPersisted() {
		return transactionId > 0L;
	}

	public final Date getDate() {
		return date;
	}

	/**
	 * Uses the same format save writes to the Date column and the match queries bind.
	 */
	public final String getDateString() {
		return MoneyUtils.formatDate(date);
	}

	/**
	 * Returns the transaction's own account.
	 */
	@Override
	public final Account getDefaultExchange() {
		return account;
	}

	@Override
	public final Category getCategory() {
		Category c;
		// With splits there is no top-level category; each split carries its own.
		if (splits.size() == 0)
			c = super.getCategory();
		else
			c = null;
		return c;
	}

	/**
	 * A transfer keeps its project even when splits are present.
	 */
	@Override
	public final Project getProject() {
		Project result;
		// With splits the project is dropped unless the transaction is a transfer.
		if (exchange != null || splits.size() == 0)
			result = super.getProject();
		else
			result = null;
		return result;
	}

	public final String getPayee() {
		return payee;
	}

	public final ReconcileStatus getTransactionStatus() {
		return transactionStatus;
	}

	@Override
	public final ReconcileStatus getStatus() {
		ReconcileStatus result;
		// A transfer reports status, which save writes to the Transfers row. Otherwise it reports
		// transactionStatus, which goes to Transactions.
		if (exchange == null)
			result = transactionStatus;
		else
			result = status;
		return result;
	}

	/**
	 * A transfer gets a newly created SplitList instead of the stored one, so changes made to it
	 * do not reach the splits field.
	 */
	public final SplitList getSplits() {
		SplitList result;
		if (exchange == null)
			result = splits;
		else
			result = new SplitList(
					this);
		return result;
	}

	public final Schedule getSchedule() {
		return schedule;
	}

}
