/*
 * Backs the accounts list, holding header and account rows. As rows are added, it keeps a grand
 * total and one running total per currency. addItem feeds both totals, getSummaryText turns them
 * into the footer text, and clear resets rows and totals together so a reload starts from zero.
 * Each ListItem supplies its own row id, view type and view.
 */
package com.pelvelin.cashdroid.source;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Set;

final class AccountListAdapter extends ArrayAdapter implements Serializable {

	final AccountsActivity activity;
	private LayoutInflater inflater;
	/**
	 * Maps each currency code to the sum of raw balances in that currency; only currencies with at
	 * least one counted item appear.
	 */
	private HashMap totalsByCurrency;
	private BigDecimal total;

	public AccountListAdapter(AccountsActivity activity, Context context) {
		super(context, 0);
		this.activity = activity;
		inflater = LayoutInflater.from(context);
		totalsByCurrency = new HashMap();
		total = MoneyUtils.getZeroAmount();
	}

	public final BigDecimal getTotal() {
		return total;
	}

	/**
	 * Only items with hasBalance count. The grand total adds MoneyUtils.applyRate of balance and
	 * exchangeRate. Per-currency totals add the raw balance.
	 */
	public final void addItem(AccountListItem item, boolean hasBalance) {
		super.add(item);
		if (hasBalance) {
			total = total.add(MoneyUtils.applyRate(item.balance, item.exchangeRate));
			BigDecimal currTotal = (BigDecimal)totalsByCurrency.get(item.currencyCode);
			// The first counted item of a currency seeds the entry with its own balance, so no
			// zero entry is needed.
			currTotal = (currTotal == null ? item.balance : currTotal.add(item.balance));
			totalsByCurrency.put(item.currencyCode, currTotal);
		}
	}

	public final CharSequence getSummaryText() {
		String mainCurrency = FilterSettings.getCurrencyOrDefault();
		
		Set currencies = totalsByCurrency.keySet();
		// One line is enough only when every counted balance is already in the main currency. For
		// example, totals holding only USD with main currency EUR still list the USD line, and an
		// empty map gives a newline plus the zero total. HashMap iteration decides the line order.
		if ((currencies.size() != 1) || (!currencies.contains(mainCurrency))) {
			String buffer = "";
			for (Object o : currencies) {
				String currencyCode = (String)o;
				BigDecimal currencyTotal = (BigDecimal)totalsByCurrency.get(currencyCode);
				buffer += "\n - " + activity.formatBalance(currencyCode, currencyTotal);
			}
			return buffer + "\nSuma: " + activity.formatBalance(mainCurrency, total);
		}
		else
			return "Suma: " + activity.formatBalance(mainCurrency, total);
	}

	@Override
	public final void clear() {
		super.clear();
		totalsByCurrency.clear();
		total = MoneyUtils.getZeroAmount();
	}

	@Override
	public final boolean isEnabled(int position) {
		// HeaderItem returns id 0, so header rows are disabled.
		return (getItemId(position) > 0);
	}

	@Override
	public final long getItemId(int position) {
		ListItem item = (ListItem)getItem(position);
		return item.getId();
	}

	@Override
	public final int getItemViewType(int position) {
		ListItem item = (ListItem)getItem(position);
		return item.getViewType();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = (ListItem)getItem(position);
		return item.getView(inflater, convertView);
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

}
