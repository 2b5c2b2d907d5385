/*
 * Drives schedules end to end under Robolectric. Schedules are made through the transaction editor
 * or saved straight through the model, then entered, skipped and removed from the schedules screen
 * or an account register. Results are read back from the database by raw SQL. Helpers hand each
 * editor's result to the screen that opened it, find register rows by occurrence number, and store
 * three dated expenses for the reconcile and balance screens. Every date is taken relative to
 * CashUtils.getToday(), so the expectations hold on any day.
 */
package com.pelvelin.cashdroid.source;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvelin.cashdroid.ads.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SchedulesTest extends AppTest {



    /** Saves the editor and hands its result to the screen that opened it. */
    private static void save(Activity editor, Activity from) {
        editor.findViewById(R.id.saveButton).performClick();
        // Robolectric does not deliver an activity result by itself, so it is passed by hand. The
        // editor's own intent serves as the request, and no result data goes along.
        shadowOf(from).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
    }

    /** The editor of a new schedule opened from the schedules screen, payee and amount typed. */
    private static TransactionActivity newSchedule(SchedulesActivity schedules, int repetition) {
        shadowOf(schedules).clickMenuItem(R.id.newSchedule);
        TransactionActivity editor = (TransactionActivity) open(schedules);
        ((EditText) editor.findViewById(R.id.payeeText)).setText("Rent");
        ((EditText) editor.findViewById(R.id.amount_from)).setText("25");
        ((Spinner) editor.findViewById(R.id.repetitionSpinner)).setSelection(repetition);
        return editor;
    }

    /** The register of the first account, "Bank account". */
    private static TransactionsActivity openRegister(FreeAccountsActivity accounts) {
        ListView list = accounts.getListView();
        // The tap gives position 0 together with its adapter id, as a real tap would.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        return (TransactionsActivity) open(accounts);
    }

    /** The occurrences the register lists above its separator, newest first. */
    private static String occurrences(TransactionsActivity register) {
        StringBuilder shown = new StringBuilder();
        // The loop needs a null item to stop. Each item before it adds its repetition number, so
        // occurrences 4, 3, 2 and 1 read "4321".
        for (int i = 0; register.getListAdapter().getItem(i) != null; i++) {
            shown.append(((TransactionListItem) register.getListAdapter().getItem(i)).repetition);
        }
        return shown.toString();
    }

    /** The register row of the given schedule occurrence. */
    private static int occurrenceRow(TransactionsActivity register, int repetition) {
        // Null rows are passed over. The loop has no other exit, so the repetition asked for must
        // be listed.
        for (int i = 0; ; i++) {
            TransactionListItem item = (TransactionListItem) register.getListAdapter().getItem(i);
            if (item != null && item.repetition == repetition) {
                return i;
            }
        }
    }

    private static String date(Calendar day) {
        return MoneyUtils.formatDate(day.getTime());
    }

    /** The first column of each row, joined by spaces. */
    private static String query(String sql) {
        // Each value is read as a string, so numbers come back as text; a count of 2 reads "2".
        Cursor cursor = DatabaseManager.getDatabase().rawQuery(sql, null);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            rows.append(rows.length() > 0 ? " " : "").append(cursor.getString(0));
        }
        cursor.close();
        return rows.toString();
    }

    /**
     * The save is committed only if transaction.save returns without throwing. If it throws,
     * endTransaction in the finally block rolls it back.
     */
    private static void store(Transaction transaction) {
        SQLiteDatabase database = DatabaseManager.getDatabase();
        database.beginTransaction();
        try {
            transaction.save(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Expenses of 10, 20 and 40 in "Bank account", 10, 5 and 1 days ago. */
    private static void storeExpenses() {
        int[] daysAgo = {10, 5, 1};
        for (int i = 0; i < 3; i++) {
            Transaction expense = new Transaction();
            Calendar day = CashUtils.getToday();
            day.add(Calendar.DATE, -daysAgo[i]);
            expense.setDate(day.getTime());
            expense.setAccount(new Account().setName("Bank account"));
            // For i = 0, 1 and 2, -10 << i gives -10, -20 and -40. They are dated 10, 5 and 1 days
            // before today.
            expense.setAmount(new BigDecimal(-10 << i));
            store(expense);
        }
    }

    @Test
    public void monthlyScheduleEndingAfterThreeIsEnteredOnceAndSkippedOnce() {
        SchedulesActivity schedules = (SchedulesActivity) launch(
                new Intent("action.com.financial.cashdroid.schedules.SHOW"));
        // This is repetition position 3; the month steps later in the test show that it repeats
        // monthly. The end type at position 1 with a count of 3 is stored as "A3".
        TransactionActivity editor = newSchedule(schedules, 3);
        ((Spinner) editor.findViewById(R.id.endTypeSpinner)).setSelection(1);
        ((EditText) editor.findViewById(R.id.endCountText)).setText("3");
        save(editor, schedules);
        // A "Today" header, then the schedule.
        assertEquals("Rent", ((ScheduleListItem) schedules.getListAdapter().getItem(1)).payee);

        // Editing the schedule's row and saving the editor enters today's occurrence as an
        // ordinary transaction.
        schedules.onContextItemSelected(rowItem(R.id.editMenu, schedules.getListView(), 1));
        save(open(schedules), schedules);
        Calendar due = CashUtils.getToday();
        // The typed 25 is saved as an expense in cents, -2500. The subquery leaves out the
        // schedule's own transaction.
        assertEquals(date(due) + " -2500", query("SELECT Date || ' ' || Amount FROM Transactions"
                + " WHERE ID NOT IN (SELECT IDTransaction FROM Schedules)"));
        // After the confirmation, the skip passes over the next occurrence, a month on.
        schedules.onContextItemSelected(rowItem(R.id.skipMenu, schedules.getListView(), 1));
        confirm();

        // Occurrence 3, stepped a month at a time as the schedule moves.
        due.add(Calendar.MONTH, 1);
        due.add(Calendar.MONTH, 1);
        assertEquals(date(due), ((ScheduleListItem) schedules.getListAdapter().getItem(1)).date);
        // Entering one occurrence and skipping another each use up one of the three, so "A3" has
        // become "A1".
        assertEquals("A1", query("SELECT Ends FROM Schedules"));
        // There are two rows: the schedule's own transaction and the one entered today. The
        // skipped occurrence adds none.
        assertEquals("2", query("SELECT COUNT(*) FROM Transactions"));
    }

    @Test
    public void weeklyScheduleOnTwoDaysShowsInRegister() {
        FreeAccountsActivity accounts = launch();
        shadowOf(accounts).clickMenuItem(R.id.openNew);
        SchedulesActivity schedules = (SchedulesActivity) open(accounts);
        // Repetition position 2 gives the weekly rule, whose weekday dialog follows.
        TransactionActivity editor = newSchedule(schedules, 2);
        // Today's weekday is chosen already; the one three days on is added.
        Calendar later = CashUtils.getToday();
        later.add(Calendar.DATE, 3);
        // DateFormatSymbols.getWeekdays is indexed by Calendar's DAY_OF_WEEK, which gives the name
        // to look for among the dialog's entries.
        String laterName = new DateFormatSymbols().getWeekdays()[later.get(Calendar.DAY_OF_WEEK)];
        editor.findViewById(R.id.daysOfWeekSpinner).performClick();
        ListView days = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // Only the entry with that name is tapped, which adds it beside the preselected weekday;
        // confirm then closes the dialog.
        for (int i = 0; i < days.getCount(); i++) {
            if (laterName.equals(days.getItemAtPosition(i))) {
                days.performItemClick(null, i, i);
            }
        }
        confirm();
        save(editor, schedules);

        TransactionsActivity register = openRegister(accounts);
        // Up to 14 days ahead (SchedulerOvertake): each of the two weekdays twice from today on.
        List<String> expected = new ArrayList<String>();
        Calendar day = CashUtils.getToday();
        // Days 0, 3, 7 and 10 from today match. Inserting each one at the front orders them newest
        // first, as the register lists them.
        for (int i = 0; i < 14; i++, day.add(Calendar.DATE, 1)) {
            if (i % 7 == 0 || i % 7 == 3) {
                expected.add(0, date(day));
            }
        }
        List<String> shown = new ArrayList<String>();
        for (int i = 0; register.getListAdapter().getItem(i) != null; i++) {
            String date = ((TransactionListItem) register.getListAdapter().getItem(i)).date;
            // Only rows dated today or later are kept, found by comparing the date texts.
            if (date.compareTo(date(CashUtils.getToday())) >= 0) {
                shown.add(date);
            }
        }
        assertEquals(expected, shown);
    }

    /** A weekly schedule on two days, saved through the model; its later occurrences in the register. */
    @Test
    public void laterOccurrencesEnteredSkippedAndRemovedInRegister() {
        FreeAccountsActivity accounts = launch();
        Calendar day = CashUtils.getToday();
        Transaction gym = new Transaction();
        gym.setAccount(new Account().setName("Bank account"));
        gym.setAmount(new BigDecimal(-10));
        // createSchedule attaches a schedule to the unsaved transaction. Its rule is set before
        // store, so both are saved in one database transaction.
        RecurrenceRule weekly = gym.createSchedule().getRecurrence();
        weekly.setFrequency(Frequency.WEEKLY);
        int weekday = day.get(Calendar.DAY_OF_WEEK);
        // Calendar weekdays run from 1 to 7, and (weekday + 2) % 7 + 1 is three days on with wrap.
        // Friday, 6, gives 2, Monday; Sunday, 1, gives 4, Wednesday.
        weekly.setWeekdays(new Integer[] {weekday, (weekday + 2) % 7 + 1});
        store(gym);
        TransactionsActivity register = openRegister(accounts);

        // Occurrence 2 falls three days on, on the second weekday.
        assertEquals("4321", occurrences(register));
        // Editing occurrence 2 and saving it enters the occurrence as its own transaction, dated
        // three days on.
        register.onContextItemSelected(rowItem(R.id.editMenu, register.getListView(), occurrenceRow(register, 2)));
        save(open(register), register);
        day.add(Calendar.DATE, 3);
        // ID > 1 leaves out the transaction stored first, the schedule's own.
        assertEquals(date(day), query("SELECT Date FROM Transactions WHERE ID > 1"));
        register.onContextItemSelected(rowItem(R.id.skipMenu, register.getListView(), occurrenceRow(register, 3)));
        confirm();
        // Entering occurrence 2 records it in Skipped alongside occurrence 3, so neither of them
        // is listed as due again.
        assertEquals("2,3", query("SELECT Skipped FROM Schedules"));
        assertEquals("41", occurrences(register));

        // Removing occurrence 1 deletes the schedule's own transaction. Only the entered one, ID
        // 2, is left, and it is the register's single row.
        register.onContextItemSelected(rowItem(R.id.removeMenu, register.getListView(), occurrenceRow(register, 1)));
        confirm();
        assertEquals("2", query("SELECT ID FROM Transactions"));
        assertEquals(1, register.getListAdapter().getCount());
    }

    @Test
    public void reconcileTwoOfThreeTransactions() {
        FreeAccountsActivity accounts = launch();
        storeExpenses();
        TransactionsActivity register = openRegister(accounts);
        shadowOf(register).clickMenuItem(R.id.dateFilter);
        confirm();
        // Choosing the date filter and confirming its dialog opens the reconcile screen with all
        // three expenses.
        AccountReconcileActivity reconcile = (AccountReconcileActivity) open(register);
        ListView rows = reconcile.getListView();
        assertEquals(3, rows.getCount());

        // Newest first: the expenses of 1 and 5 days ago.
        for (int i = 0; i < 2; i++) {
            // Rows 0 and 1 are the -40 and -20 expenses, and toggling them sums to -$60.00.
            rows.getAdapter().getView(i, null, rows).findViewById(R.id.toggleButton).performClick();
        }
        assertEquals("-$60.00", ((TextView) reconcile.findViewById(R.id.balanceText)).getText());
        reconcile.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(reconcile).getResultCode());
        // Only the toggled expenses gain the R status. The -1000 expense from ten days ago keeps
        // its status.
        assertEquals("-1000 -2000R -4000R", query("SELECT Amount || Status FROM Transactions"));
    }

    @Test
    public void balanceOnPastDateAndToday() {
        FreeAccountsActivity accounts = launch();
        storeExpenses();
        TransactionsActivity register = openRegister(accounts);
        shadowOf(register).clickMenuItem(R.id.accountBalance);
        AccountBalanceActivity balance = (AccountBalanceActivity) open(register);
        TextView shown = (TextView) balance.findViewById(R.id.balanceText);
        // Today's balance is -10 - 20 - 40 = -$70.00.
        assertEquals("-$70.00", shown.getText());

        balance.findViewById(R.id.dateSpinner).performClick();
        Calendar past = CashUtils.getToday();
        // Five days back, the balance takes in the expenses of 10 and 5 days ago: -10 - 20 =
        // -$30.00. The chosen day itself counts.
        past.add(Calendar.DATE, -5);
        ((DatePickerDialog) ShadowAlertDialog.getLatestDialog()).updateDate(
                past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
        confirm();
        assertEquals("-$30.00", shown.getText());
    }
}
