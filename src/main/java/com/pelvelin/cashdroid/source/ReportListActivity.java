/*
 * Shows every filtered transaction, scheduled transaction and split as a list row with its own
 * amount and the running balance after it. applyFilters sets the twelve outer columns and adds
 * matching aliases to each of the four column lists. getQueryArgs supplies the five positional
 * parameters, and populateFromCursor reads the ordered result into ReportRow objects held by the
 * adapter. That one adapter feeds the list view, the context menu type and the CSV export worker.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The screen that shows a totals list, with partial sums
 * in addition to the amounts themselves.
 */
public class ReportListActivity extends ReportBaseActivity
{
	/**
	 * Holds the rows built by populateFromCursor; the CSV task and the context menu both read from
	 * it.
	 */
	private ReportListAdapter adapter;

	
	// CONTEXT MENU
	
	
	@Override
	protected final ListMode getContextItemType(AdapterView.AdapterContextMenuInfo info)
	{
		// Only schedule rows take SD.Repetition into column 11, which is stored as sign; a
		// positive value marks the row as scheduled, anything else as a plain transaction.
		return ((ReportRow)adapter.getItem(info.position)).sign > 0 ? 
			ListMode.SCHEDULED : ListMode.NORMAL;
	}
	
	
	@Override
	protected final void populateFromCursor(Cursor cursor)
	{
		// Notifications stay off while the list is rebuilt and fire once at the end, so the view
		// is not refreshed for each added row.
		adapter.setNotifyOnChange(false);
		adapter.clear();

		// Running total in query order (Date, then ID), so a row's balance is the total after that
		// row.
		long runningTotal = 0;
		
		while(cursor.moveToNext())
		{
			ReportRow row = new ReportRow(this);
			// Column indexes follow the order of outerColumns in applyFilters: 0 ID, 1 Date, 2
			// Color, 3 Name, 4 Category, 5 Project, 6 Payee, 7 AccountFrom, 8 AccountTo, 9 Amount,
			// 10 Memo, 11 Repetition.
			row.id = cursor.getLong(0);
			row.date = cursor.getString(1);
			row.color = cursor.getInt(2);
			
			row.account = cursor.getString(7);
			row.payee = cursor.getString(6);
			
			if (cursor.isNull(8))
			{
				// Name joins parent and child with the display separator passed as ?5, while
				// Category joins them with ':' for the CSV output.
				row.category = cursor.getString(3);
				row.csvCategory = cursor.getString(4);
			}
			else
			{
				// AccountTo is set: label by amount sign and account
				row.category = getString(cursor.getInt(9) > 0 ? 
					R.string.labelScheduled : R.string.labelTransaction) + " " + cursor.getString(8);
				row.csvCategory = row.category;
			}

			row.project = MoneyUtils.nullToEmpty(cursor.getString(5));
			
			// Example: amounts of 1500 and then -400 cents give balances of 15.00 and then 11.00.
			runningTotal += cursor.getLong(9);
			
			row.amount = MoneyUtils.fromCents(cursor.getLong(9));
			row.balance = MoneyUtils.fromCents(runningTotal);
			
			row.memo = cursor.getString(10);
			row.sign = cursor.getInt(11);
			adapter.add(row);
		}
		
		adapter.notifyDataSetChanged();
	}


