/*
 * ApplyListener that forwards apply to BudgetActivity.bindProjects; it holds no state apart from
 * the activity.
 */
package com.pelvelin.cashdroid.source;

/**
 * Shows the budget's projects again once changes are applied.
 */
final class BudgetProjectsListener implements ApplyListener {

	final BudgetActivity activity;

	BudgetProjectsListener(BudgetActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void apply() {
		activity.bindProjects();
	}

}
