package com.pelvelin.cashdroid.source;

/**
 * Refreshes the projects summary after the project selection applies.
 */
final class PayeeRefreshListener implements ApplyListener {

	final ReportSettingsDialog dialog;

	public PayeeRefreshListener(ReportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void apply() {
		dialog.refreshProjectsSummary();
	}
}
