/*
 * Adapter for search results that fills the base transaction row from SearchItem fields.
 */
package com.pelvelin.cashdroid.source;

import android.content.Context;
import android.view.View;

/**
 * Shows the item's account as the subtitle and its memo as the memo.
 */
final class SearchListAdapter extends BaseTransactionAdapter {

	final SearchesActivity activity;

	public SearchListAdapter(SearchesActivity activity, Context context) {
		super(activity, context);

		this.activity = activity;
	}

	@Override
	protected String getSubtitle(TransactionRecord item) {
		return ((SearchItem) item).account;
	}

	@Override
	protected String getMemo(TransactionRecord item) {
		return ((SearchItem) item).memo;
	}

	@Override
	protected boolean shouldBind(TransactionRecord transactionRecord, View view) {
		SearchItem item = (SearchItem) transactionRecord;
		// The currency is set on every bind, before the base binding runs, so a reused row view
		// gets the current item's currency rather than the one from its previous item.
		setCurrency(item.currency);
		return super.shouldBind(item, view);
	}
}
