package com.pelvelin.cashdroid.source;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Editable schedule settings belonging to one transaction.
 */
public final class ScheduleDraft {
	final Transaction owner;
	
	public ScheduleDraft(Transaction owner) {
		this.owner = owner;
		reset();
	}
	
	// Date of the given (1-based) repetition of the schedule
	static Date getOccurrenceDate(ScheduleDraft draft, int repetition) {
		RecurrenceIterator iterator = new RecurrenceIterator();
		iterator.setStartDate(draft.owner.date);
		iterator.setFrequency(draft.recurrence.getFrequency());
		iterator.setWeekdays(draft.recurrence.getWeekdays().toArray(new Integer[0]));
		iterator.setCount(draft.recurrence.getCountOrOne().intValue());
		// Repetition 3 advances twice. Repetition 1 or less returns the start date, and it stops
		// early when the iterator cannot advance.
		while (--repetition > 0 && iterator.advance()) {}
		return iterator.getCurrentDate();
	}
	
	/**
	 * Called from the constructor, so no field is null after construction except repetition.
	 */
	public final void reset() {
		count = 0;
		recurrence = new RecurrenceRule();
		skipped = new ArrayList();
		ends = new RecurrenceEnd();
		repetition = null;
	}

	long count;
	Integer repetition;
	RecurrenceRule recurrence;
	RecurrenceEnd ends;
	
	private List skipped;
	
	public final void setRepetition(Integer repetition) {
		this.repetition = repetition;
	}

	public final void setSkipped(String text) {
		skipped = MoneyUtils.parseIdList(text);
	}

	public final RecurrenceRule getRecurrence() { 
		return this.recurrence;
	}
	
	public final String getSkippedString() {
		return MoneyUtils.join(skipped.iterator(), ",");
	}
	
	public final RecurrenceEnd getEnds() {
		return ends;
	}

	public final Integer getRepetition() {
		return repetition;
	}
}
