package com.pelvelin.cashdroid.source;

import java.util.Date;

/**
 * How often an entry repeats: never, a given number of times, or until a date.
 */
public final class Recurrence {

	RecurrenceType type;
	Integer count;
	Date date;
	
	public Recurrence() {
		type = RecurrenceType.NEVER;
	}
	
	public Recurrence(String str) {
		parse(str);
	}

	public RecurrenceType getType() {
		return type;
	}

	public void setType(RecurrenceType type) {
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
				type = RecurrenceType.AFTER;
				count = Integer.valueOf(str.substring(1));
				date = null;
				return;
			}
			if (str.matches("(?i)D[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
				type = RecurrenceType.ONDATE;
				count = null;
				date = MoneyUtils.parseDate(str.substring(1));
				return;
			}
		}
		type = RecurrenceType.NEVER;
		count = null;
		date = null;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Integer getAfterCount() {
		return type != RecurrenceType.AFTER ? null : getCount();
	}

	/**
	 * A null or non-positive count reads as 1, so "A0" formats as "A1".
	 */
	public Integer getCount() {
		return count != null && count > 0 ? count : 1;
	}

	public Date getOnDate() {
		return type != RecurrenceType.ONDATE ? null : getDateOrNow();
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
