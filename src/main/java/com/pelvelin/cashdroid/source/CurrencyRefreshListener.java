package com.pelvelin.cashdroid.source;

/**
 * Refreshes the exchange rate summary after the rate picker applies.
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
