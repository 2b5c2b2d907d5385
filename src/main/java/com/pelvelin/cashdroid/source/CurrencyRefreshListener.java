package com.pelvelin.cashdroid.source;

/**
 * Refreshes the currency filter summary after the currency picker applies.
 */
final class CurrencyRefreshListener implements ApplyListener {

	final ReportSettingsDialog dialog;

	public CurrencyRefreshListener(ReportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void apply() {
		dialog.refreshCurrenciesSummary();
	}
}
