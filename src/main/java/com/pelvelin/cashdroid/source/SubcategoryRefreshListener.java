package com.pelvelin.cashdroid.source;

/**
 * Refreshes the text filter summary after the text filter dialog applies.
 */
final class SubcategoryRefreshListener implements ApplyListener {

	final ReportSettingsDialog dialog;

	SubcategoryRefreshListener(ReportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void apply() {
		dialog.refreshTextSummary();
	}
}
