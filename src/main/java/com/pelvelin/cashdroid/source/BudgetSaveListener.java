package com.pelvelin.cashdroid.source;

/**
 * Rebinds the first budget list once changes are applied.
 */
final class BudgetSaveListener implements ApplyListener {

	final BudgetActivity activity;
	
	BudgetSaveListener(BudgetActivity activity2) {
		activity = activity2;
	}

	@Override
	public final void apply() {
		activity.bindFirstList();
	}

}
