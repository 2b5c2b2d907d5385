/*
 * Keeps a temporary SchedulesDates table that lists the occurrences of every scheduled transaction
 * up to a window end held in static state. generateScheduleDates creates or refills the table only
 * when the window grows. regenerateForTransaction rebuilds one transaction's rows.
 * updateScheduleOccurrence records that one occurrence was handled, then regenerates that
 * transaction's rows. resetLastScheduled makes the next generate take its create branch.
 */
package com.pelvelin.cashdroid.source;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

public final class ScheduleDates {	
	/**
	 * Null means the table hasn't been built; otherwise it is the end date the rows cover.
	 */
	private static Date lastScheduled;
	
	public static void resetLastScheduled() {
		lastScheduled = null;
	}
	
	public static void regenerateForTransaction(SQLiteDatabase db, long transactionId) {
		assert db.inTransaction() : "Not in transaction";
		// Before the first generate there is no table, so nothing happens.
		if (lastScheduled != null) {
			String transactionString = String.valueOf(transactionId);
			db.delete("SchedulesDates", "IDTransaction = ?", new String[] { transactionString });
			insertScheduleDates(db, " AND TS.ID = " + transactionString, lastScheduled);
		}
	}
	
	public static void updateScheduleOccurrence(SQLiteDatabase db, long transactionId, int repetition) {
		boolean updateSkip = false;
		Cursor cursor = db.rawQuery("SELECT TS.ID, TS.Date, SC.ID, SC.Pattern, SC.Skipped, SC.Ends FROM Schedules SC, Transactions TS WHERE SC.IDTransaction = TS.ID AND TS.ID = ?", new String[] { String.valueOf(transactionId) });
		
		try {
			if (cursor.moveToFirst()) {
				RecurrenceIterator iterator = new RecurrenceIterator(cursor.getString(3));
				List skipped = MoneyUtils.parseIdList(cursor.getString(4));
				RecurrenceEnd ends = new RecurrenceEnd(cursor.getString(5));
				
				ContentValues values = new ContentValues();
				// A one-off schedule is finished by its single occurrence, so its transaction is
				// deleted.
				boolean shouldDelete = (iterator.getFrequency() == Frequency.ONCE);
				if (!shouldDelete) {
					// A later occurrence only joins the skip list; repetition 3 adds 3.
					if (repetition > 1) {
						skipped.add(repetition);
						updateSkip = true;
					} else {
						iterator.setStartDateText(cursor.getString(1));
						// Handling the first occurrence moves the start forward. Each pass shifts
						// every skip index down by one and advances, repeating while the new first
						// occurrence was skipped. With skipped [2, 3] the list goes [1, 2], [2],
						// [1], [], and the start moves three times, to the old fourth occurrence.
						do {
							for (int index = 0; index < skipped.size(); index++) {
								int item = (Integer) skipped.get(index);
								skipped.set(index, item - 1);
								updateSkip = true;
							}
						} while (iterator.advance() && skipped.remove((Integer)1));
						
						if (iterator.isEnded(ends)) {
							shouldDelete = true;
						} else {
							if (ends.getType() == RecurrenceEndType.AFTER) {
								// An AFTER end counts from the new start, so with 10 in total and
								// the iterator at index 4 the count becomes 7.
								ends.setCount(ends.getAfterCount() - iterator.getOccurrenceIndex() + 1);
								updateSkip = true;
							}
							values.put("Date", iterator.getCurrentDateText());
						}
					}
				}
				
				if (shouldDelete)
					db.delete("Transactions", "ID = ?", new String[] { cursor.getString(0) });
				else {
					// Ends is written only when the date moved; a skip-only update stores just
					// Skipped. values is cleared so that the Schedules update doesn't carry Date.
					if (values.size() > 0) {
						db.update("Transactions", values, "ID = ?", new String[] { cursor.getString(0) });
						values.clear();
		                if (updateSkip) values.put("Ends", ends.format());
					}
					if (updateSkip) {
						values.put("Skipped", MoneyUtils.join(skipped.iterator(), ","));
						db.update("Schedules", values, "ID = ?", new String[] { cursor.getString(2) });
					}
				}
			} else {
				assert false : "Record not found";
			}
		} finally {
			cursor.close();
		}
		// Runs after the cursor closes, so the temporary rows match the changed or deleted
		// transaction.
		regenerateForTransaction(db, transactionId);
	}
	
	private static void insertScheduleDates(SQLiteDatabase db, String predicate, Date lastScheduled) {
		assert db.inTransaction() : "Not in transaction";
		Cursor cursor = db.rawQuery("SELECT TS.Date, TS.ID," +
				" SC.Pattern, SC.Skipped, SC.Ends" +
				" FROM Schedules SC, Transactions TS" +
				" WHERE SC.IDTransaction = TS.ID" + predicate +
				" AND TS.Date <= ?", new String[] { MoneyUtils.formatDate(lastScheduled) });
		try {
			while (cursor.moveToNext()) {
				RecurrenceIterator iterator = new RecurrenceIterator(cursor.getString(2));
	            iterator.setStartDateText(cursor.getString(0));
	            List skipped = MoneyUtils.parseIdList(cursor.getString(3));
	            RecurrenceEnd recEnd = new RecurrenceEnd(cursor.getString(4));
	            ContentValues values = new ContentValues();
                values.put("IDTransaction", cursor.getLong(1));
                while (!iterator.isEnded(recEnd)) {
	                if (!skipped.contains(iterator.getOccurrenceIndex())) {
	                	values.put("Date", iterator.getCurrentDateText());
	                	values.put("Repetition", iterator.getOccurrenceIndex());
	                	db.insertOrThrow("SchedulesDates", "", values);
	                }
	                // Stops once the next date reaches lastScheduled. A first occurrence equal to
	                // that date is still inserted, because the query allows <=.
	                if (!iterator.advance() || !lastScheduled.after(iterator.getCurrentDate()))
	                	break;
                }
			}
        } finally {
            cursor.close();
        }
	}
	
	public static void generateScheduleDates(SQLiteDatabase db, Date scheduleEnd) {
		// Only a first call or a later window end does any work. Each run rebuilds all rows, and
		// lastScheduled is set only after the commit.
		if ((lastScheduled == null) || lastScheduled.before(scheduleEnd)) {
		    db.beginTransaction();
			try {
				if (lastScheduled == null) {
					db.execSQL("CREATE TEMPORARY TABLE SchedulesDates (IDTransaction INTEGER NOT NULL, Date DATE NOT NULL, Repetition INTEGER, FOREIGN KEY (IDTransaction) REFERENCES Transactions(ID))");
					db.execSQL("CREATE INDEX SchedulesDatesIDTransaction ON SchedulesDates(IDTransaction)");
					db.execSQL("CREATE INDEX SchedulesDatesDate ON SchedulesDates(Date)");
				} else {
					db.delete("SchedulesDates", null, null);
				}
	            insertScheduleDates(db, "", scheduleEnd);
	            db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			lastScheduled = scheduleEnd;
		}
	}
}
