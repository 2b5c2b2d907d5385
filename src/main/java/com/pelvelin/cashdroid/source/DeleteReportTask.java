/*
 * Deletes a saved report by id through runInTransaction, then broadcasts a report change and takes
 * the item's row off the reports screen.
 */
package com.pelvelin.cashdroid.source;

import android.database.sqlite.SQLiteDatabase;

final class DeleteReportTask extends TransactionAction {

	final ReportsActivity activity;

	private final ReportItem item;

	DeleteReportTask(ReportsActivity activity, ReportItem item) {
		this.activity = activity;

		this.item = item;
	}

	@Override
	public void execute() {
		// The base execute runs first, so the notification and the list removal follow the
		// database work.
		super.execute();
		ChangeNotifier.notifyType(EntityType.REPORT);
		item.removeFromList();
	}

	@Override
	public void runInTransaction(SQLiteDatabase db) {
		Report.delete(db, item.getId());
	}
}
