/*
 * Holds one transaction's repeat settings: an id, the recurrence rule, its end, an optional
 * notification and a list of skipped items. The constructor relies on reset to give every field
 * its default. getOccurrenceDate steps a RecurrenceIterator forward from the owning transaction's
 * date, using the rule's frequency, days and count.
 */
package com.pelvelin.cashdroid.source;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Editable schedule settings belonging to one transaction.
 */
public final class Schedule {
	final Transaction owner;
	
	public Schedule(Transaction owner) {
		this.owner = owner;
		reset();
	}
	
	// Date of the given (1-based) repetition of the schedule
	static Date getOccurrenceDate(Schedule schedule, int repetition) {
		RecurrenceIterator iterator = new RecurrenceIterator();
		// The owner's date is read when the method is called, so moving the transaction moves
		// every occurrence.
		iterator.setStartDate(schedule.owner.date);
		iterator.setFrequency(schedule.recurrence.getFrequency());
		iterator.setWeekdays(schedule.recurrence.getWeekdays().toArray(new Integer[0]));
		iterator.setCount(schedule.recurrence.getCountOrOne().intValue());
		// Repetition 3 advances twice. Repetition 1 or less returns the start date, and it stops
		// early when the iterator cannot advance.
		while (--repetition > 0 && iterator.advance()) {}
		return iterator.getCurrentDate();
	}
	
	/**
	 * Called from the constructor, so no field is null after construction except notification.
	 */
	public final void reset() {
		id = 0;
		recurrence = new RecurrenceRule();
		skipped = new ArrayList();
		ends = new RecurrenceEnd();
		notification = null;
	}

	long id;
	Integer notification;
	RecurrenceRule recurrence;
	RecurrenceEnd ends;
	
	private List skipped;
	
	public final void setNotification(Integer notification) {
		this.notification = notification;
	}

	public final void setSkipped(String text) {
		skipped = MoneyUtils.parseIdList(text);
	}

	public final RecurrenceRule getRecurrence() { 
		return this.recurrence;
	}
	
	public final String getSkippedString() {
		// The skipped items are written as comma-joined text, the form that setSkipped reads back
		// through MoneyUtils.parseIdList.
		return MoneyUtils.join(skipped.iterator(), ",");
	}
	
	public final RecurrenceEnd getEnds() {
		return ends;
	}

	public final Integer getNotification() {
		return notification;
	}
}
