/*
 * Steps through the dates of the recurrence rule inherited from RecurrenceRule, starting from the
 * date given to setStartDate. advance moves the calendar by the rule's frequency and count and
 * raises the occurrence index, and isEnded compares that index or the current date with an end
 * condition, so callers advance and then test. setStartDate resets the index to 1 and records the
 * day of month that monthly steps return to.
 */
package com.pelvelin.cashdroid.source;

import java.util.Calendar;
import java.util.Date;

public final class RecurrenceIterator extends RecurrenceRule {
	/**
	 * Date of the current occurrence; advance mutates it in place.
	 */
	private Calendar calendar;
	/**
	 * One-based index of the current occurrence; the start date is occurrence 1.
	 */
	private int occurrences;
	/** Day of month of the start date, kept when a monthly step passes a shorter month. */
	private int day;

	public RecurrenceIterator() {
		this.calendar = Calendar.getInstance();
		this.occurrences = 1;
	}

	public RecurrenceIterator(String input) {
		super(input);
		this.calendar = Calendar.getInstance();
		this.occurrences = 1;
	}

	/**
	 * Must be called before advance, since it sets day, which monthly steps rely on.
	 */
	public final void setStartDate(Date date) {
		this.calendar.setTime(date);
		this.day = this.calendar.get(Calendar.DAY_OF_MONTH);
		this.occurrences = 1;
	}

	/**
	 * AFTER ends once the index passes count: with count 3 the start and two advances are
	 * occurrences 1 to 3, and a third advance gives 4, which is ended. ONDATE ends only when the
	 * current date is strictly after end.date.
	 */
	public final boolean isEnded(RecurrenceEnd end) {
		switch (end.type) {
		case AFTER:
			if (end.count.intValue() < this.occurrences)
				return true;
			break;
		case ONDATE:
			if (end.date.before(this.calendar.getTime()))
				return true;
			break;
		}
		return false;
	}
	
	public final void setStartDateText(String date) {
		this.setStartDate(MoneyUtils.parseDate(date));
	}
	
	public final boolean advance() {
		switch (getFrequency()) {
		case DAILY:
			this.calendar.add(Calendar.DAY_OF_MONTH, getCount() * 1);
			break;
		case WEEKLY:
			WeekdaySet weekdays = getWeekdays();
			if (weekdays.isEmpty()) {
				this.calendar.add(Calendar.DAY_OF_MONTH, getCount() * 7);
			} else {
				int firstDay, currentDay;
				firstDay = Calendar.getInstance().getFirstDayOfWeek();
				// Walks one day at a time until the weekday is in the set. The first time it lands
				// on the locale's first day of the week it jumps count-1 further weeks at once,
				// keeping the weekday, and weekToSkip then stays 1. With count 2, days Monday and
				// Wednesday, weeks starting Sunday and a Wednesday current date: Thursday, Friday,
				// Saturday, Sunday, a jump to the next Sunday, then Monday matches, twelve days
				// on.
				for (int weekToSkip = getCount(); ; ) {
					this.calendar.add(Calendar.DAY_OF_MONTH, 1);
					currentDay = this.calendar.get(Calendar.DAY_OF_WEEK);
					while (currentDay == firstDay && weekToSkip > 1) {
						this.calendar.add(Calendar.DAY_OF_MONTH, 7);
						--weekToSkip;
					}
					if (weekdays.contains(currentDay))
						break;
				}
			}
			break;
		case MONTHLY:
			this.calendar.add(Calendar.MONTH, getCount() * 1);
			// Calendar.add clamps to a short month; setting min(day, month length) restores the
			// start's day later, so 31 becomes 30 in a 30-day month and 31 again in the next
			// 31-day one.
			this.calendar.set(Calendar.DAY_OF_MONTH, Math.min(this.day, this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
			break;
		default:
			// ONCE and any other frequency neither move nor count.
			return false;
		}
		++this.occurrences;
		return true;
	}

	public final Date getCurrentDate() {
		return this.calendar.getTime();
	}

	public final String getCurrentDateText() {
		return MoneyUtils.formatDate(this.calendar.getTime());
	}

	public final int getOccurrenceIndex() {
		return this.occurrences;
	}
}
