package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.Cursor;

/**
 * The screen that shows slices corresponding to each payee, 
 * along with a legend with the percents.
 */
public class ReportPiePayeesActivity extends ReportPieBaseActivity
{
	@Override
	protected final void onReportItemSelected(Report report, int position, long id)
	{
		super.onReportItemSelected(report, position, id);
		
		TextElementList array = report.getTextElements();
		array.clear();
		// ID 0 stands for an unspecified payee and is passed on as an empty string.
		array.add(new NullableText(id == 0 ? "" : getItemAt(position).label));
	}
	
	
	@Override
	protected final void applyFilters(QueryBuilder sb)
	{
		sb.outerColumns = "Payee, SUM(ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END))";
		
		super.applyFilters(sb);
		
		sb.transactionColumns += ", TS.Payee AS Payee";
		sb.scheduleTransactionColumns += ", TS.Payee AS Payee";
		sb.splitColumns += ", TS.Payee AS Payee";
		sb.scheduleSplitColumns += ", TS.Payee AS Payee";
		
		// GROUP BY keeps NULL and empty payees apart, so both can appear as separate "Unspecified"
		// slices.
		sb.whereClause += " GROUP BY Payee ORDER BY ABS(SUM(ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END))) DESC";
	}
	
	
	@Override
	protected final int getSliceColor(Cursor c)
	{
		return CashUtils.colorForIndex(getSliceCount());
	}
	
	
	/**
	 * Gets the payee identifier: -2 for a named payee, or 0 if the payee
	 * is null or an empty string, which is shown as "Unspecified".
	 */
	@Override
	protected final long getSliceId(Cursor c)
	{
		// All named payees share -2, so only the label tells them apart. A negative ID also makes
		// a click open the transactions list.
		return c.isNull(0) || c.getString(0).length() == 0 ? 0 : -2;
	}
	
	
	@Override
	protected final long getSliceValue(Cursor c)
	{
		return c.getLong(1);
	}
	
	
	@Override
	protected final String getSliceLabel(Cursor c)
	{
		return getSliceId(c) == 0 ? getString(R.string.labelUnspecified) : c.getString(0);
	}
}
