package com.pelvelin.cashdroid.source;

/**
 * Saved search row. SearchListAdapter passes its query to setCurrency.
 */
final class SearchItem extends TransactionRecord {

	final SearchesActivity activity;

	public String title;
	public String subtitle;

	public String query;

	SearchItem(SearchesActivity activity) {
		super(activity);

		this.activity = activity;
	}
}
