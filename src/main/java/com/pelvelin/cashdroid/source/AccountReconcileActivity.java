/*
 * onCreate reads the account, currency and cutoff date, installs a ReconcileListAdapter and calls
 * reloadTransactions. reloadTransactions rebuilds one ReconcileRow per query result, then calls
 * onReconcileChanged to recompute the balance and the Save button state. Toggles are kept in
 * reconcileChanges, keyed by transaction ID, so they survive a reload; ReconcileList.refresh
 * redraws the list after a toggle. The adapter must exist before reloadTransactions runs, which
 * onCreate ensures by creating it first.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * Reconciles one account up to a date. The account's unreconciled, non-void transactions and
 * incoming transfers up to that date are listed with a toggle each; Save marks the toggled rows
 * RECONCILED through ReconcileTask and returns RESULT_OK.
 */
public class AccountReconcileActivity extends TransactionsBaseActivity
{
    /**
     * Redraws the reconcile rows after a toggle.
     */
    final class ReconcileList
    {
        /**
         * Reads reconcileAdapter at call time, so it works only after onCreate has assigned the
         * adapter.
         */
        final void refresh()
        {
            reconcileAdapter.notifyDataSetChanged();
        }
    }

    private long accountId;
    private String accountName;
    private String accountCurrency;
    private Date date;

    /** Pending toggles: transaction ID to the row's new checked state. */
    final ReconcileChangeMap reconcileChanges = new ReconcileChangeMap(this);
    ReconcileListAdapter reconcileAdapter;
    final ReconcileList reconcileList = new ReconcileList();

    /**
     * Every row reports ListMode.NONE, whichever one was long-pressed.
     */
    @Override
    protected final ListMode getContextItemType(AdapterView.AdapterContextMenuInfo menuInfo)
    {
        return ListMode.NONE;
    }

    @Override
    protected final CharSequence getActionTitle()
    {
        return accountName;
    }

