/*
 * Called when the text filter of a report settings dialog is applied; it only has the dialog
 * redraw its text summary.
 */
package com.pelvelin.cashdroid.source;

/**
 * Refreshes the text filter summary after the text filter dialog applies.
 */
final class TextRefreshListener implements ApplyListener {

	final ReportSettingsDialog dialog;

	TextRefreshListener(ReportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void apply() {
		dialog.refreshTextSummary();
	}
}
