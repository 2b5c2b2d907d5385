/*
 * Splits the filtered amounts into two slices by sign, expenses and incomes, each colored by its
 * slice order. Selecting a slice sets the report's sign filter to the matching side.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.Cursor;

/**
 * The screen that shows slices corresponding to expenses and incomes, 
 * along with a legend with the percents.
 */
public class ReportPieExpensesIncomesActivity extends ReportPieBaseActivity
{
	@Override
	protected final void onReportItemSelected(Report report, int position, long id)
	{
		super.onReportItemSelected(report, position, id);
		
		// The ID is the first outer column: 1 for negative amounts, 2 for zero or positive ones.
		if (id == 1)
		{
			report.setSign(SignFilter.EXPENSES);
		}
		else
		{
			report.setSign(SignFilter.INCOMES);
		}
	}
	
	
	@Override
	protected final void applyFilters(QueryBuilder sb)
	{
		// The grouping key (1/0) and this outer key (2/1) split on the same test, Amount >= 0, so
		// zero amounts count as incomes.
		sb.outerColumns = "CASE WHEN Amount >= 0 THEN 2 ELSE 1 END, SUM(ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END))";
		
		super.applyFilters(sb);
		
		// No changes in the column lists
		sb.whereClause += " GROUP BY CASE WHEN Amount >= 0 THEN 1 ELSE 0 END ORDER BY ABS(SUM(ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END))) DESC";
	}

	
	@Override
	protected final int getSliceColor(Cursor c)
	{
		return CashUtils.colorForIndex(getSliceCount());
	}
	
	
	@Override
	protected final long getSliceValue(Cursor c)
	{
		return c.getLong(1);
	}
	
	
	@Override
	protected final String getSliceLabel(Cursor c)
	{
		// Key 1 means expenses and key 2 incomes.
		return c.getInt(0) < 2 ? getString(R.string.labelExpenses) : getString(R.string.labelIncomes);
	}
}