	@Override
	protected final void applyFilters(QueryBuilder sb)
	{
		// Changing this column order means updating every index read in populateFromCursor.
		sb.outerColumns = "ID, Date, Color, Name, Category, Project, Payee, AccountFrom, AccountTo, ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END) AS Amount, Memo, Repetition";
		
		super.applyFilters(sb);
		
		// Each of the four lists appends the same aliases, so the outer columns resolve for plain
		// rows, scheduled rows and splits alike; schedule rows take Date and Repetition from SD,
		// and split rows take Memo from SP.
		sb.transactionColumns += ", TS.Date AS Date, TS.Memo AS Memo, NULL AS Repetition, TS.ID AS ID, CA.Color AS Color, TS.Payee AS Payee, " +
			"AF.Name AS AccountFrom, AT.Name AS AccountTo, " +
			"CASE WHEN CP.ID IS NULL THEN CA.Name ELSE CP.Name || ?5 || CA.Name END AS Name, " +
			"CASE WHEN CP.ID IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END AS Category, " +
			"CASE WHEN PP.ID IS NULL THEN PR.Name ELSE PP.Name || ':' || PR.Name END AS Project";
		
		sb.scheduleTransactionColumns += ", SD.Date AS Date, TS.Memo AS Memo, SD.Repetition AS Repetition, TS.ID AS ID, CA.Color AS Color, TS.Payee AS Payee, " +
			"AF.Name AS AccountFrom, AT.Name AS AccountTo, " +
			"CASE WHEN CP.ID IS NULL THEN CA.Name ELSE CP.Name || ?5 || CA.Name END AS Name, " +
			"CASE WHEN CP.ID IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END AS Category, " +
			"CASE WHEN PP.ID IS NULL THEN PR.Name ELSE PP.Name || ':' || PR.Name END AS Project";
		
		sb.splitColumns += ", TS.Date AS Date, SP.Memo AS Memo, NULL AS Repetition, TS.ID AS ID, CA.Color AS Color, TS.Payee AS Payee, " +
			"AF.Name AS AccountFrom, AT.Name AS AccountTo, " +
			"CASE WHEN CP.ID IS NULL THEN CA.Name ELSE CP.Name || ?5 || CA.Name END AS Name, " +
			"CASE WHEN CP.ID IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END AS Category, " +
			"CASE WHEN PP.ID IS NULL THEN PR.Name ELSE PP.Name || ':' || PR.Name END AS Project";
		
		sb.scheduleSplitColumns += ", SD.Date AS Date, SP.Memo AS Memo, SD.Repetition AS Repetition, TS.ID AS ID, CA.Color AS Color, TS.Payee AS Payee, " +
			"AF.Name AS AccountFrom, AT.Name AS AccountTo, " +
			"CASE WHEN CP.ID IS NULL THEN CA.Name ELSE CP.Name || ?5 || CA.Name END AS Name, " +
			"CASE WHEN CP.ID IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END AS Category, " +
			"CASE WHEN PP.ID IS NULL THEN PR.Name ELSE PP.Name || ':' || PR.Name END AS Project";
		
		// ID breaks ties within a date, so the running balance follows the same row order on every
		// reload.
		sb.whereClause += " ORDER BY Date, ID";
	}


	@Override
	protected final BackgroundTask createWorker(String fileName, int encoding, boolean useDropbox)
	{
		// The export writes the rows already in the adapter instead of querying again.
		return new ReportListCsvTask(this, fileName, encoding, useDropbox, adapter);
	}
	
	
	@Override
	protected final boolean isFilterItemVisible()
	{
		return true;
	}
	

	// INTERACTION WITH THE ACTIVITY

	
	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		
		ListView list = getListView();
		list.setFastScrollEnabled(true);

		// Registered here so that a long press on a row opens the context menu whose type
		// getContextItemType picks.
		registerForContextMenu(list);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_list);
		
		// Created before reloadTransactions, because populateFromCursor writes into it.
		adapter = new ReportListAdapter(this, this);
		setListAdapter(adapter);
		
		reloadTransactions();
	}
	
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		super.onListItemClick(list, view, position, id);
		
		openTransaction(id);
	}
	
	
	@Override
	protected final String[] getQueryArgs()
	{
		// Positional parameters: ?1 report currency, ?2 void status code, ?3 and ?4 the date
		// range, ?5 the subitem separator used in the Name column.
		return new String[]{getReportCurrency(), Transaction.statusCode(ReconcileStatus.VOID), 
			MoneyUtils.formatDate(getStartDate()), MoneyUtils.formatDate(getEndDate()), FilterSettings.getSubitemsSeparator()};
	}
	
	
	@Override
	protected final void onDataLoaded()
	{
		// The adapter gets the report currency before super.onDataLoaded, and the saved list
		// position is restored last.
		adapter.setCurrency(getReportCurrency());
		
		super.onDataLoaded();

		restoreListPosition();
	}
}
