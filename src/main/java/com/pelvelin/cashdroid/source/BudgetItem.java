/*
 * Mutable holder for one budget row, also used for header rows, which have a null parent; amount
 * and reserved start at MoneyUtils' zero amount rather than null.
 */
package com.pelvelin.cashdroid.source;

import java.math.BigDecimal;

final class BudgetItem {

	BudgetItem(final BudgetsActivity activity) {
		this.activity = activity;
		amount = MoneyUtils.getZeroAmount();
		reserved = MoneyUtils.getZeroAmount();
	}

	public BigDecimal amount;

	public String code;

	public String currencyCode;

	public String dateFrom;

	public String dateTo;

	public String name;

	public String notes;

	public BudgetItem parent;

	public BigDecimal reserved;

	public long rowId;
	final BudgetsActivity activity;
}
