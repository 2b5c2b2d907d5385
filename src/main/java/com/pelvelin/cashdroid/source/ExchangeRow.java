/*
 * One row of the exchange list; id 0 marks a currency-pair header, any other id a rate.
 */
package com.pelvelin.cashdroid.source;

final class ExchangeRow {
	final ExchangesActivity activity;
    ExchangeRow(ExchangesActivity a_activity) { this.activity = a_activity; }
	public String currencyFrom;
	public String currencyTo;
	public long id;
	public String label;
	public String rate;
}
