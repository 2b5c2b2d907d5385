/*
 * Gives AccountsActivity its edition-specific parts: the export dialog, the import task for a
 * chosen file, and the activity classes opened for the register, schedules and budgets.
 */
package com.pelvelin.cashdroid.source;

import android.app.Dialog;

/**
 * The accounts screen of the free edition.
 */
public final class FreeAccountsActivity extends AccountsActivity {

	@Override
	protected Dialog createExportDialog() {
		return new FreeExportDialog(this, this);
	}

	@Override
	protected ImportTask createImportTask(String fileName) {
		return new FreeImportTask(fileName);
	}

	@Override
	protected Class getRegisterActivityClass() {
		return TransactionsActivity.class;
	}

	@Override
	protected Class getSchedulesActivityClass() {
		return SchedulesActivity.class;
	}

	@Override
	protected Class getBudgetsActivityClass() {
		return BudgetsActivity.class;
	}
}
