/*
 * A section header row in the accounts list, showing a title and a total formatted in the main
 * currency.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;

final class HeaderItem extends ListItem {

	final AccountsActivity activity;
	public String title;
	public BigDecimal total;
	
	public HeaderItem(AccountsActivity activity, String title) {
		super(activity);
		this.activity = activity;
		this.title = title;
		total = MoneyUtils.getZeroAmount();
	}

	@Override
	public final long getId() {
		// Id 0 marks the row as a header, which AccountListAdapter.isEnabled treats as disabled.
		return 0;
	}

	@Override
	public final int getViewType() {
		return 0;
	}

	@Override
	public final View getView(LayoutInflater inflater, View convertView) {
		// A recycled view is reused, so only the two texts are set each time.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_header_account, null);
		((TextView)convertView.findViewById(R.id.Name)).setText(title);
		((TextView)convertView.findViewById(R.id.AccountTotal)).setText(activity.formatBalance(FilterSettings.getCurrencyOrDefault(), total));
		return convertView;
	}
	
}
