/*
 * Shows one slice per source-account currency code, summed and ordered by absolute total. Codes
 * become display names through two parallel lists loaded once. Selecting a slice sets the report's
 * currency filter to the displayed label.
 */
package com.pelvelin.cashdroid.source;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * The screen that shows slices corresponding to each currency, 
 * along with a legend with the percents.
 */
public class ReportPieCurrenciesActivity extends ReportPieBaseActivity
{
	private ArrayList currencyNames;
	private ArrayList currencyCodes;
	
	
	@Override
	protected final void populateFromCursor(Cursor cursor)
	{
		// Loaded on the first population and kept for later reloads; getSliceLabel needs both
		// lists before the base class reads any row.
		if (currencyNames == null || currencyCodes == null)
		{
			currencyNames = new ArrayList();
			currencyCodes = new ArrayList();

			// Load currency names and codes
			CashUtils.loadCurrencyNames(currencyNames, currencyCodes);
		}
		
		super.populateFromCursor(cursor);
	}
	

	@Override
	protected final void onReportItemSelected(Report report, int position, long id)
	{
		super.onReportItemSelected(report, position, id);
		
		CurrencyElementList array = report.getCurrencyElements();
		array.clear();
		// The element gets the legend label, which is the currency name when the code is known and
		// the raw code otherwise.
		array.add(new CurrencyElement(getItemAt(position).label));
	}
	
	
	@Override
	protected final void applyFilters(QueryBuilder sb)
	{
		sb.outerColumns = "Currency, SUM(ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END))";
		
		super.applyFilters(sb);
		
		sb.transactionColumns += ", AF.Currency AS Currency";
		sb.scheduleTransactionColumns += ", AF.Currency AS Currency";
		sb.splitColumns += ", AF.Currency AS Currency";
		sb.scheduleSplitColumns += ", AF.Currency AS Currency";
		
		sb.whereClause += " GROUP BY Currency ORDER BY ABS(SUM(ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END))) DESC";
	}
	
	
	@Override
	protected final int getSliceColor(Cursor c)
	{
		return CashUtils.colorForIndex(getSliceCount());
	}
	
	
	@Override
	protected final long getSliceId(Cursor c)
	{
		// A currency has no numeric key, so the row position serves as the ID: 0 for the largest
		// slice, 1 for the next.
		return c.getPosition();
	}
	

	@Override
	protected final String getSliceLabel(Cursor c)
	{
		// Names and codes share indexes, so a code found at index 3 is shown as the name at index
		// 3; an unknown code is shown as it is.
		int index = currencyCodes.indexOf(c.getString(0));
		return index < 0 ? c.getString(0) : (String)currencyNames.get(index);
	}
	
	
	@Override
	protected final long getSliceValue(Cursor c)
	{
		// Only two outer columns exist here, so the sum is column 1 rather than the base class's
		// column 2.
		return c.getLong(1);
	}
}
