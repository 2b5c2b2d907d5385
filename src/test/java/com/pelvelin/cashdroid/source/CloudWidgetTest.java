/*
 * Checks the cloud backup, restore, import and report export paths and the home-screen widget. The
 * cloud storage is redirected to a temporary folder through the cashdroid.cloud.dir system
 * property, which is set before each test and cleared after it. authorise goes from the accounts
 * screen through Settings to the cloud services screen and links the service there. Backups,
 * restores and imports finish on other threads, so awaitDialog polls while running the main
 * looper. runServices plays the widget update services that the app starts, as the system would.
 * Tests then assert on files in the folder, the database and the widget's views.
 */
package com.pelvelin.cashdroid.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvelin.cashdroid.ads.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class CloudWidgetTest extends AppTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Created fresh for each test by the TemporaryFolder rule, which also deletes it afterwards;
     * the tests read it back to see what the app wrote.
     */
    private File cloud;

    @Before
    public void cloudFolder() throws Exception {
        cloud = temp.newFolder("cloud");
        System.setProperty("cashdroid.cloud.dir", cloud.getPath());
    }

    @After
    public void noCloudFolder() {
        // Cleared so that later test classes talk to the default cloud location and not to a
        // deleted folder.
        System.clearProperty("cashdroid.cloud.dir");
    }

    /** Taps the preference row with the given key. */
    private static void tap(PreferenceActivity screen, String key) {
        // The looper is run first so the preference list has its adapter and rows. Rows are
        // matched by identity with the Preference object. A key with no row fails the test with
        // the key as the message.
        idle();
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == screen.findPreference(key)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(key);
    }

    /** Presses a button of the dialog shown last. */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The click may post work, such as starting a task or showing the next dialog, and idle
        // runs that work before the caller looks again.
        idle();
    }

    /** Waits for a task's thread to show a dialog other than the given one and its progress. */
    private static AlertDialog awaitDialog(Dialog shown) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about five seconds, while the latest dialog is still
        // the old one or a progress dialog. The latest dialog is returned even after a timeout, so
        // a slow task shows up as a wrong dialog or a ClassCastException rather than a hang.
        for (int round = 0; round < 500 && (ShadowDialog.getLatestDialog() == shown
                || ShadowDialog.getLatestDialog() instanceof ProgressDialog); round++) {
            Thread.sleep(10);
            idle();
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens Settings > Cloud services from the accounts screen and links Dropbox there. */
    private static ActivityController<?> authorise(FreeAccountsActivity accounts) {
        shadowOf(accounts).clickMenuItem(R.id.preferences);
        PreferenceMainActivity main = (PreferenceMainActivity) open(accounts);
        tap(main, "CloudServices");
        ActivityController<PreferenceCloudServicesActivity> cloud = Robolectric.buildActivity(
                PreferenceCloudServicesActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        tap(cloud.get(), "Authorize");
        // Dropbox's sign-in screen comes and goes.
        cloud.pause().resume();
        // The controller is returned still resumed. Callers pause it before going back to the
        // accounts screen.
        return cloud;
    }

    @Test
    public void backupToCloudEraseAndRestore() throws Exception {
        FreeAccountsActivity accounts = launch();
        ActivityController<?> cloudScreen = authorise(accounts);
        // Tapping CloudBackup sends backups to the cloud folder. The backup file check below
        // therefore looks there and not in the app folder.
        tap((PreferenceActivity) cloudScreen.get(), "CloudBackup");
        cloudScreen.pause();

        shadowOf(accounts).clickMenuItem(R.id.backup);
        press(DialogInterface.BUTTON_POSITIVE);
        finishTasks();
        String[] files = cloud.list();
        assertEquals(1, files.length);
        // Exactly one file is expected, named "Backup " plus the date in year-month-day form with
        // a .cdb extension.
        assertTrue(files[0], files[0].matches("Backup \\d{4}-\\d\\d-\\d\\d\\.cdb"));

        shadowOf(accounts).clickMenuItem(R.id.options);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.reset_accounts)).setChecked(true);
        // The first press accepts the options dialog with reset_accounts checked, and the second
        // accepts the confirmation that follows it; the account list must then be empty.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        finishTasks();
        assertEquals(0, accounts.getListView().getAdapter().getCount());

        // The dialog showing now is remembered, so awaitDialog waits for the backup list that the
        // restore task shows next.
        Dialog shown = ShadowDialog.getLatestDialog();
        shadowOf(accounts).clickMenuItem(R.id.restore);
        AlertDialog names = awaitDialog(shown);
        shadowOf(names).clickOnItem(0);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        finishTasks();
        // The three accounts present when the backup was taken come back.
        assertEquals(3, accounts.getListView().getAdapter().getCount());
    }

    /** Runs the services the app started, as Android would, until each stops itself. */
    private static void runServices() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The loop drains the queue of started services, including any started while an earlier
        // one ran. Each service is created and given one start command, then waited for up to
        // about five seconds until it stops itself.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            WidgetUpdateService service = Robolectric.buildService(WidgetUpdateService.class, next)
                    .create().startCommand(0, 1).get();
            for (int round = 0; round < 500 && !shadowOf(service).isStoppedBySelf(); round++) {
                Thread.sleep(10);
                idle();
            }
        }
    }

    @Test
    public void widgetShowsChosenAccountsAndNewBalance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(CashDroidWidgetProvider.class, R.layout.widget);
        // Adding the widget is expected to schedule a repeating alarm with a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(app.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().getIntervalMs());
        WidgetConfigurationActivity configure = (WidgetConfigurationActivity) launch(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // Rows 0 and 1 of the configuration list are ticked. Both show up in the widget text after
        // save, and the update service has to run before the widget is redrawn.
        configure.getListView().performItemClick(null, 0, 0);
        configure.getListView().performItemClick(null, 1, 0);
        configure.findViewById(R.id.saveButton).performClick();
        runServices();
        View widget = shadowOf(widgets).getViewFor(id);
        TextView info = widget.findViewById(R.id.ConfigureInfo);
        assertEquals("Bank account: $0.00\nCash: $0.00", info.getText().toString());

        widget.findViewById(R.id.AddTransaction).performClick();
        TransactionActivity add = (TransactionActivity) launch(shadowOf(app).getNextStartedActivity());
        idle();
        // The first entry of the dialog shown by the transaction screen is chosen. The balances
        // below show the 12.50 then booked on Bank account as an expense.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ((EditText) add.findViewById(R.id.amount_from)).setText("12.50");
        add.findViewById(R.id.saveButton).performClick();
        runServices();
        info = shadowOf(widgets).getViewFor(id).findViewById(R.id.ConfigureInfo);
        assertEquals("Bank account: -$12.50\nCash: $0.00", info.getText().toString());

        // The view kept from the first redraw is used. Its ItemFlag click must open the accounts
        // screen.
        widget.findViewById(R.id.ItemFlag).performClick();
        assertTrue(launch(shadowOf(app).getNextStartedActivity()) instanceof FreeAccountsActivity);
    }

    @Test
    public void qifPlacedInCloudFolderIsImported() throws Exception {
        Files.write(new File(cloud, "shop.qif").toPath(),
                "!Type:Cash\nD01/15/2024\nT-20.00\nPGrocer\n^\n".getBytes());
        FreeAccountsActivity accounts = launch();
        authorise(accounts).pause();
        Dialog shown = ShadowDialog.getLatestDialog();
        shadowOf(accounts).clickMenuItem(R.id.picker);
        AlertDialog files = awaitDialog(shown);
        assertEquals("shop.qif", files.getListView().getAdapter().getItem(0));
        shadowOf(files).clickOnItem(0);
        // The second dialog's item 1 is the target account. The query below expects Cash, and the
        // amount is stored in hundredths, so -20.00 becomes -2000.
        shadowOf(awaitDialog(files)).clickOnItem(1);
        finishTasks();
        Cursor row = DatabaseManager.getDatabase().rawQuery("SELECT AC.Name, T.Amount FROM"
                + " Transactions T JOIN Accounts AC ON AC.ID = T.IDAccount WHERE T.Payee = 'Grocer'", null);
        assertTrue(row.moveToFirst());
        assertEquals("Cash", row.getString(0));
        assertEquals(-2000, row.getLong(1));
        row.close();
    }

    @Test
    public void reportExportGoesToCloudFolder() throws Exception {
        FreeAccountsActivity accounts = launch();
        authorise(accounts).pause();
        shadowOf(accounts).clickMenuItem(R.id.reports);
        Activity reports = open(accounts);
        reports.findViewById(R.id.transactionsList).performClick();
        reports.findViewById(R.id.showReport).performClick();
        Activity list = open(reports);
        shadowOf(list).clickMenuItem(R.id.exportReport);
        Dialog export = ShadowDialog.getLatestDialog();
        ((EditText) export.findViewById(R.id.fileNameInput)).setText("list");
        // The click toggles the encryption box. The test only requires that a non-empty list.csv
        // ends up in the cloud folder.
        export.findViewById(R.id.encryptCheckBox).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        finishTasks();
        assertTrue(new File(cloud, "list.csv").length() > 0);
    }

    @Test
    public void deauthoriseRemovesCloudChoices() throws Exception {
        FreeAccountsActivity accounts = launch();
        ActivityController<?> cloudScreen = authorise(accounts);
        PreferenceActivity prefs = (PreferenceActivity) cloudScreen.get();
        tap(prefs, "Deauthorize");
        press(DialogInterface.BUTTON_POSITIVE);
        // After deauthorising, the backup-to-cloud choice is disabled. Both Restore and the import
        // picker then show their no-files message instead of a list.
        assertFalse(prefs.findPreference("CloudBackup").isEnabled());
        cloudScreen.pause();

        shadowOf(accounts).clickMenuItem(R.id.restore);
        assertEquals(accounts.getText(R.string.Backup_NoFiles),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        shadowOf(accounts).clickMenuItem(R.id.picker);
        assertEquals(accounts.getText(R.string.no_import_files),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
