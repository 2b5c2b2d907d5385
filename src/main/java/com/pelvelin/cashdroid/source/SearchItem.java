package com.pelvelin.cashdroid.source;

/**
 * Search result row. SearchListAdapter passes its currency to setCurrency.
 */
final class SearchItem extends TransactionRecord {

	final SearchesActivity activity;

	public String account;
	public String memo;

	public String currency;

	SearchItem(SearchesActivity activity) {
		super(activity);

		this.activity = activity;
	}
}
