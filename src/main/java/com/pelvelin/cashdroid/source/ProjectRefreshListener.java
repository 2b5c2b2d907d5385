/*
 * Called when the project selection of a report settings dialog is applied; it only has that
 * dialog redraw its projects summary.
 */
package com.pelvelin.cashdroid.source;

/**
 * Refreshes the projects summary after the project selection applies.
 */
final class ProjectRefreshListener implements ApplyListener {

	final ReportSettingsDialog dialog;

	public ProjectRefreshListener(ReportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void apply() {
		dialog.refreshProjectsSummary();
	}
}
