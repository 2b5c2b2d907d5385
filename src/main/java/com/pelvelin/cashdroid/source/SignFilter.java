/*
 * Sign filter stored by Report as text: parse reads Expenses or Incomes in any case and maps
 * anything else to ALL; its input must not be null.
 */
package com.pelvelin.cashdroid.source;

public enum SignFilter {
	ALL, EXPENSES, INCOMES;

	public static SignFilter parse(String input) {
		return input.equalsIgnoreCase("Expenses") ? EXPENSES
				: input.equalsIgnoreCase("Incomes") ? INCOMES : ALL;
	}

	public static String format(SignFilter input) {
		switch (input) {
		case EXPENSES:
			return "Expenses";
		case INCOMES:
			return "Incomes";
		default:
			return "All";
		}
	}
}
