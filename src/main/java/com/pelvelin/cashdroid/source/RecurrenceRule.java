/*
 * Parses a short repeat code into frequency, count and weekdays, and formats them back. parse
 * replaces every field, so calling it on an existing rule keeps nothing of the old one. Anything
 * it does not recognise becomes a one-time rule. The getters hide values that do not apply to the
 * frequency: a one-time rule reports no count, and only weekly rules report their days.
 */
package com.pelvelin.cashdroid.source;

import java.util.StringTokenizer;

/**
 * A repeat rule held as frequency, count and weekdays. It is read from and written to short codes
 * such as "O", "D3", "M1" or "W2:Mo,We".
 */
public class RecurrenceRule {
	private Frequency frequency;
	private Integer count;
	private WeekdaySet weekdays;

	/**
	 * The count starts as null, which getCountOrOne reads as 1, so a new rule means every month.
	 */
	public RecurrenceRule() {
		this.frequency = Frequency.MONTHLY;
		this.weekdays = new WeekdaySet();
	}

	public RecurrenceRule(String input) {
		this.parse(input);
	}
	
	public final Frequency getFrequency() {
		return this.frequency;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final void setFrequency(Frequency frequency) {
		this.frequency = frequency;
	}
	
	public final void parse(String input) {
		// A fresh set is made first, so days from an earlier parse or setWeekdays never survive,
		// even when the new input is not weekly.
		this.weekdays = new WeekdaySet();
		// Null input, or input in none of the accepted forms, falls back to a one-time rule with
		// no count.
		if (input == null || !input.matches("(?i)(O|[DM][0-9]+|W[0-9]+(|:.+))")) {
			this.frequency = Frequency.ONCE;
			this.count = null;
			return;
		}
		switch (input.charAt(0)) {
		case 'd': case 'D':
			this.frequency = Frequency.DAILY;
			// Integer.valueOf throws on a digit string too large for int, because the regex limits
			// only the characters and not the length.
			this.count = Integer.valueOf(input.substring(1));
			break;
		case 'w': case 'W':
			this.frequency = Frequency.WEEKLY;
			// "W2:Mo,We" gives count 2 and the days Mo and We. Unknown day tokens are ignored.
			String[] parameters = input.substring(1).split(":");
			// "W2:" never reaches this line, because the regex needs at least one character after
			// the colon. "W2:Xx" keeps count 2 and leaves the day set empty.
			this.count = Integer.valueOf(parameters[0]);
			if (parameters.length > 1 && parameters[1].length() > 0) {
				StringTokenizer days = new StringTokenizer(parameters[1], ", ");
				while (days.hasMoreTokens()) {
					String day = days.nextToken();
					// The index is 1-based so that it matches Calendar.DAY_OF_WEEK, where SUNDAY
					// is 1. DAY_NAMES[0] is "Su".
					for (int i = 1; i <= 7; i++)
						if (day.equalsIgnoreCase(WeekdaySet.DAY_NAMES[i - 1])) {
							this.weekdays.add(i);
							break;
						}
				}
			}
			break;
		case 'm': case 'M':
			this.frequency = Frequency.MONTHLY;
			this.count = Integer.valueOf(input.substring(1));
			break;
		// The regex lets only O, D, M and W through, so only "O" and "o" arrive here.
		default:
			this.frequency = Frequency.ONCE;
			this.count = null;
			break;
		}
	}

	public final void setWeekdays(Integer[] weekdays) {
		// Clearing first makes the given array the whole set rather than an addition to it.
		this.weekdays.clear();
		for (Integer weekday : weekdays)
			this.weekdays.add(weekday);
	}

	public final Integer getCount() {
		// A one-time rule has no count. The other frequencies report at least 1.
		return this.frequency == Frequency.ONCE ? null : getCountOrOne();
	}

	public final Integer getCountOrOne() {
		// A null, zero or negative count reads as 1, so "D0" formats back as "D1".
		return count == null || count.intValue() <= 0 ? 1 : count;
	}

	public final WeekdaySet getWeekdays() {
		// Only weekly rules expose their days. Other frequencies get a fresh empty set, so changes
		// made to it are not kept.
		return this.frequency == Frequency.WEEKLY ? this.weekdays : new WeekdaySet();
	}

	public final String format() {
		switch (this.frequency) {
		case DAILY:
			return "D" + this.getCount();
		case WEEKLY:
			String weekParameter = "";

			if (!this.weekdays.isEmpty()) {
				StringBuilder weekdays = new StringBuilder();
				// Days are written Sunday first, whatever their order in the input, so that parse
				// reads the same set back.
				for (int i = 1; i <= 7; i++) {
					if (this.weekdays.contains(i)) {
						if (weekdays.length() > 0)
							weekdays.append(",");
						weekdays.append(WeekdaySet.DAY_NAMES[i - 1]);
					}
				}
				weekParameter = ":" + weekdays.toString();
			}
			
			return "W" + this.getCount() + weekParameter;
		case MONTHLY:
			return "M" + this.getCount();
		default:
			// ONCE, and any frequency without its own case, formats as "O", which parse turns back
			// into ONCE.
			return "O";
		}
	}
}
