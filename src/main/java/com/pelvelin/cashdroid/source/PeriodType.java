/*
 * Period kinds; CUSTOM holds fixed dates, LAST_NEXT day offsets from today.
 */
package com.pelvelin.cashdroid.source;

public enum PeriodType {
	CUSTOM, ACTUAL_MONTH, ACTUAL_YEAR, LAST_MONTH, LAST_YEAR, LAST_NEXT;
}
