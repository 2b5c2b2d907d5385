/*
 * Feeds the exchange rate list. Rows with id 0 are headers that show a currency pair and a
 * new-rate button; other rows show a rate's label and value. Clicking a header's button opens
 * ExchangeActivity for that pair with request code 1, so the owning activity gets the result.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class ExchangeAdapter extends ArrayAdapter implements View.OnClickListener {
	public ExchangeAdapter(ExchangesActivity a_activity, Context a_context) {
		super(a_context, 0);
		this.activity = a_activity;
	    this.inflater = LayoutInflater.from(a_context);
	}
	public long getItemId(int a_position) {
		return ((ExchangeRow) this.getItem(a_position)).id;
	}
	/**
	 * Two view types keep recycled views on the right layout, so a header view is never reused for
	 * a rate row.
	 */
	public int getItemViewType(int a_position) {
		return ((ExchangeRow) this.getItem(a_position)).id == 0 ? 0 : 1;
	}
	public View getView(int a_position, View a_convertView, ViewGroup a_parent) {
	    ExchangeRow item = (ExchangeRow) this.getItem(a_position);
	    if (a_convertView == null) {
	    	a_convertView = this.inflater.inflate(item.id == 0 ? R.layout.exchange_header_item : R.layout.exchange_item, null);
		    // The listener is set only when the header view is inflated; a recycled header keeps
		    // it.
		    if (item.id == 0) a_convertView.findViewById(R.id.exchange_new_button).setOnClickListener(this);
	    }
	    TextView view = (TextView) a_convertView.findViewById(R.id.exchange_label);
	    if (item.id == 0)
	    	view.setText(item.currencyFrom + " <> " + item.currencyTo);
	    else {
	    	view.setText(item.label);
	    	view = (TextView) a_convertView.findViewById(R.id.exchange_rate);
	    	view.setText(item.rate);
	    }
	    return a_convertView;
	}
	@Override public int getViewTypeCount() {
		return 2;
	}
	/**
	 * Headers, and any row with an id of 0 or less, cannot be selected.
	 */
	@Override public boolean isEnabled(int a_position) {
		return ((ExchangeRow) this.getItem(a_position)).id > 0;
	}
	@Override public void onClick(View a_v) {
	    // The header's position comes from the clicked button's view, and the item is read from
	    // the activity's adapter at that position.
	    int position = activity.getListView().getPositionForView(a_v);
	    ArrayAdapter adapter = this.activity.exchangeAdapter;
	    ExchangeRow item = (ExchangeRow) adapter.getItem(position);
	    Intent intent = new Intent(this.activity, ExchangeActivity.class);
	    intent.putExtra("CurrencyFrom", item.currencyFrom);
	    intent.putExtra("CurrencyTo", item.currencyTo);
	    this.activity.startActivityForResult(intent, 1);
	}
	private LayoutInflater inflater;
	final ExchangesActivity activity;
}
