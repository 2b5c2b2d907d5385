/*
 * Base screen for report activities. onCreate reads a Report from the intent. reloadTransactions
 * fills helper tables, builds a QueryBuilder (setDateRange, then applyFilters), runs the union
 * query in queryReport and passes the cursor to the subclass's populateFromCursor. Moving to
 * another report launches a new activity and finishes this one, after pushing the current intent
 * onto a static back stack that all instances share. An export task is retained across
 * configuration changes, reattached in onStart and released in onStop.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Date;
import java.util.Stack;

public abstract class ReportBaseActivity extends TransactionsBaseActivity implements ExportCallback, ReportCallback,
	TaskListener
{
	/**
	 * Incremented in onCreate and decremented in onDestroy; when it drops to zero the shared back
	 * stack is discarded.
	 */
	private static int instanceCount;
	/**
	 * Holds Intents of previously shown reports. It is static because each report switch finishes
	 * the current activity, so per-instance state would be lost. It is created lazily in onCreate.
	 */
	private static Stack backStack = null;
	
	/**
	 * Reads the Position and Top extras that createReportIntent stored. The default of -1 means no
	 * position was saved, so the list is left as is; Top falls back to 0 pixels.
	 */
	protected final void restoreListPosition()
	{
		final Intent i = getIntent();
		final int pos = i.getIntExtra("Position", -1);
		if (pos >= 0)
			getListView().setSelectionFromTop(pos, i.getIntExtra("Top", 0));
	}
	
	/**
	 * Tooltip state keyed "ReportContextMenuInfo". It is passed along in every report intent and
	 * in the saved bundle, so the context-menu tip follows the user from report to report.
	 */
	private TooltipState positionState;
	private Report report;
	
	private BackgroundTask worker;
	
	/**
	 * Hook that lets a subclass adjust the launch intent. onCreate calls it before reading the
	 * tooltip state and the Report extra, so changes made here affect both.
	 */
	protected Intent prepareIntent(final Intent intent)
	{
		return intent;
	}
	
	@Override
	protected ListMode getContextItemType(final AdapterView.AdapterContextMenuInfo menuInfo)
	{
		return ListMode.NONE;
	}
	
	/**
	 * Called by reloadTransactions, which closes the cursor as soon as this returns;
	 * implementations must copy what they need rather than keep the cursor.
	 */
	protected abstract void populateFromCursor(final Cursor cursor);
	
	/**
	 * The subquery unions eight row kinds: unsplit transactions, splits, transfers of unsplit
	 * transactions and transfers of splits, and each again for scheduled occurrences in
	 * SchedulesDates. Non-scheduled branches drop transactions that have a schedule, so those
	 * count only through their dates. Exchange is the latest ExchangesAll rate into ?1 dated on or
	 * before the row, else 1. Rows whose status equals ?2 are skipped. Transfer branches swap
	 * accounts (AF is the transfer account) and take CA/CP from CategoryTransfers. Builder column
	 * strings are concatenated directly, so each must be empty or start with ", ".
	 */
	protected static Cursor queryReport(final SQLiteDatabase db, final QueryBuilder builder, final String[] selectionArgs)
	{
		// @formatter:off
		final String query = "SELECT " + builder.outerColumns + " FROM " +
			"(SELECT TS.Amount AS Amount, " + 
			"IFNULL((SELECT EX.Exchange FROM ExchangesAll EX WHERE EX.CurrencyTo = ?1 AND EX.CurrencyFrom = AF.Currency AND " +
			"EX.Date <= TS.Date ORDER BY EX.Date DESC LIMIT 1), 1) AS Exchange" +
			builder.transactionColumns + " FROM Transactions TS " +
			"LEFT JOIN Splits SP ON TS.ID = SP.IDTransaction " +
			"LEFT JOIN Categories CA ON TS.IDCategory = CA.ID " +
			"LEFT JOIN Categories CP ON CA.IDCategory = CP.ID " +
			"LEFT JOIN Projects PR ON TS.IDProject = PR.ID " +
			"LEFT JOIN Projects PP ON PR.IDProject = PP.ID " +
			"LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND TR.IDSplit IS NULL " +
			"LEFT JOIN Accounts AT ON TR.IDAccount = AT.ID " +
			"LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction, Accounts AF " +
			"WHERE SP.ID IS NULL AND TS.IDAccount = AF.ID AND SC.ID IS NULL AND " +
			"IFNULL(TS.Status, '') <> ?2 AND " + builder.transactionDateFilter + " " +
			"UNION ALL " +
			"SELECT SP.Amount AS Amount, " + 
			"IFNULL((SELECT EX.Exchange FROM ExchangesAll EX WHERE EX.CurrencyTo = ?1 AND EX.CurrencyFrom = AF.Currency AND " +
			"EX.Date <= TS.Date ORDER BY EX.Date DESC LIMIT 1), 1) AS Exchange" +
			builder.splitColumns + " FROM Splits SP, Transactions TS " +
			"LEFT JOIN Categories CA ON SP.IDCategory = CA.ID " +
			"LEFT JOIN Categories CP ON CA.IDCategory = CP.ID " +
			"LEFT JOIN Projects PR ON SP.IDProject = PR.ID " +
			"LEFT JOIN Projects PP ON PR.IDProject = PP.ID " +
			"LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND TR.IDSplit = SP.ID " +
			"LEFT JOIN Accounts AT ON TR.IDAccount = AT.ID " +
			"LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction, Accounts AF " +
			"WHERE SP.IDTransaction = TS.ID AND TS.IDAccount = AF.ID AND SC.ID IS NULL AND " +
			"IFNULL(TS.Status, '') <> ?2 AND " + builder.transactionDateFilter + " " +
			"UNION ALL " +
			"SELECT TR.Amount AS Amount, " + 
			"IFNULL((SELECT EX.Exchange FROM ExchangesAll EX WHERE EX.CurrencyTo = ?1 AND EX.CurrencyFrom = AF.Currency AND " +
			"EX.Date <= TS.Date ORDER BY EX.Date DESC LIMIT 1), 1) AS Exchange" +
			builder.transactionColumns + " FROM Transfers TR, Transactions TS " +
			"LEFT JOIN Splits SP ON TR.IDSplit = SP.ID AND TS.ID = SP.IDTransaction " +
			"LEFT JOIN Projects PR ON TS.IDProject = PR.ID " +
			"LEFT JOIN Projects PP ON PR.IDProject = PP.ID " +
			"LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction, " +
			"CategoryTransfers CA, CategoryTransfers CP, Accounts AF, Accounts AT " +
			"WHERE TR.IDTransaction = TS.ID AND SP.ID IS NULL AND SC.ID IS NULL AND " +
			"TR.IDAccount = AF.ID AND TS.IDAccount = AT.ID AND IFNULL(TR.Status, '') <> ?2 AND " + builder.transactionDateFilter + " " +
			"UNION ALL " +
			"SELECT TR.Amount AS Amount, " + 
			"IFNULL((SELECT EX.Exchange FROM ExchangesAll EX WHERE EX.CurrencyTo = ?1 AND EX.CurrencyFrom = AF.Currency AND " +
			"EX.Date <= TS.Date ORDER BY EX.Date DESC LIMIT 1), 1) AS Exchange" +
			builder.splitColumns + " FROM Transfers TR, Transactions TS, Splits SP " +
			"LEFT JOIN Projects PR ON SP.IDProject = PR.ID " +
			"LEFT JOIN Projects PP ON PR.IDProject = PP.ID " +
			"LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction, " +
			"CategoryTransfers CA, CategoryTransfers CP, Accounts AF, Accounts AT " +
			"WHERE TR.IDTransaction = TS.ID AND TR.IDSplit = SP.ID AND TS.ID = SP.IDTransaction AND SC.ID IS NULL AND " +
			"TR.IDAccount = AF.ID AND TS.IDAccount = AT.ID AND IFNULL(TR.Status, '') <> ?2 AND " + builder.transactionDateFilter + " " +
			"UNION ALL " +
			"SELECT TS.Amount AS Amount, " + 
			"IFNULL((SELECT EX.Exchange FROM ExchangesAll EX WHERE EX.CurrencyTo = ?1 AND EX.CurrencyFrom = AF.Currency AND " +
			"EX.Date <= SD.Date ORDER BY EX.Date DESC LIMIT 1), 1) AS Exchange" +
			builder.scheduleTransactionColumns + " FROM SchedulesDates SD, Transactions TS " +
			"LEFT JOIN Splits SP ON TS.ID = SP.IDTransaction " +
			"LEFT JOIN Categories CA ON TS.IDCategory = CA.ID " +
			"LEFT JOIN Categories CP ON CA.IDCategory = CP.ID " +
			"LEFT JOIN Projects PR ON TS.IDProject = PR.ID " +
			"LEFT JOIN Projects PP ON PR.IDProject = PP.ID " +
			"LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND TR.IDSplit IS NULL " +
			"LEFT JOIN Accounts AT ON TR.IDAccount = AT.ID " +
			"LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction, Accounts AF " +
			"WHERE SD.IDTransaction = TS.ID AND SP.ID IS NULL AND TS.IDAccount = AF.ID AND " +
			"IFNULL(TS.Status, '') <> ?2 AND " + builder.scheduleDateFilter + " " +
			"UNION ALL " +
			"SELECT SP.Amount AS Amount, " + 
			"IFNULL((SELECT EX.Exchange FROM ExchangesAll EX WHERE EX.CurrencyTo = ?1 AND EX.CurrencyFrom = AF.Currency AND " +
			"EX.Date <= SD.Date ORDER BY EX.Date DESC LIMIT 1), 1) AS Exchange" +
			builder.scheduleSplitColumns + " FROM SchedulesDates SD, Splits SP, Transactions TS " +
			"LEFT JOIN Categories CA ON SP.IDCategory = CA.ID " +
			"LEFT JOIN Categories CP ON CA.IDCategory = CP.ID " +
			"LEFT JOIN Projects PR ON SP.IDProject = PR.ID " +
			"LEFT JOIN Projects PP ON PR.IDProject = PP.ID " +
			"LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND TR.IDSplit = SP.ID " +
			"LEFT JOIN Accounts AT ON TR.IDAccount = AT.ID " +
			"LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction, Accounts AF " +
			"WHERE SD.IDTransaction = TS.ID AND SP.IDTransaction = TS.ID AND TS.IDAccount = AF.ID AND " +
			"IFNULL(TS.Status, '') <> ?2 AND " + builder.scheduleDateFilter + " " +
			"UNION ALL " +
			"SELECT TR.Amount AS Amount, " + 
			"IFNULL((SELECT EX.Exchange FROM ExchangesAll EX WHERE EX.CurrencyTo = ?1 AND EX.CurrencyFrom = AF.Currency AND " +
			"EX.Date <= TS.Date ORDER BY EX.Date DESC LIMIT 1), 1) AS Exchange" +
			builder.scheduleTransactionColumns + " FROM SchedulesDates SD, Transfers TR, Transactions TS " +
			"LEFT JOIN Splits SP ON TR.IDSplit = SP.ID AND TS.ID = SP.IDTransaction " +
			"LEFT JOIN Projects PR ON TS.IDProject = PR.ID " +
			"LEFT JOIN Projects PP ON PR.IDProject = PP.ID, " +
			"CategoryTransfers CA, CategoryTransfers CP, Accounts AF, Accounts AT " +
			"WHERE SD.IDTransaction = TS.ID AND TR.IDTransaction = TS.ID AND SP.ID IS NULL AND " +
			"TR.IDAccount = AF.ID AND TS.IDAccount = AT.ID AND IFNULL(TR.Status, '') <> ?2 AND " + 
			builder.scheduleDateFilter + " " +
			"UNION ALL " +
			"SELECT TR.Amount AS Amount, " + 
			"IFNULL((SELECT EX.Exchange FROM ExchangesAll EX WHERE EX.CurrencyTo = ?1 AND EX.CurrencyFrom = AF.Currency AND " +
			"EX.Date <= TS.Date ORDER BY EX.Date DESC LIMIT 1), 1) AS Exchange" +
			builder.scheduleSplitColumns + " FROM SchedulesDates SD, Transfers TR, Transactions TS, Splits SP " +
			"LEFT JOIN Projects PR ON SP.IDProject = PR.ID " +
			"LEFT JOIN Projects PP ON PR.IDProject = PP.ID, " +
			"CategoryTransfers CA, CategoryTransfers CP, Accounts AF, Accounts AT " +
			"WHERE SD.IDTransaction = TS.ID AND TR.IDTransaction = TS.ID AND TR.IDSplit = SP.ID AND TS.ID = SP.IDTransaction AND " + 
			"TR.IDAccount = AF.ID AND TS.IDAccount = AT.ID AND IFNULL(TR.Status, '') <> ?2 AND " + builder.scheduleDateFilter + ")" +
			builder.whereClause;
		// @formatter:on
		return db.rawQuery(query, selectionArgs);
	}
	
	/**
	 * Pushes a copy of the current intent onto backStack, then builds the intent for the new
	 * report. Because the push happens here, every call must be followed by a launch, or the stack
	 * gains an entry that back navigation will reopen.
	 */
	private Intent createReportIntent(final Report report)
	{
		// Remember the current intent and list position so this report can be restored on back.
		final Intent i = new Intent(getIntent());
		final ListView lv = getListView();
		// The position is saved only for a visible, non-empty list; with no rows getChildAt(0)
		// would be null.
		if (lv.getVisibility() == View.VISIBLE && lv.getCount() > 0)
		{
			i.putExtra("Position", lv.getFirstVisiblePosition());
			// Pixel offset of the first visible row, which restoreListPosition passes to
			// setSelectionFromTop so the list returns to exactly the same scroll.
			i.putExtra("Top", lv.getChildAt(0).getTop());
		}
		backStack.push(i);
		// Spawn the new intent.
		final Intent intent = new Intent(this, ReportType.getActivityClass(report.getType()));
		// Copies the current extras but removes the animation flag and saved position, so the new
		// report opens at the top with the default transition.
		intent.replaceExtras(getIntent());
		intent.removeExtra("Animation");
		intent.removeExtra("Position");
		intent.removeExtra("Top");
		intent.putExtra("Report", report);
		intent.putExtra(positionState.getKey(), positionState.getState());
		return intent;
	}
	
	/**
	 * Finishing after the start keeps the old report off the activity stack; back navigation goes
	 * through backStack instead. overridePendingTransition must come after startActivity to apply
	 * to this switch.
	 */
	private void launchAndFinish(final Intent intent)
	{
		startActivity(intent);
		overridePendingTransition(0, LayoutIds.forwardExit);
		finish();
	}
	
	@Override
	public final void onReportChanged(final Report report)
	{
		// Any change to the report, for example from the settings dialog, reopens the matching
		// activity instead of reloading in place.
		launchAndFinish(createReportIntent(report));
	}
	
	/**
	 * Hook run by openReportAndNotify after the back-stack entry is recorded and before the new
	 * activity starts; it does nothing by default.
	 */
	protected void onReportItemSelected(final Report report, final int position, final long id)
	{
		
	}
	
	/**
	 * Projects the payee, category, project and currency columns only when they are filtered, so
	 * the outer WHERE can test them by alias. The account filter goes into the inner date filters
	 * instead, because AF.ID is not projected. Example: payees set and sign EXPENSES gives cols ",
	 * TS.Payee AS Payee" and " WHERE IFNULL(Payee, '') IN (SELECT Name FROM ReportPayees) AND
	 * Amount < 0".
	 */
	protected void applyFilters(final QueryBuilder builder)
	{
		final StringBuilder cols = new StringBuilder();
		final StringBuilder whereClause = new StringBuilder();
		if (report.getTextElements().size() > 0)
		{
			cols.append(", TS.Payee AS Payee");
			whereClause.append("IFNULL(Payee, '') IN (SELECT Name FROM ReportPayees)");
		}
		if (report.getAccountElements().size() > 0)
		{
			// Appends to the date filter, so setDateRange must have assigned it first.
			builder.transactionDateFilter +=
				" AND AF.ID IN (SELECT IDAccount FROM ReportAccounts)";
			builder.scheduleDateFilter +=
				" AND AF.ID IN (SELECT IDAccount FROM ReportAccounts)";
		}
		if (report.getCategoryElements().size() > 0)
		{
			// Transfer rows get category -1, so transfers are included only when ReportCategories
			// holds -1; an uncategorised row becomes 0 through the IFNULL below.
			cols.append(", CASE WHEN TR.ID IS NULL THEN CA.ID ELSE -1 END AS IDCategory");
			if (whereClause.length() > 0)
				whereClause.append(" AND ");
			whereClause.append("IFNULL(IDCategory, 0) IN (SELECT IDCategory FROM ReportCategories)");
		}
		if (report.getProjectElements().size() > 0)
		{
			cols.append(", PR.ID AS IDProject");
			if (whereClause.length() > 0)
				whereClause.append(" AND ");
			whereClause.append("IFNULL(IDProject, 0) IN (SELECT IDProject FROM ReportProjects)");
		}
		if (report.getCurrencyElements().size() > 0)
		{
			cols.append(", AF.Currency AS Currency");
			if (whereClause.length() > 0)
				whereClause.append(" AND ");
			whereClause.append("Currency IN (SELECT Code FROM ReportCurrencies)");
		}
		// The test uses the raw Amount before exchange. EXPENSES keeps negative rows and the other
		// non-ALL value keeps zero and positive rows.
		if (report.getSign() != SignFilter.ALL)
		{
			if (whereClause.length() > 0)
				whereClause.append(" AND ");
			if (report.getSign() == SignFilter.EXPENSES)
				whereClause.append("Amount < 0");
			else
				whereClause.append("Amount >= 0");
		}
		// The same string goes into all four column slots, so every UNION ALL branch has the same
		// column count, as SQLite requires.
		final String colsStr = cols.toString();
		builder.scheduleSplitColumns = colsStr;
		builder.splitColumns = colsStr;
		builder.scheduleTransactionColumns = colsStr;
		builder.transactionColumns = colsStr;
		// Stays empty when nothing is filtered, so the query ends right after the subquery.
		builder.whereClause = whereClause.length() > 0 ? " WHERE " + whereClause : "";
	}
	
	/**
	 * Assigns rather than appends, which is why reloadTransactions calls this before applyFilters.
	 * ?3 and ?4 are inclusive bounds.
	 */
	protected void setDateRange(final QueryBuilder builder)
	{
		builder.transactionDateFilter = "TS.Date BETWEEN ?3 AND ?4";
		builder.scheduleDateFilter = "SD.Date BETWEEN ?3 AND ?4";
	}
	
	/**
	 * The task is attached before it starts and is kept in worker so it can be retained across a
	 * configuration change and reattached in onStart.
	 */
	@Override
	public final void onTaskStart(final BackgroundTask task)
	{
		worker = task;
		worker.attach(this, this);
		worker.start();
	}
	
	@Override
	public final void onTaskDone()
	{
		// Clearing worker means onRetainNonConfigurationInstance returns nothing and onStart will
		// not reattach a finished task.
		if (worker != null)
		{
			worker.release();
			worker = null;
		}
	}
	
	@Override
	public final void onExport(final String fileName, final int encoding, final boolean useDropbox)
	{
		onTaskStart(createWorker(fileName, encoding, useDropbox));
	}
	
	/**
	 * Factory for the export task started by onExport; subclasses that support export override it.
	 */
	protected BackgroundTask createWorker(final String fileName, final int encoding, final boolean useDropbox)
	{
		return null;
	}
	
	/**
	 * Dialog ids 1, 2 and 3 (name, settings, export) match the cases in onCreateDialog. The export
	 * click is handled only when isFilterItemVisible is true; otherwise it falls through to the
	 * superclass.
	 */
	@Override
	protected final boolean handleClick(final int id)
	{
		boolean result = true;
		if (id == R.id.reportName)
			showDialog(1);
		else if (id == R.id.reportSettings)
			showSettingsDialog();
		else if (id == R.id.reports)
		{
			// The reports list opens with the same extras and this report is finished; nothing is
			// pushed onto backStack on this path.
			final Intent intent = new Intent(this, ReportsActivity.class);
			intent.replaceExtras(getIntent());
			startActivity(intent);
			finish();
		}
		else if (id == R.id.exportReport && isFilterItemVisible())
			showDialog(3);
		else
			result = super.handleClick(id);
		return result;
	}
	
	@Override
	protected CharSequence getActionTitle()
	{
		return getText(R.string.reportsTitle);
	}
	
	@Override
	protected CharSequence getActionSubtitle()
	{
		// Maps the report type to a fixed index in the reportTypes array, so the array order must
		// match these indexes. PIE_BY_CATEGORIES and any unlisted type use entry 0.
		final CharSequence[] items = CashUtils.getTextArray(R.array.reportTypes);
		final CharSequence actionSubTitle;
		switch (report.getType())
		{
		case PIE_BY_SUBCATEGORIES:
			actionSubTitle = items[1];
			break;
		case PIE_BY_PROJECTS:
			actionSubTitle = items[2];
			break;
		case PIE_BY_SUBPROJECTS:
			actionSubTitle = items[3];
			break;
		case PIE_BY_PAYEES:
			actionSubTitle = items[4];
			break;
		case PIE_BY_ACCOUNTS:
			actionSubTitle = items[5];
			break;
		case PIE_BY_CURRENCIES:
			actionSubTitle = items[6];
			break;
		case PIE_BY_EXPENSE_INCOME:
			actionSubTitle = items[7];
			break;
		case CASH_FLOW:
			actionSubTitle = items[8];
			break;
		case MONTHLY_ANALYSIS:
			actionSubTitle = items[9];
			break;
		case TRANSACTIONS_LIST:
			actionSubTitle = items[10];
			break;
		case PIE_BY_CATEGORIES:
		default:
			actionSubTitle = items[0];
			break;
		}
		return actionSubTitle;
	}
	
	protected final void openReportAndNotify(final Report report, final int position, final long id)
	{
		// The intent is built first so the back-stack entry captures the list position before the
		// subclass hook runs.
		final Intent intent = createReportIntent(report);
		onReportItemSelected(report, position, id);
		launchAndFinish(intent);
	}
	
	protected void showSettingsDialog()
	{
		showDialog(2);
	}
	
	@Override
	protected final void reloadTransactions()
	{
		// Ensure the dynamic tables exist and are populated.
		final SQLiteDatabase db = DatabaseManager.getDatabase();
		// The query reads CategoryTransfers, SchedulesDates and the Report* tables, so these must
		// be built first. Schedule dates are generated up to the period end, which covers the ?4
		// bound.
		CategoryTransferTable.ensureTable(db);
		ScheduleDates.generateScheduleDates(db, report.getPeriod().getEnd());
		ReportTableBuilder.fillReportTables(db, report);
		// Apply filters.
		final QueryBuilder filter = new QueryBuilder(this);
		setDateRange(filter);
		applyFilters(filter);
		// Reload transactions.
		final Cursor cursor = queryReport(db, filter, getQueryArgs());
		// The cursor is closed even if populating throws; onDataLoaded runs only after a
		// successful populate.
		try
		{
			populateFromCursor(cursor);
		}
		finally
		{
			cursor.close();
		}
		onDataLoaded();
	}
	
	@Override
	protected final void setupLegacyActionBar()
	{
		super.setupLegacyActionBar();
		// These ids are handled in handleClick.
		setClickListener(R.id.reportName, this);
		setClickListener(R.id.reportSettings, this);
		setClickListener(R.id.reports, this);
		setClickListener(R.id.exportReport, this);
	}
	
	@Override
	protected final int getModernMenuResId()
	{
		return R.menu.report_options;
	}
	
	protected final String getReportCurrency()
	{
		return report.getCurrency();
	}
	
	protected final Date getStartDate()
	{
		return report.getPeriod().getStart();
	}
	
	protected final Date getEndDate()
	{
		return report.getPeriod().getEnd();
	}
	
	protected final ReportType getReportType()
	{
		return report.getType();
	}
	
	/**
	 * When false, the export menu item is hidden in onCreateOptionsMenu and its click goes to the
	 * superclass.
	 */
	protected boolean isFilterItemVisible()
	{
		return false;
	}
	
	@Override
	public void onBackPressed()
	{
		// With an entry on the stack, the previous report is restarted without its opening
		// animation and with the current tooltip state; super.onBackPressed then finishes this
		// activity. With an empty stack only super runs.
		if (backStack.size() > 0)
		{
			final Intent intent = (Intent) backStack.pop();
			intent.putExtra("Animation", false);
			intent.putExtra(positionState.getKey(), positionState.getState());
			startActivity(intent);
			// Restore origin animation.
			overridePendingTransition(0, LayoutIds.backExit);
		}
		super.onBackPressed();
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		final int id = item.getItemId();
		// Works on a copy so this activity's report stays unchanged while the new one is
		// configured.
		final Report report = copyReport();
		if (id == R.id.pieByCategories)
			report.setType(ReportType.PIE_BY_CATEGORIES);
		else if (id == R.id.pieBySubcategories)
			report.setType(ReportType.PIE_BY_SUBCATEGORIES);
		else if (id == R.id.pieByProjects)
			report.setType(ReportType.PIE_BY_PROJECTS);
		else if (id == R.id.pieBySubprojects)
			report.setType(ReportType.PIE_BY_SUBPROJECTS);
		else if (id == R.id.pieByPayees)
			report.setType(ReportType.PIE_BY_PAYEES);
		else if (id == R.id.pieByAccounts)
			report.setType(ReportType.PIE_BY_ACCOUNTS);
		else if (id == R.id.pieByExpenseIncome)
			report.setType(ReportType.PIE_BY_EXPENSE_INCOME);
		else if (id == R.id.pieByCurrencies)
			report.setType(ReportType.PIE_BY_CURRENCIES);
		else if (id == R.id.monthlyAnalysis)
		{
			report.setType(ReportType.MONTHLY_ANALYSIS);
			// Monthly analysis also applies its type-specific period.
			report.applyTypePeriod();
		}
		else
		{
			// Unknown ids go to the superclass before menuInfo is read.
			if (id != R.id.transactionsList)
				return super.onContextItemSelected(item);
			report.setType(ReportType.TRANSACTIONS_LIST);
		}
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		openReportAndNotify(report, info.position, info.id);
		return true;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Picks up a task kept through onRetainNonConfigurationInstance, or null on a fresh start.
		worker = (BackgroundTask) getLastNonConfigurationInstance();
		final Intent intent = prepareIntent(getIntent());
		positionState = new TooltipState("ReportContextMenuInfo");
		final TooltipState state = positionState;
		// A saved bundle takes priority over the intent extra; either way the current state is the
		// default when the key is absent.
		if (savedInstanceState != null)
			state.advanceState(savedInstanceState.getInt(state.getKey(), state.getState()));
		else
			state.advanceState(intent.getIntExtra(state.getKey(), state.getState()));
		report = (Report) intent.getSerializableExtra("Report");
		if (backStack == null)
			backStack = new Stack();
		instanceCount++;
	}
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
		final ContextMenu.ContextMenuInfo menuInfo)
	{
		// A null info means the menu was not opened on an adapter row, so no items are added.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (info != null)
		{
			getMenuInflater().inflate(R.menu.report_context_menu, menu);
			menu.setHeaderTitle(R.string.reportContextMenuTitle);
			final ReportType type = report.getType();
			// A breakdown is offered only when it is not the current type and its filter does not
			// hold exactly one element, since that would give a single slice.
			menu.findItem(R.id.pieByCategories).setVisible(
				type != ReportType.PIE_BY_CATEGORIES && type != ReportType.PIE_BY_SUBCATEGORIES
					&& report.getCategoryElements().size() != 1);
			// Drill-down to subcategories is offered only from the category pie and only for rows
			// with a positive id; the same rule applies to subprojects below.
			menu.findItem(R.id.pieBySubcategories).setVisible(
				type == ReportType.PIE_BY_CATEGORIES
					&& report.getCategoryElements().size() != 1 && info.id > 0);
			menu.findItem(R.id.pieByProjects).setVisible(
				type != ReportType.PIE_BY_PROJECTS && type != ReportType.PIE_BY_SUBPROJECTS
					&& report.getProjectElements().size() != 1);
			menu.findItem(R.id.pieBySubprojects).setVisible(
				type == ReportType.PIE_BY_PROJECTS
					&& report.getProjectElements().size() != 1 && info.id > 0);
			menu.findItem(R.id.pieByPayees).setVisible(
				type != ReportType.PIE_BY_PAYEES && report.getTextElements().size() != 1);
			menu.findItem(R.id.pieByExpenseIncome).setVisible(
				type != ReportType.PIE_BY_EXPENSE_INCOME && report.getSign() == SignFilter.ALL);
			menu.findItem(R.id.pieByCurrencies).setVisible(
				type != ReportType.PIE_BY_CURRENCIES && report.getCurrencyElements().size() != 1);
			menu.findItem(R.id.pieByAccounts).setVisible(
				type != ReportType.PIE_BY_ACCOUNTS && report.getAccountElements().size() != 1);
			menu.findItem(R.id.monthlyAnalysis).setVisible(type != ReportType.MONTHLY_ANALYSIS);
			// Marks the tip as seen once the user has actually opened the menu.
			positionState.markSeen();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		final Dialog dialog;
		switch (id)
		{
		case 1:
			dialog = new ReportNameDialog(this, report);
			break;
		case 2:
			dialog = new ReportSettingsDialog(this, report, this);
			break;
		case 3:
			dialog = new ExportFileDialog(this, this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// The export item is hidden unless the subclass enables it; the null check covers menus
		// that lack it.
		final boolean result = super.onCreateOptionsMenu(menu);
		if (result && !isFilterItemVisible())
		{
			final MenuItem item = menu.findItem(R.id.exportReport);
			if (item != null)
				item.setVisible(false);
		}
		return result;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The stack outlives a report switch only if the next activity's onCreate has already
		// incremented the count.
		if (--instanceCount == 0)
			backStack = null;
	}
	
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		boolean result;
		// Before Honeycomb the hardware Menu key opens the settings dialog instead of the options
		// menu.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB &&
			keyCode == KeyEvent.KEYCODE_MENU)
		{
			showSettingsDialog();
			result = true;
		}
		else
			result = super.onKeyUp(keyCode, event);
		return result;
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Passed to the recreated activity, which reads it in onCreate.
		return worker;
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		positionState.saveState(outState);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// A retained task that has finished is dropped; a live one is reattached to this instance.
		if (worker != null)
		{
			if (worker.isAlive())
				worker.attach(this, this);
			else
				worker = null;
		}
	}
	
	@Override
	protected void onStop()
	{
		// Detaches the task but keeps the reference so onStart can reattach it.
		if (worker != null)
			worker.release();
		super.onStop();
	}
	
	protected final Report copyReport()
	{
		// Copy-constructed so edits to the result do not change this activity's report.
		return new Report(report);
	}
	
	protected String[] getQueryArgs()
	{
		final Period period = report.getPeriod();
		// Order matters: entries bind to ?1 currency, ?2 void status, ?3 start date and ?4 end
		// date in queryReport.
		return new String[] { report.getCurrency(), Transaction.statusCode(ReconcileStatus.VOID),
			MoneyUtils.formatDate(period.getStart()), MoneyUtils.formatDate(period.getEnd()) };
	}
	
	/**
	 * Hook run after the cursor is populated and closed.
	 */
	protected void onDataLoaded()
	{
	}
	
	@Override
	public void registerForContextMenu(final View view)
	{
		super.registerForContextMenu(view);
		// Registering the list also shows the context-menu tip when the tooltip state calls for
		// it.
		positionState.showIfNeeded(this, R.string.reportContextMenuTip);
	}
}
