/*
 * Shows budgets as a list in which each budget gets a header row followed by one row per budget
 * period, with the amount in that period converted into the budget's currency. loadBudgets turns
 * the chosen visibility filter into a date range, runs one aggregate SQL query over transactions,
 * splits and scheduled occurrences, and rebuilds the adapter from the rows. It runs on create and
 * again whenever an activity started with request code 1 returns RESULT_OK. The toolbar adds
 * budgets or opens a period chooser, a tap opens a row's transaction list, and the context menu
 * edits, deletes or opens a report filtered by the budget.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class BudgetsActivity extends CashDroidListActivity
{

    /**
     * Holds header and period rows in query order; loadBudgets clears and refills it, and
     * openReport reads items back by position.
     */
    private BudgetAdapter adapter;
    /**
     * Last non-null context menu info seen by handleMenuItem, reused when a selected item carries
     * none.
     */
    private AdapterView.AdapterContextMenuInfo lastMenuInfo;

    /**
     * The range from dateMin to dateMax selects every budget period that overlaps it; sql holds an
     * extra UNION branch that only the ALL case fills.
     */
    final void loadBudgets()
    {
        String sql;

        Date dateMin;
        Date dateMax;

        Calendar calendar;

        // Starts at the current time; each case moves it to the range ends, and it is reused in
        // the loop below to compute open period ends.
        calendar = Calendar.getInstance();

        switch (FilterSettings.getBudgetsVisibility())
        {
        case ALL:
            // The deprecated Date constructor counts years from 1900, so this start reaches back
            // past any stored period and ALL covers everything begun by now.
            dateMin = new Date(0, 0, 1);
            dateMax = calendar.getTime();
            // Adds budgets with no period overlapping the range: each appears once with its own
            // Date as DateFrom, NULL DateTo and zero amount. The NOT EXISTS test uses the same ?1
            // and ?2 bindings as the main query.
            sql =
                "UNION ALL " +
                "SELECT BU.ID AS ID, BU.Name AS Name, BU.Date AS DateFrom, NULL AS DateTo, BU.Amount AS Planned, BU.Currency AS Currency, 0 AS Amount, 0 AS Exchange, BU.Pattern AS Pattern " +
                "FROM Budgets BU " +
                "WHERE NOT EXISTS(" +
                  "SELECT BD.DateFrom " +
                  "FROM BudgetDates BD " +
                  "WHERE BD.DateFrom <= ?1 AND BD.DateTo >= ?2 AND BD.IDBudget = BU.ID) ";
            break;

        case CURRENT_MONTH:
            // First to last day of this month; getActualMaximum gives 28 to 31 depending on month
            // and leap year.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            dateMin = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dateMax = calendar.getTime();
            sql = "";
            break;
        case CURRENT_YEAR:
            // Day 1 of the year, then December and its last day, 31, as the end.
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            dateMin = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dateMax = calendar.getTime();
            sql = "";
            break;
        case NEXT_MONTH:
            // Moving the month before setting day 1 is safe on a 31st: add clamps to the shorter
            // month's last day, then the day is reset to 1.
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            dateMin = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dateMax = calendar.getTime();
            sql = "";
            break;
        case NEXT_YEAR:
            calendar.add(Calendar.YEAR, 1);
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            dateMin = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dateMax = calendar.getTime();
            sql = "";
            break;
        case LAST_MONTH:
            // Same steps as NEXT_MONTH, one month back.
            calendar.add(Calendar.MONTH, -1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            dateMin = calendar.getTime();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dateMax = calendar.getTime();
            sql = "";
            break;
        case LAST_YEAR:
            calendar.add(Calendar.YEAR, -1);
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            dateMin = calendar.getTime();
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dateMax = calendar.getTime();
            sql = "";
            break;
        case ACTUAL:
        default:
            // Both ends are now, so only periods containing today qualify; any other value also
            // lands here.
            dateMin = calendar.getTime();
            dateMax = calendar.getTime();
            sql = "";
        }

        SQLiteDatabase database;
        DateFormat formatter;
        Cursor cursor;

        database = DatabaseManager.getDatabase();

        // Runs before the query, which reads BudgetDates filtered by the same dateMin and dateMax.
        BudgetDateTables.prepareRange(database, dateMin, dateMax);

        // Inner branches yield one row per period and amount: unsplit, unscheduled, non-transfer
        // transactions; split lines; and both again per SchedulesDates occurrence, dated by it.
        // The budget must list the account, category and project, a missing one matching 0.
        // Amounts use the latest rate on or before their date from account to budget currency,
        // else 1; a negative rate divides, so 1000 cents at 2 gives 2000 and at -4 gives 250. A
        // zero row per period keeps empty periods listed. ?1 is dateMax and ?2 dateMin.
        cursor = database.rawQuery(
            "SELECT ID, Name, DateFrom, DateTo, SUM(ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END)), Planned, Currency, Pattern " +
            "FROM (" +
              "SELECT BU.ID AS ID, BU.Name AS Name, BD.DateFrom AS DateFrom, BD.DateTo AS DateTo, BU.Amount AS Planned, BU.Currency AS Currency, TS.Amount AS Amount, IFNULL((SELECT EX.Exchange FROM ExchangesAll EX WHERE EX.CurrencyTo = BU.Currency AND EX.CurrencyFrom = AF.Currency AND EX.Date <= TS.Date ORDER BY EX.Date DESC LIMIT 1), 1) AS Exchange, BU.Pattern AS Pattern " +
              "FROM Budgets BU, BudgetDates BD, Transactions TS LEFT JOIN Splits SP ON TS.ID = SP.IDTransaction LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND TR.IDSplit IS NULL LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction, " +
                "Accounts AF, " +
                "BudgetAccounts BA, " +
                "BudgetCategories BC, " +
                "BudgetProjects BP " +
              "WHERE BD.DateFrom <= ?1 AND BD.DateTo >= ?2 AND BD.IDBudget = BU.ID AND SP.ID IS NULL AND TS.IDAccount = AF.ID AND SC.ID IS NULL AND TR.ID IS NULL AND TS.Date BETWEEN BD.DateFrom AND BD.DateTo " +
                "AND BU.ID = BA.IDBudget AND BA.IDAccount = TS.IDAccount " +
                " " +
                "AND BU.ID = BC.IDBudget AND BC.IDCategory = IFNULL(TS.IDCategory, 0) " +
                "AND BU.ID = BP.IDBudget AND BP.IDProject = IFNULL(TS.IDProject, 0) " +
              "UNION ALL " +
              "SELECT BU.ID AS ID, BU.Name AS Name, BD.DateFrom AS DateFrom, BD.DateTo AS DateTo, BU.Amount AS Planned, BU.Currency AS Currency, SP.Amount AS Amount, IFNULL((SELECT EX.Exchange FROM ExchangesAll EX WHERE EX.CurrencyTo = BU.Currency AND EX.CurrencyFrom = AF.Currency AND EX.Date <= TS.Date ORDER BY EX.Date DESC LIMIT 1), 1) AS Exchange, BU.Pattern AS Pattern " +
              "FROM Budgets BU, BudgetDates BD, Splits SP, Transactions TS LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND TR.IDSplit = SP.ID LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction, " +
                "Accounts AF, " +
                "BudgetAccounts BA, " +
                "BudgetCategories BC, " +
                "BudgetProjects BP " +
              "WHERE BD.DateFrom <= ?1 AND BD.DateTo >= ?2 AND BD.IDBudget = BU.ID AND SP.IDTransaction = TS.ID AND TS.IDAccount = AF.ID AND SC.ID IS NULL AND TR.ID IS NULL AND TS.Date BETWEEN BD.DateFrom AND BD.DateTo " +
                "AND BU.ID = BA.IDBudget AND BA.IDAccount = TS.IDAccount " +
                " " +
                "AND BU.ID = BC.IDBudget AND BC.IDCategory = IFNULL(SP.IDCategory, 0) " +
                "AND BU.ID = BP.IDBudget AND BP.IDProject = IFNULL(SP.IDProject, 0) " +
              "UNION ALL " +
              "SELECT BU.ID AS ID, BU.Name AS Name, BD.DateFrom AS DateFrom, BD.DateTo AS DateTo, BU.Amount AS Planned, BU.Currency AS Currency, TS.Amount AS Amount, IFNULL((SELECT EX.Exchange FROM ExchangesAll EX WHERE EX.CurrencyTo = BU.Currency AND EX.CurrencyFrom = AF.Currency AND EX.Date <= SD.Date ORDER BY EX.Date DESC LIMIT 1), 1) AS Exchange, BU.Pattern AS Pattern " +
              "FROM Budgets BU, BudgetDates BD, SchedulesDates SD, Transactions TS LEFT JOIN Splits SP ON TS.ID = SP.IDTransaction LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND TR.IDSplit IS NULL LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction, " +
                "Accounts AF, " +
                "BudgetAccounts BA, " +
                "BudgetCategories BC, " +
                "BudgetProjects BP " +
              "WHERE BD.DateFrom <= ?1 AND BD.DateTo >= ?2 AND BD.IDBudget = BU.ID AND SD.IDTransaction = TS.ID AND SP.ID IS NULL AND TS.IDAccount = AF.ID AND TR.ID IS NULL AND SD.Date BETWEEN BD.DateFrom AND BD.DateTo " +
                "AND BU.ID = BA.IDBudget AND BA.IDAccount = TS.IDAccount " +
                " " +
                "AND BU.ID = BC.IDBudget AND BC.IDCategory = IFNULL(TS.IDCategory, 0) " +
                "AND BU.ID = BP.IDBudget AND BP.IDProject = IFNULL(TS.IDProject, 0) " +
              "UNION ALL " +
              "SELECT BU.ID AS ID, BU.Name AS Name, BD.DateFrom AS DateFrom, BD.DateTo AS DateTo, BU.Amount AS Planned, BU.Currency AS Currency, SP.Amount AS Amount, IFNULL((SELECT EX.Exchange FROM ExchangesAll EX WHERE EX.CurrencyTo = BU.Currency AND EX.CurrencyFrom = AF.Currency AND EX.Date <= SD.Date ORDER BY EX.Date DESC LIMIT 1), 1) AS Exchange, BU.Pattern AS Pattern " +
              "FROM Budgets BU, BudgetDates BD, SchedulesDates SD, Splits SP, Transactions TS LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND TR.IDSplit = SP.ID LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction, " +
                "Accounts AF, " +
                "BudgetAccounts BA, " +
                "BudgetCategories BC, " +
                "BudgetProjects BP " +
              "WHERE BD.DateFrom <= ?1 AND BD.DateTo >= ?2 AND BD.IDBudget = BU.ID AND SD.IDTransaction = TS.ID AND SP.IDTransaction = TS.ID AND TS.IDAccount = AF.ID AND TR.ID IS NULL AND SD.Date BETWEEN BD.DateFrom AND BD.DateTo " +
                "AND BU.ID = BA.IDBudget AND BA.IDAccount = TS.IDAccount " +
                " " +
                "AND BU.ID = BC.IDBudget AND BC.IDCategory = IFNULL(SP.IDCategory, 0) " +
                "AND BU.ID = BP.IDBudget AND BP.IDProject = IFNULL(SP.IDProject, 0) " +
              "" + sql + "" +
              "UNION ALL " +
              "SELECT BU.ID AS ID, BU.Name AS Name, BD.DateFrom AS DateFrom, BD.DateTo AS DateTo, BU.Amount AS Planned, BU.Currency AS Currency, 0 AS Amount, 0 AS Exchange, BU.Pattern AS Pattern " +
              "FROM Budgets BU, BudgetDates BD " +
              "WHERE BD.DateFrom <= ?1 AND BD.DateTo >= ?2 AND BD.IDBudget = BU.ID" +
            ")" +
            "GROUP BY ID, Name, DateFrom, DateTo, Planned, Currency ORDER BY Name, ID, DateFrom, DateTo",
            new String[]{
                MoneyUtils.formatDate(dateMax),
                MoneyUtils.formatDate(dateMin)});

        try
        {

            // Change notification stays off while the list is rebuilt and is fired once by
            // notifyDataSetChanged below.
            adapter.setNotifyOnChange(false);
            adapter.clear();

            formatter = DateFormat.getDateInstance(DateFormat.LONG);

            // Rows arrive sorted by Name then ID, so one budget's periods are consecutive and a
            // header is added only when the ID changes; equal names stay apart because ID is the
            // next sort key.
            BudgetItem header = null;


            // Columns: 0 ID, 1 Name, 2 DateFrom, 3 DateTo, 4 summed amount in cents, 5 planned, 6
            // currency, 7 pattern.
            while (cursor.moveToNext())
            {

                if (header == null || header.rowId != cursor.getLong(0))
                {
                    header = new BudgetItem(this);
                    header.rowId = cursor.getLong(0);
                    header.name = cursor.getString(1);

                    adapter.add(header);
                }

                // Header and period rows share rowId, which openReport uses to load the budget.
                BudgetItem item = new BudgetItem(this);

                item.rowId = cursor.getLong(0);
                item.dateFrom = cursor.getString(2);

                // A NULL DateTo only comes from the ALL branch for budgets without an overlapping
                // stored period.
                if (cursor.isNull(3))
                {

                    // The end is one day before the next occurrence: the iterator starts at
                    // DateFrom, reads the budget's Pattern and takes one step, then a day is
                    // subtracted, so a next occurrence on the 1st gives an end on the previous
                    // month's last day.
                    RecurrenceIterator iterator = new RecurrenceIterator();

                    iterator.setStartDateText(cursor.getString(2));
                    iterator.parse(cursor.getString(7));

                    iterator.advance();

                    calendar.setTime(iterator.getCurrentDate());
                    calendar.add(Calendar.DAY_OF_YEAR, -1);

                    item.dateTo = MoneyUtils.formatDate(calendar.getTime());
                }
                else
                {
                    item.dateTo = cursor.getString(3);
                }

                item.name = formatter.format(MoneyUtils.parseDate(item.dateFrom)) + " - " + formatter.format(MoneyUtils.parseDate(item.dateTo));
                item.amount = MoneyUtils.fromCents(cursor.getLong(4));
                // reserved holds the planned amount from column 5.
                item.reserved = MoneyUtils.fromCents(cursor.getLong(5));
                item.currencyCode = cursor.getString(6);
                item.parent = header;

                adapter.add(item);

                // The header keeps the extreme period amount in the plan's direction: with a
                // positive plan a larger amount replaces it, with zero or negative a smaller one.
                // For a positive plan and periods of 30 then 80, it ends at 80 unless its starting
                // value was already higher.
                int compare = item.amount.compareTo(header.amount);

                if (item.reserved.signum() <= 0 ? compare < 0 : compare > 0)
                    header.amount = item.amount;
            }

            adapter.notifyDataSetChanged();
        }
        finally
        {
            // Closed even if building a row throws.
            cursor.close();
        }
    }

    /**
     * Request code 1 makes onActivityResult reload the list on RESULT_OK; handleClick passes 0 to
     * ask for a new budget.
     */
    private void openBudget(long budget)
    {
        startActivityForResult(new Intent(this, BudgetActivity.class).putExtra("ID", budget), 1);
    }

    /**
     * The budget is loaded by the row's rowId, and its account, category and project selections
     * plus the row's dates become the report filter. Request code 1 means an OK result from a
     * report also reloads the list.
     */
    private void openReport(ReportType type, int position)
    {
        Budget budget;
        Report report;

        BudgetItem item;

        item = (BudgetItem)adapter.getItem(position);

        budget = new Budget();
        budget.load(DatabaseManager.getDatabase(), item.rowId);

        report = new Report();
        report.setType(type);
        report.getPeriod().setCustomRange(MoneyUtils.parseDate(item.dateFrom), MoneyUtils.parseDate(item.dateTo));

        report.getAccountElements().addAll(budget.getAccountElements());
        report.getCategoryElements().addAll(budget.getCategoryElements());
        report.getProjectElements().addAll(budget.getProjectElements());

        startActivityForResult(new Intent(this, ReportType.getActivityClass(type)).putExtra("Report", report), 1);
    }

    // Maps a position in the period choice list to its period.
    static BudgetPeriod periodAt(int position)
    {
        BudgetPeriod period;

        // Must stay in step with the reverse switch in handleClick and with the order of
        // R.array.budgetPeriods. Position 0 and any unknown position mean ALL.
        switch (position)
        {
        case 1:
            period = BudgetPeriod.ACTUAL;
            break;
        case 2:
            period = BudgetPeriod.CURRENT_MONTH;
            break;
        case 3:
            period = BudgetPeriod.CURRENT_YEAR;
            break;
        case 4:
            period = BudgetPeriod.LAST_MONTH;
            break;
        case 5:
            period = BudgetPeriod.LAST_YEAR;
            break;
        case 6:
            period = BudgetPeriod.NEXT_MONTH;
            break;
        case 7:
            period = BudgetPeriod.NEXT_YEAR;
            break;
        default:
            period = BudgetPeriod.ALL;
            break;
        }

        return period;
    }

    @Override
    protected final boolean handleClick(int id)
    {
        boolean answer;

        if (id == R.id.addBudget)
        {
            openBudget(0);

            answer = true;
        }
        else if (id == R.id.selectPeriod)
        {
            AlertDialog.Builder alert;
            int position;

            alert = new AlertDialog.Builder(this);

            alert.setTitle(R.string.period);

            // Finds the checked entry for the current setting; the default label sits on ALL, so
            // any other value checks position 0.
            switch (FilterSettings.getBudgetsVisibility())
            {
            default:
            case ALL:
                position = 0;
                break;
            case ACTUAL:
                position = 1;
                break;
            case CURRENT_MONTH:
                position = 2;
                break;
            case CURRENT_YEAR:
                position = 3;
                break;
            case LAST_MONTH:
                position = 4;
                break;
            case LAST_YEAR:
                position = 5;
                break;
            case NEXT_MONTH:
                position = 6;
                break;
            case NEXT_YEAR:
                position = 7;
                break;
            }

            alert.setSingleChoiceItems(R.array.budgetPeriods, position, new BudgetPeriodChoiceListener(this));

            alert.create().show();

            answer = true;
        }
        else
        {
            answer = super.handleClick(id);
        }

        return answer;
    }

    @Override
    protected final boolean handleMenuItem(int id, MenuItem item)
    {
        boolean answer;
        AdapterView.AdapterContextMenuInfo info;

        info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        // Keeps the latest non-null info and falls back to it when the selected item carries none.
        if (info != null)
            lastMenuInfo = info;
        else
            info = lastMenuInfo;

        if (id == R.id.editBudget)
        {
            // info.id, the adapter's id for the row, is taken as the budget id; report choices use
            // info.position instead.
            openBudget(info.id);

            answer = true;
        }
        else if (id == R.id.deleteBudget)
        {
            final long budget;

            budget = info.id;

            // The delete itself is left to BudgetDeleteTask, handed to the confirmation dialog
            // with the budget id.
            Dialogs.showConfirm(this, getString(R.string.deleteBudget), getString(R.string.deleteBudgetConfirm),
                new BudgetDeleteTask(this, budget));

            answer = true;
        }
        else if (id == R.id.pieByCategories)
        {
            openReport(ReportType.PIE_BY_CATEGORIES, info.position);

            answer = true;
        }
        else if (id == R.id.pieByProjects)
        {
            openReport(ReportType.PIE_BY_PROJECTS, info.position);

            answer = true;
        }
        else if (id == R.id.pieByPayees)
        {
            openReport(ReportType.PIE_BY_PAYEES, info.position);

            answer = true;
        }
        else if (id == R.id.pieByAccounts)
        {
            openReport(ReportType.PIE_BY_ACCOUNTS, info.position);

            answer = true;
        }
        else if (id == R.id.pieByExpenseIncome)
        {
            openReport(ReportType.PIE_BY_EXPENSE_INCOME, info.position);

            answer = true;
        }
        else if (id == R.id.pieByCurrencies)
        {
            openReport(ReportType.PIE_BY_CURRENCIES, info.position);

            answer = true;
        }
        else if (id == R.id.monthlyAnalysis)
        {
            openReport(ReportType.MONTHLY_ANALYSIS, info.position);

            answer = true;
        }
        else if (id == R.id.transactionsList)
        {
            openReport(ReportType.TRANSACTIONS_LIST, info.position);

            answer = true;
        }
        else
        {
            answer = super.handleMenuItem(id, item);
        }

        return answer;
    }

    @Override
    protected final CharSequence getActionTitle()
    {
        return getText(R.string.budgets);
    }

    @Override
    protected final int getModernMenuResId()
    {
        return R.menu.budgets;
    }

    @Override
    protected final void setupLegacyActionBar()
    {
        super.setupLegacyActionBar();

        // setClickListener skips ids missing from the layout.
        setClickListener(R.id.addBudget, this);
        setClickListener(R.id.selectPeriod, this);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data)
    {
        super.onActivityResult(request, result, data);

        // Request code 1 covers both budget edits and reports started from here.
        switch (request)
        {
        case 1:
            if (result == RESULT_OK)
                loadBudgets();
            break;
        }
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();

        ListView listView = getListView();

        listView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, LayoutIds.listLayout));
        listView.setFastScrollEnabled(true);

        // Long-presses on rows then open budgets_context through onCreateContextMenu.
        registerForContextMenu(listView);
    }

    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);

        // setContentView triggers onContentChanged, which configures the list and its context
        // menu.
        setContentView(R.layout.budgets);

        // The adapter must exist before loadBudgets, which fills it.
        adapter = new BudgetAdapter(this, this);

        setListAdapter(adapter);

        loadBudgets();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info)
    {
        super.onCreateContextMenu(menu, view, info);

        getMenuInflater().inflate(R.menu.budgets_context, menu);
        menu.setHeaderTitle(R.string.budgets);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        super.onListItemClick(listView, view, position, id);

        // A plain tap opens the transactions list for the row's budget and dates.
        openReport(ReportType.TRANSACTIONS_LIST, position);
    }
}
