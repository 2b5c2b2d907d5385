/*
 * Recurrence step kinds; advance moves the calendar only for DAILY, WEEKLY and MONTHLY, never for
 * ONCE.
 */
package com.pelvelin.cashdroid.source;

public enum Frequency {
	ONCE, DAILY, WEEKLY, MONTHLY
}
