/*
 * Adapts BudgetItem objects to a list with two row kinds: items with a null parent render as
 * header rows showing only the name, and items with a parent render as budget rows with a name and
 * a ProgressView. getItemViewType and getViewTypeCount report the kind of each position, so the
 * list recycles a convertView only into rows built from the same layout. isEnabled makes only the
 * child rows selectable.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvelin.cashdroid.controls.ProgressView;

import java.util.Currency;

final class BudgetAdapter extends ArrayAdapter {

	public BudgetAdapter(final BudgetsActivity activity, final Context context) {
		super(context, 0);

		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	final BudgetsActivity activity;

	private LayoutInflater inflater;

	@Override
	public final long getItemId(final int position) {
		return ((BudgetItem) getItem(position)).rowId;
	}

	@Override
	public final int getItemViewType(final int position) {
		return ((BudgetItem) getItem(position)).parent == null ? 0 : 1;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		BudgetItem item = (BudgetItem) getItem(position);

		View view = convertView;
		if (view == null) {
			view = inflater.inflate(item.parent == null ? R.layout.budget_header : R.layout.budget_item, null);
		}

		if (item.parent == null) {
			((TextView) view.findViewById(R.id.header_title)).setText(item.name);
		} else {
			((TextView) view.findViewById(R.id.item_name)).setText(item.name);

			// The bar's value comes from the parent's amount, while its target and max come from
			// this item's amount and reserved. The currency format is applied before the values
			// are set, so all three display in the item's currency code.
			ProgressView progressView = (ProgressView) view.findViewById(R.id.progress);
			CashUtils.applyCurrencyFormat(progressView.getCurrencyFormat(), Currency.getInstance(item.currencyCode));
			progressView.setValue(item.parent.amount.doubleValue());
			progressView.setTarget(item.amount.doubleValue());
			progressView.setMax(item.reserved.doubleValue());
		}

		return view;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final boolean isEnabled(final int position) {
		return ((BudgetItem) getItem(position)).parent != null;
	}
}
