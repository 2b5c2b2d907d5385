/*
 * Apply callback that refreshes the report settings dialog's categories summary once the category
 * filter is applied.
 */
package com.pelvelin.cashdroid.source;

final class CategoryRefreshListener implements ApplyListener {

	final ReportSettingsDialog dialog;

	public CategoryRefreshListener(ReportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void apply() {
		dialog.refreshCategoriesSummary();
	}
}
