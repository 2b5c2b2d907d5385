package com.pelvelin.cashdroid.source;

/**
 * Each value maps to a format in Recurrence.format: null, "A" with a count, or "D" with a date.
 */
public enum RecurrenceType {
	NEVER, AFTER, ONDATE
}
