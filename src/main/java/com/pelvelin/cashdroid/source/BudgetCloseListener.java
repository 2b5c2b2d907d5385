package com.pelvelin.cashdroid.source;

/**
 * Rebinds the third budget list once changes are applied.
 */
final class BudgetCloseListener implements ApplyListener {

	final BudgetActivity activity;

	BudgetCloseListener(BudgetActivity activity2) {
		activity = activity2;
	}

	@Override
	public final void apply() {
		activity.bindThirdList();
	}

}
