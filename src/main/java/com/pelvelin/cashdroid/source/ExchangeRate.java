/*
 * Represents an Exchanges row, a rate between two currency codes on a date, with lookups that read
 * rows stored in either direction. findExisting finds the latest rate on or before the date and
 * keeps the row id only for an exact date match, so save then updates that row or inserts a new
 * one. save writes the rate with the side that is at least 1, swapping the currencies when needed.
 * Writes expect an open transaction.
 */
package com.pelvelin.cashdroid.source;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.Date;

public final class ExchangeRate {

	private long id = 0;
	private Date date = new Date();
	private String currencyFrom = "";
	private String currencyTo = "";
	/**
	 * Starts at MoneyUtils' unit rate until set or looked up.
	 */
	private BigDecimal rate = MoneyUtils.getUnitRate();
	
	public static void deleteById(SQLiteDatabase database, long id) {
		assert database.inTransaction() : "Not in transaction";
		database.delete("Exchanges", "ID = ?", new String[]{ String.valueOf(id) });
	}
	
	public ExchangeRate load(SQLiteDatabase database, long id) {
		if (this.id != id) {
			Cursor cursor = database.rawQuery(
					"SELECT ID, Date, CurrencyFrom, CurrencyTo, Exchange FROM Exchanges WHERE ID = ?",
					new String[]{ String.valueOf(id) });
			try {
				if (cursor.moveToFirst()) {
					this.id = cursor.getLong(0);
					this.date = MoneyUtils.parseDate(cursor.getString(1));
					this.currencyFrom = cursor.getString(2);
					this.currencyTo = cursor.getString(3);
					// load keeps the stored direction and value as they are, without the reversal
					// findExisting applies.
					this.rate = MoneyUtils.fromDouble(cursor.getDouble(4));
				} else {
					assert false : "Record not found";
				}
			} finally {
				cursor.close();
			}
		}
		return this;
	}
	
	public void setCurrencyFrom(String currencyFrom) {
		this.currencyFrom = currencyFrom;
	}
	
	public void setRate(BigDecimal rate) {
		// Only the magnitude is kept, so a negative input is stored as positive.
		this.rate = rate.abs();
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean exists() {
		return id > 0;
	}
	
	public boolean findExisting(SQLiteDatabase database) {
        if (id != 0) {
            return true;
        } else if (currencyFrom == null || currencyTo == null) {
        	return false;
        } else {
        	String date = MoneyUtils.formatDate(this.date);
        	// Direct rows give Exchange and reverse rows its reciprocal; ordering by column 3
        	// (Date) descending, then column 2 (ID), puts the most recent date first and the
        	// lowest id among ties.
        	Cursor cursor = database.rawQuery(
        			"SELECT 1, ID, Date, Exchange FROM Exchanges " +
        			"WHERE Date <= ? AND CurrencyFrom = ? AND CurrencyTo = ? " +
        			"UNION " +
                    "SELECT 2, ID, Date, 1 / Exchange FROM Exchanges " +
                    "WHERE Date <= ? AND CurrencyTo = ? AND CurrencyFrom = ? " +
                    "ORDER BY 3 DESC, 2",
                    new String[]{ date, currencyFrom, currencyTo, date, currencyFrom, currencyTo });
            try {
            	if (cursor.moveToFirst()) {
            		// id is kept only when the found row has exactly the requested date; otherwise
            		// it stays 0 while the rate still comes from the older row and true is
            		// returned, so save will insert a new row for this date.
            		id = cursor.getString(2).equals(date) ? cursor.getLong(1) : 0;
    				rate = MoneyUtils.fromDouble(cursor.getDouble(3));
            	} else {
            		return false;
            	}
            } finally {
            	cursor.close();
            }
            return true;
        }
    }
	
	public ExchangeRate save(SQLiteDatabase database) {
		assert database.inTransaction() : "Not in transaction";
		assert date != null;
		assert currencyFrom.length() > 0;
		assert currencyTo.length() > 0;
		
		ContentValues values = new ContentValues();

		values.put("Date", MoneyUtils.formatDate(date));
		
		double rateDouble = rate.doubleValue();
		// Example: a rate of 0.8 from A to B is stored as B to A with 1.25, so a rate below 1 is
		// never written; an update may thereby swap an existing row's direction.
		if (rateDouble < 1) {
			values.put("CurrencyFrom", currencyTo);
			values.put("CurrencyTo", currencyFrom);
			values.put("Exchange", 1 / rateDouble);
		} else {
			values.put("CurrencyFrom", currencyFrom);
			values.put("CurrencyTo", currencyTo);
			values.put("Exchange", rateDouble);
		}
		
		if (id != 0) {
			database.update("Exchanges", values, "ID = ?", new String[]{ String.valueOf(id) });
		} else {
			id = database.insertOrThrow("Exchanges", "", values);
		}
		
		return this;
	}

	public Date getDate() {
		return date;
	}

	public void setCurrencyTo(String currencyTo) {
		this.currencyTo = currencyTo;
	}

	public String getCurrencyFrom() {
		return currencyFrom;
	}

	public boolean hasRate(SQLiteDatabase database) {
    	// Numbered parameters ?1 to ?3 are reused in both halves, so three arguments cover either
    	// stored direction; only an exact date match counts.
    	Cursor cursor = database.rawQuery(
    			  "SELECT ID FROM Exchanges " +
    			  "WHERE Date = ?1 AND CurrencyFrom = ?2 AND CurrencyTo = ?3 " +
    			  "UNION " +
			      "SELECT ID FROM Exchanges " +
			      "WHERE Date = ?1 AND CurrencyTo = ?2 AND CurrencyFrom = ?3",
    			  new String[] {
    				MoneyUtils.formatDate(date),
    				currencyFrom,
    				currencyTo
    			  });
	    try {
	    	return cursor.moveToFirst();
	    } finally {
	    	cursor.close();
	    }
	}
	
	public String getCurrencyTo() {
		return currencyTo;
	}

	public BigDecimal getRate() {
		return rate;
	}
}
