/*
 * ApplyListener that forwards apply to BudgetActivity.bindAccounts; it holds no state apart from
 * the activity.
 */
package com.pelvelin.cashdroid.source;

/**
 * Shows the budget's accounts again once changes are applied.
 */
final class BudgetAccountsListener implements ApplyListener {

	final BudgetActivity activity;
	
	BudgetAccountsListener(BudgetActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void apply() {
		activity.bindAccounts();
	}

}
