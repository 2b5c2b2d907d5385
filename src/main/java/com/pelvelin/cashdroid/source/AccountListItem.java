/*
 * Row model for the accounts list: AccountsActivity fills the public fields, and getView binds
 * them to a list_item_account view. A new view is inflated only when no recycled one is passed in.
 * The balance text is formatted by the activity using the row's own currency code, so rows can
 * show different currencies.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * One account row in the accounts list, view type 1.
 */
final class AccountListItem extends ListItem {

	final AccountsActivity activity;
	public AccountType type;
	public long accountId;
	public String name;
	public String currencyCode;
	public String subtitle;
	public boolean pending;
	public boolean highlighted;
	/**
	 * Defaults to zero, so an item whose balance is never set still formats and colours as a zero
	 * amount.
	 */
	public BigDecimal balance = MoneyUtils.getZeroAmount();
	public BigDecimal exchangeRate = MoneyUtils.getZeroAmount();

	public AccountListItem(AccountsActivity activity) {
		super(activity);
		this.activity = activity;
	}
	@Override
	public final long getId() {
		return accountId;
	}

	@Override
	public final int getViewType() {
		return 1;
	}

	/**
	 * type must be set first, because a switch on a null enum throws. Unlisted types get the bank
	 * icon.
	 */
	@Override
	public final View getView(LayoutInflater inflater, View convertView) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_account, null);
		
		int icon;
		switch (type) {
			case CASH:
				icon = R.drawable.account_cash;
				break;
			case CCARD:
				icon = R.drawable.account_credit_card;
				break;
			case BANK:
			default:
				icon = R.drawable.account_bank;
		}
		((ImageView)convertView.findViewById(R.id.AccountTypeIcon)).setImageResource(icon);

		((TextView)convertView.findViewById(R.id.Name)).setText(name);
		((TextView)convertView.findViewById(R.id.Recurring)).setText(subtitle);

		// When neither flag applies, the previous image stays in the view but the view is hidden.
		ImageView flag = (ImageView)convertView.findViewById(R.id.ItemFlag);
		// A highlight takes priority over pending. Visibility is reset each time because
		// convertView may be a reused row.
		if (highlighted)
			flag.setImageResource(R.drawable.flag_highlighted);
		else
			if (pending)
				flag.setImageResource(R.drawable.flag_pending);
		flag.setVisibility((highlighted || pending ? View.VISIBLE : View.GONE));

		TextView totalView = ((TextView)convertView.findViewById(R.id.Total));

		totalView.setText(activity.formatBalance(currencyCode, balance));
		// Colour follows the sign of the balance.
		totalView.setTextColor(MoneyUtils.signColor(balance));

		return convertView;
	}

}
