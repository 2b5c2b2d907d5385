/*
 * The three ways a repetition can end, as RecurrenceEnd holds them.
 */
package com.pelvelin.cashdroid.source;

/**
 * Each value maps to a format in RecurrenceEnd.format: null, "A" with a count, or "D" with a date.
 */
public enum RecurrenceEndType {
	NEVER, AFTER, ONDATE
}
