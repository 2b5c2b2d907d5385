package com.pelvelin.cashdroid.source;

/**
 * Enumerates the list of available account transaction views.
 */
public enum ViewKind
{
	// All account transactions.
	ALL,

	// Unreconciled account transactions.
	UNRECONCILED,

	// Current month transactions.
	CURRENT_MONTH,

	// Last month transactions.
	LAST_MONTH,
}