    @Override
    protected final CharSequence getActionSubtitle()
    {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * Save only starts ReconcileTask and does not finish the screen here. Other ids go to the base
     * class, and true means the click was handled.
     */
    @Override
    protected final boolean handleClick(int id)
    {
        if (id == R.id.save)
        {
            new ReconcileTask(this).execute();
        }
        else if (id == R.id.cancel)
        {
            finish();
        }
        else
        {
            return super.handleClick(id);
        }

        return true;
    }

    /**
     * Shows the reconciled balance up to the date plus the checked rows, and enables Save when a
     * row is checked.
     */
    final void onReconcileChanged()
    {
        // Starts from the reconciled total in cents and adds each checked row. For example, 10000
        // reconciled plus checked rows of 25.50 and -5.00 gives 10000 + 2550 - 500 = 12050, shown
        // as 120.50.
        long balance = Balances.reconciledBalance(DatabaseManager.getDatabase(),
            String.valueOf(accountId), MoneyUtils.formatDate(date));
        boolean anyChecked = false;

        for (int i = 0; i < reconcileAdapter.getCount(); i++)
        {
            ReconcileRow row = (ReconcileRow)reconcileAdapter.getItem(i);

            if (row.checked)
            {
                balance += MoneyUtils.toCents(row.amount);
                anyChecked = true;
            }
        }

        ((TextView)findViewById(R.id.balanceText)).setText(
            reconcileAdapter.formatAmount(MoneyUtils.fromCents(balance)));
        // Cleared rows start checked, so Save can be enabled as soon as the screen opens.
        findViewById(R.id.save).setEnabled(anyChecked);
    }

    @Override
    protected final void reloadTransactions()
    {
        // The first SELECT takes the account's own transactions. The second takes Transfers rows
        // whose target is this account, using the source account's name and the transfer's own
        // amount and status. Both skip transactions that have a Schedules row. IFNULL keeps rows
        // with no status, since NOT IN on NULL gives NULL and would drop them. ORDER BY positions
        // are 1-based, so rows sort by date and then transaction ID, newest first.
        SQLiteDatabase database = DatabaseManager.getDatabase();

        // Past transactions and incoming transfer legs of the account up to ?2 whose status is
        // neither RECONCILED (?4) nor VOID (?5); column 9 is the Transfers ID of a transfer leg.
        Cursor cursor = database.rawQuery(
            "SELECT TS.ID, TS.Date, CA.Color, TS.Payee," +
            " CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ?3 ||" +
            " CA.Name END," +
            " AT.Name, TS.Amount, TS.Status, (SELECT SP.ID FROM Splits SP" +
            " WHERE TS.ID = SP.IDTransaction LIMIT 1), 0" +
            " FROM Transactions TS" +
            " LEFT JOIN Categories CA ON TS.IDCategory = CA.ID" +
            " LEFT JOIN Categories CP ON CA.IDCategory = CP.ID" +
            " LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND" +
            " TR.IDSplit IS NULL" +
            " LEFT JOIN Accounts AT ON TR.IDAccount = AT.ID" +
            " LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction" +
            " WHERE SC.ID IS NULL AND TS.IDAccount = ?1 AND TS.Date <= ?2 AND" +
            " IFNULL(TS.Status, '') NOT IN (?4, ?5)" +
            " UNION ALL" +
            " SELECT TS.ID, TS.Date, null, TS.Payee, null, AT.Name," +
            " TR.Amount, TR.Status, null, TR.ID" +
            " FROM Transfers TR, Transactions TS" +
            " LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction," +
            " Accounts AT" +
            " WHERE TR.IDTransaction = TS.ID AND TS.IDAccount = AT.ID AND" +
            " SC.ID IS NULL AND TR.IDAccount = ?1 AND TS.Date <= ?2 AND" +
            " IFNULL(TR.Status, '') NOT IN (?4, ?5)" +
            " ORDER BY 2 DESC, 1 DESC",
            new String[] {String.valueOf(accountId), MoneyUtils.formatDate(date),
                          FilterSettings.getSubitemsSeparator(),
                          Transaction.statusCode(ReconcileStatus.RECONCILED),
                          Transaction.statusCode(ReconcileStatus.VOID)});

        try
        {
            // Change notification is off while clearing and adding, so the list redraws once at
            // the notifyDataSetChanged below instead of after every add.
            reconcileAdapter.setNotifyOnChange(false);
            reconcileAdapter.clear();

            while (cursor.moveToNext())
            {
                ReconcileRow row = new ReconcileRow(this);

                row.id = cursor.getLong(0);
                row.date = cursor.getString(1);
                row.color = cursor.getInt(2);
                row.payee = cursor.getString(3);
                row.status = Transaction.parseStatusCode(cursor.getString(7));
                // reconcileState starts equal to the stored status, while status keeps the value
                // read from the database.
                row.reconcileState = row.status;
                // For the account's own transactions this is the literal 0 from the first SELECT.
                row.rowId = cursor.getLong(9);

                // categoryLabel reads columns 8, 5, 6 and 4 of this cursor, so both SELECT
                // branches must keep those positions.
                row.category = TransactionsActivity.categoryLabel(this, cursor, 8, 5, 6, 4);

                // Amounts are stored as whole cents.
                row.amount = MoneyUtils.fromCents(cursor.getLong(6));

                // Cleared rows start checked; a pending toggle survives a reload.
                Boolean change = (Boolean)reconcileChanges.get(row.id);
                row.checked = (change != null) ? change : row.status == ReconcileStatus.CLEARED;

                reconcileAdapter.add(row);
            }

            reconcileAdapter.setCurrency(accountCurrency);
            reconcileAdapter.notifyDataSetChanged();
        }
        finally
        {
            cursor.close();
        }

        // Runs after the rows are in the adapter, because it sums the checked ones.
        onReconcileChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read before setContentView, whose onContentChanged shows the title and subtitle.
        accountId = getIntent().getLongExtra("AccountID", 0);
        accountName = getIntent().getStringExtra("AccountName");
        accountCurrency = getIntent().getStringExtra("AccountCurrency");
        // Must be a java.util.Date extra; it sets the cutoff for both the query and the reconciled
        // balance.
        date = (Date)getIntent().getSerializableExtra("Date");

        setContentView(R.layout.account_reconcile);

        setClickListener(R.id.save, this);
        setClickListener(R.id.cancel, this);

        reconcileAdapter = new ReconcileListAdapter(this, this);
        setListAdapter(reconcileAdapter);

        reloadTransactions();
    }
}
