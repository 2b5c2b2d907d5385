/*
 * Erases the data groups the user picked in one database transaction, then notifies listeners of
 * every entity type and reloads the accounts screen.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

final class DataEraseTask extends TransactionAction {

	/**
	 * Supplies the accounts activity used for the reload and for the failure dialog.
	 */
	final EraseConfirmListener parent;
	/**
	 * Each flag is forwarded unchanged to DatabaseManager.clearTables.
	 */
	private final boolean transactions;
	private final boolean categories;
	private final boolean projects;
	private final boolean budgets;
	private final boolean reports;
	private final boolean accounts;
	private final boolean exchanges;
	
	DataEraseTask(EraseConfirmListener parent, boolean transactions, boolean categories,
			boolean projects, boolean budgets, boolean reports,
			boolean accounts, boolean exchanges) {
		this.parent = parent;
		this.transactions = transactions;
		this.categories = categories;
		this.projects = projects;
		this.budgets = budgets;
		this.reports = reports;
		this.accounts = accounts;
		this.exchanges = exchanges;
	}

	@Override
	public final void execute() {
		try {
			super.execute();
			// Every type is notified because any combination of groups may have been cleared.
			ChangeNotifier.notifyTypes(EntityType.ALL_TYPES);
			parent.activity.reloadAccounts();
		}
		catch (SQLiteConstraintException e) {
			Dialogs.showMessage(parent.activity, "R.string.DatabaseErase", "aaa");
		}
	}

	@Override
	public final void runInTransaction(SQLiteDatabase database) {
		// clearTables takes accounts first and transactions fourth, so the received order is remapped.
		DatabaseManager.clearTables(database, accounts, categories, projects, transactions, budgets, reports, exchanges);
	}
	
}
