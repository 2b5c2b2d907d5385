package com.pelvelin.cashdroid.source;

import android.app.Dialog;

/**
 * The accounts screen of the free edition.
 */
public final class FreeAccountsActivity extends AccountsActivity {

	@Override
	protected Dialog createSummaryDialog() {
		return new FreeExportDialog(this, this);
	}

	@Override
	protected ImportTask createPicker(String fileName) {
		return new FreeImportTask(fileName);
	}

	@Override
	protected Class getEditActivityClass() {
		return TransactionsActivity.class;
	}

	@Override
	protected Class getNewActivityClass() {
		return SchedulesActivity.class;
	}

	@Override
	protected Class getAddActivityClass() {
		return BudgetsActivity.class;
	}
}
