/*
 * Apply callback that refreshes the report settings dialog's accounts summary once account choices
 * are applied.
 */
package com.pelvelin.cashdroid.source;

final class AccountRefreshListener implements ApplyListener {

	final ReportSettingsDialog dialog;

	AccountRefreshListener(ReportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void apply() {
		dialog.refreshAccountsSummary();
	}
}
