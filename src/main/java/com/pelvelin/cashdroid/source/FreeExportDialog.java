/*
 * ExportDialog whose createExporter returns no task. Each prepare reloads the account list, so the
 * accounts are read again every time the dialog is prepared.
 */
package com.pelvelin.cashdroid.source;

import android.content.Context;

/**
 * Export in the free edition: QIF only. CSV export is a PRO function, so it gives no task.
 */
public final class FreeExportDialog extends ExportDialog implements PreparableDialog {

	public FreeExportDialog(Context context, TaskListener runner) {
		super(context, runner);
	}

	@Override
	protected BackgroundTask createExporter() {
		return null;
	}

	@Override
	public void prepare() {
		loadAccounts();
	}
}
