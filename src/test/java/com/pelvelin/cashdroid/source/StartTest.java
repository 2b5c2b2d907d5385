/*
 * Covers the app's start under Robolectric: the PIN lock, the accounts list with its groups,
 * totals and closed accounts, and the rules for editing and deleting accounts. It also covers the
 * main menu, the import notification and the changelog after an upgrade. Rows are read by building
 * each adapter view and joining its name with its amount. Each child screen's result is handed
 * back by hand, since Robolectric does not deliver it. Database rows are often inserted by SQL
 * after a first launch, and a second launch then shows them.
 */
package com.pelvelin.cashdroid.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelin.cashdroid.ads.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class StartTest extends AppTest {

    /** The list as shown: "name=amount" per row, headers and accounts alike, then the total. */
    private static String shown(AccountsActivity accounts) {
        ListView list = accounts.getListView();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row without a Total view falls back to AccountTotal for its amount.
            TextView amount = row.findViewById(R.id.Total);
            text.append(((TextView) row.findViewById(R.id.Name)).getText()).append('=')
                    .append((amount != null ? amount : (TextView) row.findViewById(R.id.AccountTotal))
                            .getText()).append(' ');
        }
        // The screen's overall total follows after "| ".
        return text.append("| ").append(((TextView) accounts.findViewById(R.id.total)).getText())
                .toString();
    }

    /** Chooses an item of the list's context menu on the row of the named account. */
    private static void contextItem(AccountsActivity accounts, int itemId, String name) {
        ListView list = accounts.getListView();
        // The row is found by the text it shows, so the account must be listed.
        int position = shadowOf(list).findIndexOfItemContainingText(name);
        accounts.onContextItemSelected(rowItem(itemId, list, position));
    }

    /** Hands the finished child's result back to the activity that started it. */
    private static void returnTo(Activity from, Activity child) {
        // The result data goes back along with the code, so any extras the editor returns reach
        // the list.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static void saveAccount(AccountsActivity accounts, String name, boolean closed) {
        AccountActivity editor = (AccountActivity) open(accounts);
        ((EditText) editor.findViewById(R.id.name)).setText(name);
        ((CheckBox) editor.findViewById(R.id.account_closed)).setChecked(closed);
        // The save must finish the editor before its result is passed back.
        editor.findViewById(R.id.save).performClick();
        assertTrue(editor.isFinishing());
        returnTo(accounts, editor);
    }

    @Test
    @Config(instrumentedPackages = "com.pelvelin.cashdroid.source.LockActivity")
    public void pinIsAskedRefusedWhenWrongAndAskedAgainAfterTheTimeout() {
        // The PIN is stored in the "CashDroid" preferences under "LockPin". commit writes it
        // before the launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("CashDroid", Context.MODE_PRIVATE)
                .edit().putString("LockPin", "1593").commit();
        StartActivity lock = (StartActivity) launch(new Intent(Intent.ACTION_MAIN));
        // A wrong PIN leaves the lock screen open; the right one opens the accounts list.
        lock.onKeyPinEntered("1595");
        assertFalse(lock.isFinishing());
        lock.onKeyPinEntered("1593");
        AccountsActivity accounts = (AccountsActivity) open(lock);

        // Pausing and resuming straight away doesn't bring the lock back, so no activity is
        // started.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(accounts);
        instrumentation.callActivityOnResume(accounts);
        assertNull(shadowOf(accounts).getNextStartedActivity());

        instrumentation.callActivityOnPause(accounts);
        // After 301 seconds away, the resume starts the lock screen again, so the timeout is
        // shorter than that.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(301));
        instrumentation.callActivityOnResume(accounts);
        StartActivity relock = (StartActivity) open(accounts);
        // Three wrong entries send the task to the back instead of finishing the lock.
        for (int i = 0; i < 3; i++) {
            relock.onKeyPinEntered("15");
        }
        assertFalse(relock.isFinishing());
        assertTrue(shadowOf(relock).isTaskMovedToBack());
        relock.onKeyPinEntered("1593");
        // The right PIN now finishes the lock and starts nothing new.
        assertTrue(relock.isFinishing());
        assertNull(shadowOf(relock).getNextStartedActivity());
    }

    @Test
    public void withoutPinAccountsShowGroupsBalancesTotalAndInfo() {
        launch();
        // Amounts are stored in cents. Accounts 1, 2 and 3 are Bank account, Cash and Credit card,
        // as the list below shows.
        SQLiteDatabase db = DatabaseManager.getDatabase();
        db.execSQL("INSERT INTO Groups (Name) VALUES ('Wallets')");
        db.execSQL("INSERT INTO GroupAccounts (IDGroup, IDAccount) VALUES (1, 2)");
        db.execSQL("INSERT INTO Transactions (Date, IDAccount, Amount) VALUES ('2020-01-02', 1, 100000)");
        db.execSQL("INSERT INTO Transactions (Date, IDAccount, Amount) VALUES ('2020-01-02', 2, 2550)");
        db.execSQL("INSERT INTO Transactions (Date, IDAccount, Amount) VALUES ('2020-01-02', 3, -550)");

        // The second launch reads the rows inserted after the first.
        FreeAccountsActivity accounts = launch();
        // Wallets heads Cash at $25.50. An unnamed header sums the ungrouped accounts: 1,000.00 -
        // 5.50 = 994.50. The total is 1,000.00 + 25.50 - 5.50 = 1,020.00.
        assertEquals("Wallets=$25.50 Cash=$25.50 =$994.50 Bank account=$1,000.00 "
                + "Credit card=-$5.50 | $1,020.00", shown(accounts));
        shadowOf(accounts).clickMenuItem(R.id.info);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // The info dialog shows the same total.
        assertEquals("Suma: $1,020.00", shadowOf(info).getMessage().toString());
    }

    @Test
    public void accountIsAddedEditedClosedAndDeleted() {
        FreeAccountsActivity accounts = launch();
        shadowOf(accounts).clickMenuItem(R.id.newAccount);
        // A new, open account joins the list at $0.00.
        saveAccount(accounts, "Savings", false);
        assertEquals("Bank account=$0.00 Cash=$0.00 Credit card=$0.00 Savings=$0.00 | $0.00",
                shown(accounts));

        contextItem(accounts, R.id.editAccount, "Savings");
        // Once renamed to Holiday and closed, the account drops out of the list.
        saveAccount(accounts, "Holiday", true);
        assertEquals("Bank account=$0.00 Cash=$0.00 Credit card=$0.00 | $0.00", shown(accounts));

        contextItem(accounts, R.id.deleteAccount, "Cash");
        confirm();
        assertEquals("Bank account=$0.00 Credit card=$0.00 | $0.00", shown(accounts));
        // Three rows remain: Bank account, Credit card and the closed Holiday.
        assertEquals(3L, DatabaseUtils.queryNumEntries(DatabaseManager.getDatabase(), "Accounts"));
    }

    @Test
    public void editorAndDeleteRefuseWhatTheRulesForbid() {
        FreeAccountsActivity accounts = launch();
        shadowOf(accounts).clickMenuItem(R.id.newAccount);
        AccountActivity editor = (AccountActivity) open(accounts);
        // An empty name is refused with a toast. A name already in use, "Cash", is refused too,
        // and the editor stays open.
        editor.findViewById(R.id.save).performClick();
        assertEquals(editor.getString(R.string.nameRequired), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.name)).setText("Cash");
        editor.findViewById(R.id.save).performClick();
        assertEquals(editor.getString(R.string.nameExists), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // A transaction in Cash (ID 2) makes its deletion fail after the confirmation, and all
        // three accounts stay.
        DatabaseManager.getDatabase().execSQL(
                "INSERT INTO Transactions (Date, IDAccount, Amount) VALUES ('2020-01-02', 2, 100)");
        contextItem(accounts, R.id.deleteAccount, "Cash");
        confirm();
        assertEquals(accounts.getString(R.string.AccountDeleteFailed),
                ShadowToast.getTextOfLatestToast());
        assertEquals(3L, DatabaseUtils.queryNumEntries(DatabaseManager.getDatabase(), "Accounts"));
    }

    @Test
    public void editorShowsUpAndUpGoesBack() {
        FreeAccountsActivity accounts = launch();
        shadowOf(accounts).clickMenuItem(R.id.newAccount);
        AccountActivity editor = (AccountActivity) open(accounts);
        // The editor's action bar shows the home-as-up arrow, and choosing home finishes the
        // editor.
        assertTrue((editor.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(editor).clickMenuItem(android.R.id.home);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void closedAccountsAreShownAndHidden() {
        launch();
        // Closing Cash (ID 2) before the second launch hides it from the list.
        DatabaseManager.getDatabase().execSQL("UPDATE Accounts SET Closed = 'Y' WHERE ID = 2");
        FreeAccountsActivity accounts = launch();
        assertEquals("Bank account=$0.00 Credit card=$0.00 | $0.00", shown(accounts));
        // The showClosed item toggles. The first choice lists closed accounts and the second hides
        // them again; here it is chosen on Bank account's row.
        contextItem(accounts, R.id.showClosed, "Bank account");
        assertEquals("Bank account=$0.00 Cash=$0.00 Credit card=$0.00 | $0.00", shown(accounts));
        contextItem(accounts, R.id.showClosed, "Bank account");
        assertEquals("Bank account=$0.00 Credit card=$0.00 | $0.00", shown(accounts));
    }

    @Test
    public void listClickOpensTheAccountsRegister() {
        FreeAccountsActivity accounts = launch();
        ListView list = accounts.getListView();
        // Row 1 is Cash. The register receives its ID, 2, as the "ID" extra and shows the account
        // name as its subtitle.
        shadowOf(list).performItemClick(1);
        TransactionsActivity register = (TransactionsActivity) open(accounts);
        assertEquals(2, register.getIntent().getLongExtra("ID", 0));
        assertEquals("Cash", register.getActionSubtitle());
    }

    @Test
    public void tappedNotificationShowsTheLatestTaskMessage() throws Exception {
        File folder = CashUtils.getAppFolder();
        // One file is a CSV with only a header line; the other is a QIF whose date "tomorrow"
        // can't be read. finishTasks lets each import run to its end before the next one starts.
        Files.writeString(new File(folder, "in.csv").toPath(), "Date,Payee,Amount\n");
        Files.writeString(new File(folder, "bad.qif").toPath(), "!Type:Cash\nDtomorrow\n^\n");
        new FreeImportTask("in.csv").start();
        finishTasks();
        new FreeImportTask("bad.qif").start();
        finishTasks();

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 is tapped after both imports. Its content intent starts the accounts
        // screen, which is built here from the started intent.
        shadowOf(manager).getNotification(1).contentIntent.send();
        Robolectric.buildActivity(FreeAccountsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        assertEquals("Line 2: unknown date format \"tomorrow\"",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Records the search the framework is asked to start; its dialog then sends ACTION_SEARCH. */
    @Implements(SearchManager.class)
    public static class SearchRequests extends ShadowSearchManager {
        /**
         * from is static. Only startSearch sets it, and it keeps its value between calls.
         */
        static ComponentName from;

        @Implementation
        protected void startSearch(String query, boolean select, ComponentName launchActivity,
                Bundle appSearchData, boolean globalSearch) {
            // Only the activity to launch is kept; the query and search data are dropped.
            from = launchActivity;
        }
    }

    @Test
    @Config(shadows = SearchRequests.class)
    public void menuOpensSchedulesBudgetsReportsSearchAndSettings() {
        FreeAccountsActivity accounts = launch();
        shadowOf(accounts).clickMenuItem(R.id.openNew);
        // Each menu item starts its own screen, and the test checks that screen's class.
        assertEquals(SchedulesActivity.class, open(accounts).getClass());
        shadowOf(accounts).clickMenuItem(R.id.openAdd);
        assertEquals(BudgetsActivity.class, open(accounts).getClass());
        shadowOf(accounts).clickMenuItem(R.id.reports);
        assertEquals(ReportsActivity.class, open(accounts).getClass());
        shadowOf(accounts).clickMenuItem(R.id.search);
        // The search item asks the framework to search with the accounts screen as the target.
        assertEquals(accounts.getComponentName(), SearchRequests.from);
        shadowOf(accounts).clickMenuItem(R.id.preferences);
        Activity preferences = open(accounts);
        assertEquals(PreferenceMainActivity.class, preferences.getClass());
        // A RESULT_OK from the preferences finishes the accounts screen and starts a fresh
        // FreeAccountsActivity.
        shadowOf(accounts).receiveResult(preferences.getIntent(), Activity.RESULT_OK, null);
        assertTrue(accounts.isFinishing());
        assertEquals(FreeAccountsActivity.class, open(accounts).getClass());
    }

    @Test
    public void whatsNewIsShownAfterAnUpgrade() {
        launch();
        // A first launch at the current version shows no changelog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Raising the package's versionCode to 38 makes the next launch show a ChangelogDialog.
        // Confirming it stores 38 as the program version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .versionCode = 38;
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof ChangelogDialog && dialog.isShowing());
        confirm(dialog);
        assertEquals(38, new AppSettings().getProgramVersionCode());
    }
}
