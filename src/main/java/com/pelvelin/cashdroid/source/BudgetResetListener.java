package com.pelvelin.cashdroid.source;

/**
 * Rebinds the second budget list once changes are applied.
 */
final class BudgetResetListener implements ApplyListener {

	final BudgetActivity activity;

	BudgetResetListener(BudgetActivity activity2) {
		activity = activity2;
	}

	@Override
	public final void apply() {
		activity.bindSecondList();
	}

}
