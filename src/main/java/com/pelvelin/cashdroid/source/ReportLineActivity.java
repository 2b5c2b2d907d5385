package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.pelvelin.cashdroid.controls.ChartLineView;

import java.util.Calendar;
import java.util.Currency;
import java.util.Date;

/**
 * The screen that shows the running partial sums of the
 * transactions, scheduled transactions, and/or splits which
 * conform to the active filter settings.
 */
public class ReportLineActivity extends ReportBaseActivity
{
	private ChartLineView chartView;
	
	
	protected int getLayoutId()
	{
		return R.layout.report_line;
	}

	
	/**
	 * Initializes the chart view to have the start amount at start date.
	 */
	@Override
	protected final void populateFromCursor(Cursor cursor)
	{
		// 1) Find the sum before start date
		
		QueryBuilder sb = new QueryBuilder(this);
		// Per-row conversion: a negative Exchange divides by its magnitude, a positive one
		// multiplies. For example, Amount 1000 with Exchange -4 gives 250, and with Exchange 2
		// gives 2000. ROUND makes each term whole before summing.
		sb.outerColumns = "SUM(ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END))";
		
		// Everything before start date, including scheduled
		sb.transactionDateFilter = "TS.Date < ?3";
		// Scheduled dates earlier than ?5 (tomorrow) count as falling on tomorrow. Overdue
		// occurrences therefore stay out of the opening sum unless the start date is after
		// tomorrow.
		sb.scheduleDateFilter = "CASE WHEN SD.Date > ?5 THEN SD.Date ELSE ?5 END < ?3";

		// Calls the base filters directly, skipping this class's override, which would replace the
		// select with per-date columns and add GROUP BY Date.
		super.applyFilters(sb);
		
		long amount = 0;
		
		SQLiteDatabase db = DatabaseManager.getDatabase();
		Cursor c = queryReport(db, sb, getQueryArgs());
		
		try
		{
			if (c.moveToFirst())
			{
				// Stays 0 when the query returns no row.
				amount = c.getLong(0);
			}
		}
		finally
		{
			c.close();
		}
		
		// 2) Initialize the chart
		
		chartView.clearPoints();
		chartView.setStartDate(getStartDate());
		chartView.setEndDate(getEndDate());
		// getReportCurrency() must be an ISO 4217 code here, since Currency.getInstance throws
		// IllegalArgumentException otherwise.
		CashUtils.applyCurrencyFormat(chartView.getCurrencyFormat(), Currency.getInstance(getReportCurrency()));
		
		// The opening balance is plotted one day before the start date, so the first day's change
		// is drawn as a step from it.
		Calendar start = Calendar.getInstance();
		start.setTime(getStartDate());
		start.add(Calendar.DATE, -1);
		chartView.addPoint(start.getTime(), MoneyUtils.fromCents(amount).floatValue());
		
		while (cursor.moveToNext())
		{
			// Each row is one date's total (GROUP BY Date, ORDER BY Date), so amount becomes the
			// running balance at that date.
			amount += cursor.getLong(1);
			
			Date date = MoneyUtils.parseDate(cursor.getString(0));
			float floatAmount = MoneyUtils.fromCents(amount).floatValue();
			chartView.addPoint(date, floatAmount);
		}
	}
	

	/**
	 * Adds extra fields to each query for range of dates, lists
	 * the amounts in chronological order.
	 */
	@Override
	protected final void applyFilters(QueryBuilder sb)
	{
		sb.outerColumns = "Date, SUM(ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END))";
		
		super.applyFilters(sb);
		
		sb.transactionColumns += ", TS.Date AS Date";
		// Same clamp as in the filters: overdue scheduled items are grouped under tomorrow's date.
		sb.scheduleTransactionColumns += ", CASE WHEN SD.Date > ?5 THEN SD.Date ELSE ?5 END AS Date";
		sb.splitColumns += ", TS.Date AS Date";
		sb.scheduleSplitColumns += ", CASE WHEN SD.Date > ?5 THEN SD.Date ELSE ?5 END AS Date";

		sb.whereClause += " GROUP BY Date ORDER BY Date";
	}
	

	@Override
	protected final void setDateRange(QueryBuilder sb)
	{
		// Only the selected date range
		sb.transactionDateFilter = "TS.Date BETWEEN ?3 AND ?4";
		sb.scheduleDateFilter = "CASE WHEN SD.Date > ?5 THEN SD.Date ELSE ?5 END BETWEEN ?3 AND ?4";
	}
	

	@Override
	protected final void showSettingsDialog()
	{
		chartView.hideAxes();
		
		super.showSettingsDialog();
	}
	
	
	// INTERACTION WITH THE ACTIVITY


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		
		chartView = (ChartLineView)findViewById(R.id.chartLine);
		
		reloadTransactions();
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		
		// The entry animation runs only on a fresh start, not when the activity is recreated from
		// saved state. A false "Animation" extra turns it off.
		if (savedInstanceState == null && 
			getIntent().getBooleanExtra("Animation", true))
		{
			chartView.playEntryAnimation();
		}
	}
	

	/**
	 * Adds tomorrow's date as the fifth parameter to each query.
	 */
	@Override
	protected final String[] getQueryArgs()
	{
		String[] baseArgs = super.getQueryArgs();
		
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, 1);
		String tomorrow = MoneyUtils.formatDate(date.getTime());

		// Keeps ?1 to ?4 from the base arguments and puts tomorrow at ?5, which the schedule CASE
		// expressions compare against.
		return new String[]{baseArgs[0], baseArgs[1], baseArgs[2], baseArgs[3], tomorrow};
	}
}
