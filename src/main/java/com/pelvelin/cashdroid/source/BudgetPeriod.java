/*
 * Periods that FilterSettings converts to and from stored text names.
 */
package com.pelvelin.cashdroid.source;

public enum BudgetPeriod {
	ALL, ACTUAL, CURRENT_MONTH, CURRENT_YEAR, NEXT_MONTH, NEXT_YEAR, LAST_MONTH, LAST_YEAR;
}
