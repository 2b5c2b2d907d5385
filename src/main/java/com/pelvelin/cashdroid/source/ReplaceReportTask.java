/*
 * Writes the report being named over an existing report that has the same name; runInTransaction
 * gives the name dialog's report that report's id and the chosen name and saves it, and execute
 * then closes the name dialog and broadcasts a report change.
 */
package com.pelvelin.cashdroid.source;

import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

final class ReplaceReportTask extends TransactionAction {

	final ReportNameDialog dialog;

	private final long id;
	private final String name;

	ReplaceReportTask(ReportNameDialog dialog, long id, String name) {
		this.dialog = dialog;

		this.id = id;
		this.name = name;
	}

	@Override
	public void execute() {
		try {
			super.execute();
			dialog.dismiss();
			ChangeNotifier.notifyType(EntityType.REPORT);
		} catch (Exception ex) {
			// Any exception from the base execute, dismiss or the notification ends here as a
			// short toast, and the name dialog stays open.
			Toast.makeText(dialog.getContext(), ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void runInTransaction(SQLiteDatabase db) {
		// The id of the existing same-named report is assigned here, whereas ReportNameDialog
		// assigns 0 when the name is new.
		dialog.report.setId(id);
		dialog.report.setName(name);
		dialog.report.save(db);
	}
}
