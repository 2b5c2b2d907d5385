/*
 * Shows one account's transactions as a list with a running balance, and lets the user switch
 * account, change the view kind, search, and open, add, copy, skip or delete entries. onCreate
 * loads the accounts into accountAdapter and picks the one whose ID came in the launching intent;
 * the modern list navigation and the legacy spinner both use that adapter to offer the accounts.
 * reloadTransactions does the central work: it turns the stored view kind into a date filter,
 * generates scheduled occurrences up to today plus the overtake setting, runs one union query and
 * rebuilds the adapter newest first, with scheduled occurrences above a null separator row.
 * Editors started from here use request code 1, so the base class reloads the list when one
 * returns RESULT_OK.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TransactionsActivity extends TransactionsBaseActivity
{
	/**
	 * Rows built by reloadTransactions, including at most one null entry that separates scheduled
	 * occurrences from regular ones; getContextItemType and onListItemClick treat that null as no
	 * transaction.
	 */
	private TransactionListAdapter transactionAdapter;
	/**
	 * Accounts loaded once in onCreate and shared by the modern list navigation and the legacy
	 * spinner.
	 */
	AccountDropdownAdapter accountAdapter;
    /**
     * Account whose transactions are shown; set in onCreate from the intent's ID extra and read by
     * every query, the subtitle and each launched activity.
     */
    AccountDropdownItem selectedAccount;

    /**
     * Set when a search starts so onStart rebuilds the list once the user comes back.
     */
    private boolean reloadOnStart;
    /**
     * True only for a fresh launch with no saved state; the first reload then scrolls to the
     * separator row and clears it.
     */
    private boolean scrollPending;

    // Maps a position in the view kind choice list to its view kind
    static ViewKind viewKindAt(int position)
    {
        ViewKind viewKind;

        // Positions follow the order of R.array.viewKindLabels; handleClick maps the other way,
        // so change both together.
        switch (position)
        {
            case 1:
                viewKind = ViewKind.UNRECONCILED;
                break;

            case 2:
                viewKind = ViewKind.CURRENT_MONTH;
                break;

            case 3:
                viewKind = ViewKind.LAST_MONTH;
                break;

            default:
                viewKind = ViewKind.ALL;
                break;
        }

        return viewKind;
    }
    @Override
    protected final CharSequence getActionTitle()
    {
        return getText(R.string.transactionsTitle);
    }
    @Override
    protected final CharSequence getActionSubtitle()
    {
        // Reads selectedAccount, so onCreate must already have matched the intent's account ID.
        return selectedAccount.name;
    }
    @Override
    protected final void setupLegacyActionBar()
    {
        super.setupLegacyActionBar();

        // Every legacy button routes to handleClick, with this activity as the listener.
        setClickListener(R.id.addTransaction, this);
        setClickListener(R.id.viewKindFilter, this);
	    setClickListener(R.id.dateFilter, this);
	    setClickListener(R.id.search, this);
	    setClickListener(R.id.accountBalance, this);
    }
    @Override
    protected final int getModernMenuResId()
    {
        return R.menu.transactions_menu;
    }
    @Override
    protected final void setupModernActionBar()
    {
        ActionBar actions = getActionBar();

        // Setup up navigation

        actions.setDisplayHomeAsUpEnabled(true);
        // The mask limits the change to DISPLAY_SHOW_TITLE, so only the title is hidden and the
        // account dropdown takes its place.
        actions.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actions.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actions.setListNavigationCallbacks(
            accountAdapter,
            new AccountNavigationListener(this));
        // getPosition looks the item up in the adapter, which finds selectedAccount because it is
        // the same object onCreate added there.
        actions.setSelectedNavigationItem(accountAdapter.getPosition(
            selectedAccount));
    }
    @Override
    protected final boolean handleClick(int i)
    {
        if (i == R.id.addTransaction)
        {
            // Request code 1 makes onActivityResult in the base class reload the list when
            // TransactionActivity returns RESULT_OK.
            startActivityForResult(
                new Intent(this, TransactionActivity.class).putExtra(
                    "AccountID", selectedAccount.id),
                1);
        }
        else if (i == R.id.viewKindFilter)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            int selected;

            builder.setTitle(R.string.viewKindTitle);

            // Inverse of viewKindAt, so the dialog opens with the account's stored view kind
            // checked; for example LAST_MONTH checks position 3.
            switch (FilterSettings.getViewKind(selectedAccount.id))
            {
                case UNRECONCILED:
                    selected = 1;
                    break;

                case CURRENT_MONTH:
                    selected = 2;
                    break;

                case LAST_MONTH:
                    selected = 3;
                    break;

                default:
                    selected = 0;
                    break;
            }

            builder.setSingleChoiceItems(R.array.viewKindLabels, selected,
                new ViewKindListener(this));

            builder.create().show();
        }
        else if (i == R.id.dateFilter)
        {
            // Dialog id 1 is built by onCreateDialog as a date picker.
            showDialog(1);
        }
	    else if (i == R.id.search)
	    {
		    onSearchRequested();
	    }
	    else if (i == R.id.accountBalance)
	    {
		    Intent intent = new Intent(this, AccountBalanceActivity.class);

		    intent.putExtra("AccountID", selectedAccount.id);
		    intent.putExtra("AccountName", selectedAccount.name);
		    intent.putExtra("AccountCurrency",
		                    selectedAccount.currency);

		    startActivity(intent);
	    }
        else
        {
            super.handleClick(i);
        }

        // Reports every click as handled, including those passed to the superclass.
        return true;
    }
    @Override
    protected final boolean isSpinnerSelectionEnabled(Spinner spinner)
    {
        // Gives the legacy spinner the same adapter and current selection as the modern list
        // navigation; returning true enables it.
        spinner.setAdapter(accountAdapter);
        spinner.setPromptId(R.string.accountPrompt);
        spinner.setOnItemSelectedListener(
            new AccountSelectionListener(this));
        spinner.setSelection(accountAdapter.getPosition(selectedAccount));

        return true;
    }
	@Override
	protected final ListMode getContextItemType(
		AdapterView.AdapterContextMenuInfo menuInfo)
	{
		TransactionListItem transaction =
			(TransactionListItem)transactionAdapter.getItem(menuInfo.position);

		// A null entry is the separator row, and NONE makes onCreateContextMenu add no items, so
		// the delete, edit and skip handlers below only ever see real transactions.
		if (transaction == null)
		{
			return ListMode.NONE;
		}
        else if (transaction.repetition > 0)
        {
        	// A positive repetition marks an occurrence from the scheduled parts of the query.
        	return ListMode.SCHEDULED;
        }
        else
        {
        	return ListMode.NORMAL;
        }
	}
	@Override
	protected final void onDeleteSelected(
		AdapterView.AdapterContextMenuInfo menuInfo)
	{
		TransactionListItem transaction =
			(TransactionListItem)transactionAdapter.getItem(menuInfo.position);

		// Takes the scheduled flag from the row's repetition instead of the Schedules lookup the
		// base version performs.
		confirmRemoval(transaction.id, transaction.repetition > 0);
	}
	@Override
	protected final void onEditSelected(
		AdapterView.AdapterContextMenuInfo menuInfo)
	{
		TransactionListItem transaction =
			(TransactionListItem)transactionAdapter.getItem(menuInfo.position);

		// Opens this exact occurrence by its repetition number rather than the base class's fixed
		// 1.
		openRepetition(transaction.id, transaction.repetition);
	}
	@Override
	protected final void onSkipSelected(
		AdapterView.AdapterContextMenuInfo menuInfo)
	{
		TransactionListItem transaction =
			(TransactionListItem)transactionAdapter.getItem(menuInfo.position);

		// Skips the repetition this row shows rather than the base class's fixed 1.
		confirmSkipRepetition(transaction.id, transaction.repetition);
	}
    @Override
    public void onContentChanged()
    {
        super.onContentChanged();

        ListView list = getListView();

        // Runs after each setContentView: animates the list rows, enables fast scrolling and
        // registers the long-press menu that onCreateContextMenu fills.
        list.setLayoutAnimation(
            AnimationUtils.loadLayoutAnimation(this, LayoutIds.listLayout));

        list.setFastScrollEnabled(true);

        registerForContextMenu(list);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        accountAdapter = new AccountDropdownAdapter(this, this);

        StringBuilder query = new StringBuilder();

        query.append("SELECT ID, Name, Currency FROM Accounts ");

        // Closed accounts are listed only when the show-closed setting is on.
        if (!FilterSettings.isShowClosed())
        {
            query.append("WHERE Closed = 'N' ");
        }

        query.append("ORDER BY Position, Name");

        SQLiteDatabase database = DatabaseManager.getDatabase();
        Cursor cursor = database.rawQuery(query.toString(), null);

        try
        {
            // Callers must pass the ID of an account this query returns (an open one when closed
            // accounts are hidden), because selectedAccount is later read without a check.
            long accountId =
                getIntent().getLongExtra("ID", 0);

            while (cursor.moveToNext())
            {
                AccountDropdownItem item = new AccountDropdownItem(this);

                item.id = cursor.getLong(0);
                item.name = cursor.getString(1);
                item.currency = cursor.getString(2);

                accountAdapter.add(item);

                if (accountId == item.id)
                {
                    selectedAccount = item;
                }
            }
        }
        finally
        {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }

        transactionAdapter = new TransactionListAdapter(this, this);
        setContentView(R.layout.transactions_layout);

        setListAdapter(transactionAdapter);

		scrollPending = (savedInstanceState == null);
	}
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case 1:
                // The picker opens on today's date, and DateSetListener receives the chosen date.
                Calendar calendar = Calendar.getInstance();

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                dialog = new DatePickerDialog(this, new DateSetListener(this),
                                              year, month, day);

                ((DatePickerDialog)dialog).setMessage(
                    getText(R.string.dateDialogMessage));

                break;

            default:
                dialog = super.onCreateDialog(id);

                break;
        }

        return dialog;
    }
    @Override
    protected void onListItemClick(ListView list, View view, int position,
                                   long id)
    {
        super.onListItemClick(list, view, position, id);

        TransactionListItem transaction =
            (TransactionListItem)transactionAdapter.getItem(position);

        // The null separator row is ignored; id is the row id the adapter reports for the clicked
        // position.
        if (transaction != null)
        {
            // Scheduled occurrences open in make-transaction mode for their repetition, while
            // regular rows open for editing.
            if (transaction.repetition > 0)
            {
            	openRepetition(id, transaction.repetition);
            }
            else
            {
            	openTransaction(id);
            }
        }
    }
    @Override
    public boolean onSearchRequested()
    {
        // Makes onStart rebuild the list when the user comes back from the search screen.
        reloadOnStart = true;

	    setResult(RESULT_OK);

        Bundle params = new Bundle();

         // The account ID goes to the search activity as app search data so it can tell which
         // account was open.
         params.putLong("AccountID", selectedAccount.id);

        startSearch(null, false, params, false);

        return true;
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        
        if (reloadOnStart)
        {
            // Cleared before reloading so each search causes a single reload.
            reloadOnStart = false;
            reloadTransactions();
        }
    }
    @Override
    protected final void reloadTransactions()
    {
        SQLiteDatabase database = DatabaseManager.getDatabase();

        String accountId = String.valueOf(selectedAccount.id);
        ViewKind viewKind = FilterSettings.getViewKind(selectedAccount.id);
        Date balanceDate;
        String dateFilter;

        // Each view kind yields a SQL fragment for the two regular query parts and the date whose
        // stored balance is used when no regular row starts the list.
        switch (viewKind)
        {
            case UNRECONCILED:
            {
                // Finds the earliest date of a non-scheduled entry, either an own transaction or
                // the receiving side of a transfer, whose status is not reconciled; a NULL status
                // counts as unreconciled, and MIN over the UNION ignores a part whose own MIN is
                // NULL.
                Cursor cursor = database.rawQuery(
                    "SELECT MIN(Date) FROM (" +
                    " SELECT MIN(TS.Date) AS Date FROM Transactions TS" +
                    " LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction" +
                    " WHERE SC.ID IS NULL AND TS.IDAccount = ?1 AND " +
                    "(TS.Status IS NULL OR TS.Status <> ?2)" +
                    " UNION SELECT MIN(TS.Date) AS Date FROM Transfers TR," +
                    " Transactions TS" +
                    " LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction" +
                    " WHERE TR.IDTransaction = TS.ID AND SC.ID IS NULL AND" +
                    " TR.IDAccount = ?1 AND (TR.Status IS NULL OR TR.Status" +
                    " <> ?2))",
                    new String[] {accountId,
                                  Transaction.statusCode(
                                      ReconcileStatus.RECONCILED)});
           
                try
                {
                    String date;
        
                    if (cursor.moveToFirst())
                    {
                        // MIN is NULL when nothing is unreconciled, and the TS.ID < 0 condition
                        // then replaces the date bound; otherwise rows from that earliest date
                        // onward are kept, and the loop below hides the reconciled ones among
                        // them.
                        date = (cursor.isNull(0) ? " AND TS.ID < 0" :
                            " AND TS.Date >= '" + cursor.getString(0) + "'");
                    }
                    else
                    {
                        date = "";
                    }
        
                    dateFilter = date;
                }
                finally
                {
                    cursor.close();
                }
    
                balanceDate = Calendar.getInstance().getTime();

                break;
            }

            case CURRENT_MONTH:
            {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();

                // For a 30-day month, start becomes day 1 and end day 30 of the current month;
                // both are formatted by MoneyUtils.formatDate and used as inclusive BETWEEN
                // bounds.
                start.set(Calendar.DAY_OF_MONTH, 1);
                end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(
                        Calendar.DAY_OF_MONTH));

                dateFilter = " AND TS.Date BETWEEN '" + MoneyUtils.formatDate(
                	start.getTime()) + "' AND '" + MoneyUtils.formatDate(
                    end.getTime()) + "'";

                // Month views use the month-end balance when the list starts with scheduled rows.
                balanceDate = end.getTime();

                break;
            }

            case LAST_MONTH:
            {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();

                // Both move back a month before their day is set, so getActualMaximum reads the
                // previous month's length; from a 31st, add first clamps to the previous month's
                // last day.
                start.add(Calendar.MONTH, -1);
                end.add(Calendar.MONTH, -1);
                start.set(Calendar.DAY_OF_MONTH, 1);
                end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(
                        Calendar.DAY_OF_MONTH));

                dateFilter = " AND TS.Date BETWEEN '" + MoneyUtils.formatDate(
                    start.getTime()) + "' AND '" + MoneyUtils.formatDate(
                    end.getTime()) + "'";

                balanceDate = end.getTime();

                break;
            }

            default:
                // The all view has no date bound and uses the balance as of now.
                dateFilter = "";

	            balanceDate = Calendar.getInstance().getTime();

	            break;
        }

        Calendar today = CashUtils.getToday();
        String todayDate = MoneyUtils.formatDate(today.getTime());

        // Scheduled occurrences are shown up to today plus the overtake setting in days, so a
        // setting of 7 includes those due within the next week.
        today.add(Calendar.DATE, new AppSettings().getSchedulerOvertake());

        Date overtake = today.getTime();

        // Occurrence dates must be generated into SchedulesDates before the query below reads
        // them.
        ScheduleDates.generateScheduleDates(database, overtake);

        String overtakeDate = MoneyUtils.formatDate(overtake);
        String separator = FilterSettings.getSubitemsSeparator();
        // All four UNION ALL parts share columns: 0 kind (1 regular, 2 scheduled), 1 ID, 2 date, 3
        // color, 4 payee, 5 category (parent, separator ?3, child), 6 transfer account, 7 amount
        // in cents, 8 status, 9 any split ID, 10 repetition, 11 due when dated by today with a
        // notification set, 12 reminder when within the notification days. Parts two and four list
        // transfers into this account, using the transfer's amount and status and the source
        // account's name. dateFilter applies only to the regular parts; scheduled parts stop at
        // ?2. The ordering puts regular rows first, oldest first.
        Cursor cursor = database.rawQuery(
            "SELECT 1, TS.ID, TS.Date, CA.Color, TS.Payee," +
            " CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ?3 ||" +
            " CA.Name END," +
            " AT.Name, TS.Amount, TS.Status, (SELECT SP.ID FROM Splits SP" +
            " WHERE TS.ID = SP.IDTransaction LIMIT 1), null, null, null" +
            " FROM Transactions TS" +
            " LEFT JOIN Categories CA ON TS.IDCategory = CA.ID" +
            " LEFT JOIN Categories CP ON CA.IDCategory = CP.ID" +
            " LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND" +
            " TR.IDSplit IS NULL" +
            " LEFT JOIN Accounts AT ON TR.IDAccount = AT.ID" +
            " LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction" +
            " WHERE SC.ID IS NULL AND TS.IDAccount = ?1" + dateFilter +
            " UNION ALL" +
            " SELECT 1, TS.ID, TS.Date, null, TS.Payee, null,  AT.Name," +
            " TR.Amount, TR.Status, null, null, null, null" +
            " FROM Transfers TR, Transactions TS" +
            " LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction," +
            " Accounts AT" +
            " WHERE TR.IDTransaction = TS.ID AND TS.IDAccount = AT.ID AND" +
            " SC.ID IS NULL AND TR.IDAccount = ?1" + dateFilter +
            " UNION ALL" +
            " SELECT 2, TS.ID, SD.Date, CA.Color, TS.Payee," +
            " CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ?3 ||" +
            " CA.Name END," +
            " AT.Name, TS.Amount, TS.Status, (SELECT SP.ID FROM Splits SP" +
            " WHERE TS.ID = SP.IDTransaction LIMIT 1)," +
            " SD.Repetition, SD.Date <= ?4 AND SC.Notification IS NOT NULL," +
            " SD.Date <= Date(?4, SC.Notification || ' days')" +
            " FROM SchedulesDates SD, Transactions TS" +
            " LEFT JOIN Categories CA ON TS.IDCategory = CA.ID" +
            " LEFT JOIN Categories CP ON CA.IDCategory = CP.ID" +
            " LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND" +
            " TR.IDSplit IS NULL" +
            " LEFT JOIN Accounts AT ON TR.IDAccount = AT.ID" +
            " LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction" +
            " WHERE SD.IDTransaction = TS.ID AND SC.ID IS NOT NULL AND" +
            " TS.IDAccount = ?1 AND SD.Date <= ?2" +
            " UNION ALL" +
            " SELECT 2, TS.ID, SD.Date, null, TS.Payee, null,  AT.Name," +
            " TR.Amount, TR.Status, null, SD.Repetition," +
            " SD.Date <= ?4 AND SC.Notification IS NOT NULL," +
            " SD.Date <= Date(?4, SC.Notification || ' days')" +
            " FROM SchedulesDates SD, Transfers TR, Transactions TS" +
            " LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction," +
            " Accounts AT" +
            " WHERE SD.IDTransaction = TR.IDTransaction AND" +
            " TR.IDTransaction = TS.ID AND TS.IDAccount = AT.ID AND" +
            " SC.ID IS NOT NULL AND TR.IDAccount = ?1 AND SD.Date <= ?2" +
            " ORDER BY 1, 3, 2",
            new String[] {accountId, overtakeDate, separator, todayDate});
        
        try
        {
            // Change notifications stay off while the list is rebuilt and are sent once by
            // notifyDataSetChanged below.
            transactionAdapter.setNotifyOnChange(false);
            transactionAdapter.clear();

            long initialBalance;

            if (cursor.moveToFirst())
            {
                long balance;

                // The running balance starts from the stored balance before the first regular
                // row's date; if the first row is scheduled there are no regular rows, and it
                // starts from the balance on balanceDate.
                if (cursor.getInt(0) == 1)
                {
                    balance = Balances.balanceBefore(database, accountId,
                                                     cursor.getString(2));
                }
                else
                {
                    balance = Balances.balanceOnDate(database, accountId,
                                                     balanceDate);
                }

                // Stays true until the first scheduled row arrives, which marks where the
                // separator goes.
                boolean allTransactions = true;

                initialBalance = balance;

                do
                {
                    ReconcileStatus status
                        = Transaction.parseStatusCode(cursor.getString(8));

                    // Void entries don't change the balance, but they are still listed unless the
                    // unreconciled view hides them.
                    if (status != ReconcileStatus.VOID)
                    {
                        balance += cursor.getLong(7);
                    }

                    // The last-month view drops scheduled rows after counting their amounts, so it
                    // shows neither those rows nor a separator.
                    if (viewKind == ViewKind.LAST_MONTH &&
                        cursor.getInt(0) == 2)
                    {
                    	continue;
                    }

                    if (allTransactions)
                    {
                        if (cursor.getInt(0) == 2)
                        {
                            // Inserting at 0 puts the null separator above all regular rows; later
                            // scheduled rows go above it.
                            transactionAdapter.insert(null, 0);

                            allTransactions = false;
                        }
                        else if (todayDate.compareTo(cursor.getString(2)) >= 0)
                        {
                            // Tracks the running balance through each regular row dated today or
                            // earlier, comparing formatted dates as strings; for example a start
                            // of 1000, then +500 yesterday and -200 tomorrow, gives 1500 in the
                            // header while the rows show 1500 and 1300.
                            initialBalance = balance;
                        }
                    }

                    // The unreconciled view hides reconciled and void regular rows, yet reconciled
                    // amounts were already added to the running balance above.
                    if (viewKind == ViewKind.UNRECONCILED && cursor.getInt(0) == 1)
                    {
                        if (status == ReconcileStatus.RECONCILED ||
                            status == ReconcileStatus.VOID)
                        {
                            continue;
                        }
                    }

                    TransactionListItem item = new TransactionListItem(this, (byte) 0);

                    item.id = cursor.getLong(1);
                    item.date = cursor.getString(2);
                    // Regular rows carry NULL in the repetition and flag columns; only scheduled
                    // rows fill them.
                    item.repetition = cursor.getInt(10);
                    item.color = cursor.getInt(3);
                    item.payee = cursor.getString(4);
                    item.due = (cursor.getInt(11) == 1);
                    item.reminderDue = (cursor.getInt(12) == 1);
                    item.status = status;

                    // Columns 9, 6, 7 and 5 are the split, transfer account, amount and category.
                    item.category = categoryLabel(this, cursor, 9, 6, 7, 5);

                    item.amount = MoneyUtils.fromCents(cursor.getLong(7));
                    // Each row shows the running balance after its own amount.
                    item.balance = MoneyUtils.fromCents(balance);

                    // Inserting at 0 reverses the query order, so the latest scheduled row comes
                    // first and the oldest regular row last.
                    transactionAdapter.insert(item, 0);
                }
                while (cursor.moveToNext());
            }
            else
            {
                // With no rows at all, the header shows the balance on balanceDate.
                initialBalance = Balances.balanceOnDate(database, accountId,
                                                        balanceDate);
            }
            
            // The currency is set before the single refresh so the rows and the header both format
            // with the account's currency.
            transactionAdapter.setCurrency(selectedAccount.currency);
	        transactionAdapter.notifyDataSetChanged();

    		((TextView)findViewById(R.id.balanceText)).setText(
            	transactionAdapter.formatAmount(MoneyUtils.fromCents(
            		initialBalance)));

    		if (scrollPending)
    		{
    			scrollPending = false;

    			// Finds the null separator and places it 76 density-independent pixels below the
    			// top of the list; without a separator nothing scrolls, but the flag has already
    			// been cleared.
    			for (int i = 0; i < transactionAdapter.getCount(); i++)
    			{
    				if (transactionAdapter.getItem(i) == null)
    				{
    					getListView().setSelectionFromTop(i,
    					    (int)(76 * getResources().getDisplayMetrics().density));

    					break;
    				}
    			}
    		}
        }
        finally
        {
            cursor.close();
        }
	}

    /**
     * A split transaction shows one label; otherwise a transfer shows the other account with
     * income or expense by the sign of the amount, and anything else its category. The arguments
     * are the cursor's columns of the split, the transfer account, the amount and the category.
     */
    static String categoryLabel(Context context, Cursor cursor, int split, int transfer,
                                int amount, int category)
    {
        if (!cursor.isNull(split))
        {
            return context.getString(R.string.multipleCategories);
        }
        else if (!cursor.isNull(transfer))
        {
            // A zero amount counts as an expense; for example, a positive amount to an account
            // named Savings gives the income label followed by " Savings".
            return context.getString(cursor.getLong(amount) > 0
                                         ? R.string.incomeLabel
                                         : R.string.expenseLabel) +
                " " + cursor.getString(transfer);
        }
        return cursor.getString(category);
    }
}
