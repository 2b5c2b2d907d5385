/*
 * ApplyListener that forwards apply to BudgetActivity.bindCategories; it holds no state apart from
 * the activity.
 */
package com.pelvelin.cashdroid.source;

/**
 * Shows the budget's categories again once changes are applied.
 */
final class BudgetCategoriesListener implements ApplyListener {

	final BudgetActivity activity;

	BudgetCategoriesListener(BudgetActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void apply() {
		activity.bindCategories();
	}

}
