/*
 * Receives the reset choice, one flag per data group, in the order transactions, categories,
 * projects, budgets, reports, accounts, exchanges.
 */
package com.pelvelin.cashdroid.source;

public interface ResetOptionsListener {
	public abstract void clearSelected(boolean a_transactions, boolean a_categories, boolean a_projects, boolean a_budgets, boolean a_reports, 
			boolean a_accounts, boolean a_exchanges);
}
