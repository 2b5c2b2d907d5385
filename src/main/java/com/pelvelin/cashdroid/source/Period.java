/*
 * Holds a report's date range as a kind plus start and end dates, working out the dates of the
 * relative kinds from today. setType fills in the whole current or previous month or year, parse
 * reads the stored short code, and format writes it back, so the two must stay each other's
 * inverse. LAST_NEXT ranges are stored as day offsets from today and so move with the date, while
 * CUSTOM ranges are stored as fixed dates. copyFrom shares the source's Date objects rather than
 * copying them.
 */
package com.pelvelin.cashdroid.source;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public final class Period implements Serializable {
	private PeriodType type;
	private Date start;
	private Date end;

	public Period() {
		this.setType(PeriodType.ACTUAL_MONTH);
	}

	public Period(Period source) {
		this.copyFrom(source);
	}
	
	/**
	 * Range of the period that contains today: DAY_OF_MONTH gives the whole month, DAY_OF_YEAR the
	 * whole year.
	 */
	private void setCurrentRange(int field) {
		this.setFullRange(CashUtils.getToday(), field);
	}

	/**
	 * Moves today back one unit of parameter (MONTH or YEAR) before taking the full range of
	 * field, so LAST_MONTH covers every day of the previous month.
	 */
	private void setPreviousRange(int field, int parameter) {
		Calendar target = CashUtils.getToday();
		target.add(parameter, -1);
		this.setFullRange(target, field);
	}

	/**
	 * Sets field to 1 for start and to its actual maximum for end, keeping the other calendar
	 * fields; in a 30-day month end falls on day 30. The passed calendar is mutated.
	 */
	private void setFullRange(Calendar target, int parameter) {
		target.set(parameter, 1);
		this.start = target.getTime();
		target.set(parameter, target.getActualMaximum(parameter));
		this.end = target.getTime();
	}

	public final PeriodType getType() {
		return this.type;
	}

	public final void copyFrom(Period source) {
		this.type = source.type;
		this.start = source.start;
		this.end = source.end;
	}

	public final void setType(PeriodType type) {
		this.type = type;
		// CUSTOM and LAST_NEXT leave start and end as they were; their dates come only from parse
		// or setCustomRange.
		switch (this.type) {
		case ACTUAL_MONTH:
			this.setCurrentRange(Calendar.DAY_OF_MONTH);
			break;
		case ACTUAL_YEAR:
			this.setCurrentRange(Calendar.DAY_OF_YEAR);
			break;
		case LAST_MONTH:
			this.setPreviousRange(Calendar.DAY_OF_MONTH, Calendar.MONTH);
			break;
		case LAST_YEAR:
			this.setPreviousRange(Calendar.DAY_OF_YEAR, Calendar.YEAR);
			break;
		default:
			break;
		}
	}

	public final void parse(String input) {
		// Null, M0 and any unrecognized code all yield ACTUAL_MONTH.
		if (input != null && !input.equalsIgnoreCase("M0")) {
			if (input.equalsIgnoreCase("Y0")) {
				this.setType(PeriodType.ACTUAL_YEAR);
			} else if (input.equalsIgnoreCase("M-1")) {
				this.setType(PeriodType.LAST_MONTH);
			} else if (input.equalsIgnoreCase("Y-1")) {
				this.setType(PeriodType.LAST_YEAR);
			} else if (input.matches("(?i)C[0-9]{4}-[0-9]{2}-[0-9]{2}:[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
				this.type = PeriodType.CUSTOM;
				// C is followed by two 10-character dates split by a colon, at indexes 1 to 11 and
				// 12 to 22.
				this.start = MoneyUtils.parseDate(input.substring(1, 11));
				this.end = MoneyUtils.parseDate(input.substring(12, 22));
			} else if (input.matches("(?i)D-*[0-9]+:-*[0-9]+")) {
				String[] parameters = input.substring(1).split(":");
				int from = Integer.valueOf(parameters[0]);
				int to = Integer.valueOf(parameters[1]);
				Calendar today = CashUtils.getToday();
				// Offsets count days from today: D-35:35 starts 35 days ago, and end adds to minus
				// from (70) to that start, landing 35 days ahead.
				this.type = PeriodType.LAST_NEXT;
				today.add(Calendar.DAY_OF_MONTH, from);
				this.start = today.getTime();
				today.add(Calendar.DAY_OF_MONTH, to - from);
				this.end = today.getTime();
			} else {
				this.setType(PeriodType.ACTUAL_MONTH);
			}
		} else {
			this.setType(PeriodType.ACTUAL_MONTH);
		}
	}

	public final void setCustomRange(Date start, Date end) {
		// A LAST_NEXT period keeps its kind so format still writes day offsets; every other kind
		// becomes CUSTOM.
		if (this.type != PeriodType.LAST_NEXT)
			this.type = PeriodType.CUSTOM;
		this.start = CashUtils.startOfDay(start);
		this.end = CashUtils.startOfDay(end);
	}

	public final Date getStart() {
		return this.start;
	}

	public final Date getEnd() {
		return this.end;
	}

	public final String format() {
		switch (this.type) {
		case ACTUAL_MONTH:
			return "M0";
		case ACTUAL_YEAR:
			return "Y0";
		case LAST_MONTH:
			return "M-1";
		case LAST_YEAR:
			return "Y-1";
		case LAST_NEXT:
			// Offsets are measured from today at the moment of formatting, so a stored window
			// stays relative to the day it is read.
			long today = CashUtils.getToday().getTime().getTime();
			return "D" + CashUtils.daysBetween(today, this.start.getTime()) +
				  ":" + CashUtils.daysBetween(today, this.end.getTime());
		default:
			return "C" + MoneyUtils.formatDate(this.start) +
					   ":" + MoneyUtils.formatDate(this.end);
		}
	}
}
