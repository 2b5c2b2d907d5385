/*
 * Dialog that asks for a name and saves the given report under it. On OK it looks up a report with
 * that exact name. If one exists, a confirmation dialog runs a ReplaceReportTask to overwrite that
 * report. Otherwise the report is saved as a new one inside a database transaction, after which
 * the dialog closes and a report change is broadcast. Cancel just closes the dialog.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public final class ReportNameDialog extends AlertDialog
	implements DialogInterface.OnClickListener {

	/**
	 * Package-visible so that ReplaceReportTask can set the id and name on this same object and
	 * save it.
	 */
	Report report;

	private EditText nameField;

	public ReportNameDialog(Context context, Report report) {
		super(context);

		this.report = report;

		View view = LayoutInflater.from(context).inflate(R.layout.report_name_dialog, null);

		nameField = (EditText) view.findViewById(R.id.text);
		nameField.setText(report.getName());

		setView(view);

		Resources res = context.getResources();

		setTitle(R.string.save_report);
		this.setButton(BUTTON_POSITIVE, res.getString(android.R.string.ok), this);
		this.setButton(BUTTON_NEGATIVE, res.getString(android.R.string.cancel), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int button) {
		switch (button) {
		case BUTTON_POSITIVE:
			String reportName = nameField.getText().toString();
			SQLiteDatabase db = DatabaseManager.getDatabase();
			// Only the first matching row is used; its ID decides between the replace path and the
			// new-report path.
			Cursor cursor = db.rawQuery("SELECT ID FROM Reports WHERE Name = ?", new String[] { reportName });
			try {
				if (cursor.moveToFirst()) {
					// a report with this name already exists: confirm before overwriting it
					long id = cursor.getLong(0);
					// The cursor is closed right after the confirm dialog is shown, so the task
					// keeps only the id it was given.
					Dialogs.createConfirmDialog(getContext(), R.string.replace_report_title, R.string.replace_report_message,
						new ReplaceReportTask(this, id, reportName)).show();
				} else {
					try {
						db.beginTransaction();
						try {
							// Id 0 is set before saving under a name that no report has yet.
							report.setId(0L);
							report.setName(reportName);
							report.save(db);
							// If save throws, this mark is never reached, and endTransaction rolls
							// the save back.
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}
						// The dialog closes and the change is broadcast only when save and
						// endTransaction finish without throwing; otherwise the exception becomes
						// a toast and the dialog stays open.
						dismiss();
						ChangeNotifier.notifyType(EntityType.REPORT);
					} catch (Exception ex) {
						Toast.makeText(getContext(), ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			} finally {
				// The cursor is closed on every path, including after the confirm dialog is shown
				// and after a failed save.
				cursor.close();
			}
			break;
		case BUTTON_NEGATIVE:
			dismiss();
			break;
		}
	}
}
