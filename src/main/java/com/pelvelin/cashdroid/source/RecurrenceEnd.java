/*
 * Holds how a repeating entry stops, and converts that to and from a short text code. Only the
 * field that matches the type counts. parse clears the other fields, while each setter changes one
 * field and leaves the rest. The getters fill gaps, so a missing count reads as 1 and a missing
 * date as now. format writes text that parse reads back to the same end.
 */
package com.pelvelin.cashdroid.source;

import java.util.Date;

/**
 * When a repeating entry ends: never, after a given number of times, or on a date.
 */
public final class RecurrenceEnd {

	RecurrenceEndType type;
	Integer count;
	Date date;
	
	public RecurrenceEnd() {
		type = RecurrenceEndType.NEVER;
	}
	
	public RecurrenceEnd(String str) {
		parse(str);
	}

	public RecurrenceEndType getType() {
		return type;
	}

	public void setType(RecurrenceEndType type) {
		this.type = type;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	/**
	 * Matching ignores case. For example, "A3" parses as AFTER 3 and "D" followed by a yyyy-MM-dd
	 * date parses as ONDATE. Null or any other text resets to NEVER. A count too large for int
	 * throws.
	 */
	public void parse(String str) {
		if (str != null) {
			if (str.matches("(?i)A[0-9]+")) {
				type = RecurrenceEndType.AFTER;
				count = Integer.valueOf(str.substring(1));
				date = null;
				return;
			}
			if (str.matches("(?i)D[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
				type = RecurrenceEndType.ONDATE;
				count = null;
				date = MoneyUtils.parseDate(str.substring(1));
				return;
			}
		}
		type = RecurrenceEndType.NEVER;
		count = null;
		date = null;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Integer getAfterCount() {
		// Null unless the type is AFTER, so callers can test this one value instead of checking
		// the type first.
		return type != RecurrenceEndType.AFTER ? null : getCount();
	}

	/**
	 * A null or non-positive count reads as 1, so "A0" formats as "A1".
	 */
	public Integer getCount() {
		return count != null && count > 0 ? count : 1;
	}

	public Date getOnDate() {
		// Null unless the type is ONDATE; a date that was never set gives the current time.
		return type != RecurrenceEndType.ONDATE ? null : getDateOrNow();
	}
	
	/**
	 * A missing date falls back to the current time.
	 */
	public Date getDateOrNow() {
		return date != null ? date : new Date();
	}

	/**
	 * Returns null for NEVER. The output is text that parse accepts.
	 */
	public String format() {
		String result = null;
		switch (type) {
		case AFTER:
			result = "A" + getAfterCount();
			break;
		case ONDATE:
			result = "D" + MoneyUtils.formatDate(getOnDate());
			break;
		}
		return result;
	}

}
