/*
 * Deletes one budget by id. runInTransaction calls Budget.deleteBudget with the supplied database,
 * and execute, after the base execute returns, signals a BUDGET change and has the activity reload
 * its budgets.
 */
package com.pelvelin.cashdroid.source;

import android.database.sqlite.SQLiteDatabase;

final class BudgetDeleteTask extends TransactionAction {

	private final long budgetId;

	BudgetDeleteTask(final BudgetsActivity activity, final long budgetId) {
		super();
		
		this.activity = activity;
		this.budgetId = budgetId;
	}

	final BudgetsActivity activity;

	@Override
	public final void execute() {
		super.execute();

		ChangeNotifier.notifyType(EntityType.BUDGET);

		activity.loadBudgets();
	}

	@Override
	public final void runInTransaction(final SQLiteDatabase database) {
		Budget.deleteBudget(database, budgetId);
	}
}
