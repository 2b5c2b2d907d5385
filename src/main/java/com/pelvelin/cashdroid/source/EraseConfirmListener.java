/*
 * Receives the user's choice of data groups to erase. It does not erase at once but passes a
 * DataEraseTask built from those choices to a confirmation dialog on the accounts screen.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

final class EraseConfirmListener implements ResetOptionsListener {

	final AccountsActivity activity;
	
	EraseConfirmListener(AccountsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void clearSelected(boolean transactions, boolean categories, boolean projects, boolean budgets, boolean reports, boolean accounts, boolean exchanges) {
		Dialogs.showConfirm(activity, activity.getText(R.string.Erase), activity.getText(R.string.DatabaseEraseConfirm), new DataEraseTask(this, transactions, categories, projects, budgets, reports, accounts, exchanges));
	}
	
}
