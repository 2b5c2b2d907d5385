package com.pelvelin.cashdroid.source;

/**
 * Refreshes the accounts summary after the account picker applies.
 */
final class CategoryRefreshListener implements ApplyListener {

	final ReportSettingsDialog dialog;

	CategoryRefreshListener(ReportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void apply() {
		dialog.refreshAccountsSummary();
	}
}
