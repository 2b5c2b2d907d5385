/*
 * Shows one slice per source account (AF): amounts are summed per account and ordered by absolute
 * total, largest first. Selecting a slice narrows the report's account filter to that single
 * account.
 */
package com.pelvelin.cashdroid.source;

import android.database.Cursor;

/**
 * The screen that shows slices corresponding to each account,
 * along with a legend with the percents.
 */
public class ReportPieAccountsActivity extends ReportPieBaseActivity
{
	@Override
	protected final void onReportItemSelected(Report report, int position, long id)
	{
		super.onReportItemSelected(report, position, id);
		
		AccountElementList array = report.getAccountElements();
		array.clear();
		// The id is AF.ID from column 0 and the label is the legend text, so an account with ID 0
		// carries the Unspecified label.
		array.add(new AccountElement(id, getItemAt(position).label));
	}
	
	
	@Override
	protected final void applyFilters(QueryBuilder sb)
	{
		sb.outerColumns = "ID, Name, SUM(ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END))";
		
		super.applyFilters(sb);
		
		sb.transactionColumns += ", AF.ID AS ID, AF.Name AS Name";
		sb.scheduleTransactionColumns += ", AF.ID AS ID, AF.Name AS Name";
		sb.splitColumns += ", AF.ID AS ID, AF.Name AS Name";
		sb.scheduleSplitColumns += ", AF.ID AS ID, AF.Name AS Name";
		
		sb.whereClause += " GROUP BY ID, Name ORDER BY ABS(SUM(Amount)) DESC";
	}
	
	
	@Override
	protected final int getSliceColor(Cursor c)
	{
		// Runs before the slice is added, so the count equals this slice's index and colors follow
		// the legend order.
		return CashUtils.colorForIndex(getSliceCount());
	}
}
