/*
 * Tests backup, restore and automatic backup, QIF and CSV import, QIF export, erasing data and the
 * preference screens, all through the accounts screen. DATA puts rows into every table that a
 * backup writes. A backup, wipe and restore can then be checked by taking a second backup and
 * comparing it with the first. QIF is joined with the platform line separator and ends with one,
 * because the export must reproduce the imported text exactly. The helpers build on AppTest:
 * pickFirstFile takes entry 0 of the file list a menu item shows, importFile writes a file to the
 * app folder and imports it, and backup reads back the compressed XML.
 */
package com.pelvelin.cashdroid.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.ListPreference;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.pelvelin.cashdroid.ads.R;
import com.pelvelin.cashdroid.controls.DateSpinner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Backup, restore, auto backup, QIF/CSV import, QIF export, erase and the preference screens. */
public class DataTest extends AppTest {

    /** Accounts 1-3 are the seeded ones; categories are the seeded ones too. */
    private static final String[] DATA = {
        "INSERT INTO Projects VALUES (1, NULL, 'Trip')",
        "INSERT INTO Exchanges VALUES (1, '2024-01-01', 'EUR', 'USD', 1.1)",
        "INSERT INTO Groups VALUES (1, 1, 'Daily')",
        "INSERT INTO GroupAccounts VALUES (1, 1, 2)",
        "INSERT INTO Transactions VALUES (1, '2024-01-05', 1, (SELECT ID FROM Categories WHERE Name = 'Fuel'), 1, 'Shell', -3000, 'full', 'C')",
        "INSERT INTO Transactions VALUES (2, '2024-01-06', 1, NULL, NULL, 'Market', -5000, '', '')",
        "INSERT INTO Splits VALUES (1, 2, (SELECT ID FROM Categories WHERE Name = 'Groceries'), NULL, -2000, 'food')",
        "INSERT INTO Splits VALUES (2, 2, NULL, NULL, -3000, '')",
        "INSERT INTO Transfers VALUES (1, 2, 2, 2, 3000, '')",
        "INSERT INTO Transactions VALUES (3, '2024-01-07', 1, NULL, NULL, 'Card', -10000, '', '')",
        "INSERT INTO Transfers VALUES (2, 3, NULL, 3, 9000, 'C')",
        "INSERT INTO Transactions VALUES (4, '2024-02-01', 1, (SELECT ID FROM Categories WHERE Name = 'Rent'), NULL, 'Landlord', -50000, '', '')",
        "INSERT INTO Schedules VALUES (1, 4, 'M1', NULL, 'A12', 3)",
        "INSERT INTO Budgets VALUES (1, 'Food', 'USD', 40000, '2024-01-01', 'M1', NULL, 'monthly')",
        "INSERT INTO BudgetElements VALUES (1, 1, (SELECT ID FROM Categories WHERE Name = 'Food'), 'C', 'Y')",
        "INSERT INTO BudgetElements VALUES (2, 1, 1, 'A', NULL)",
        "INSERT INTO Reports VALUES (1, 'Trips', 'PieByProjects', 'Y0', 'Expenses', 'USD')",
        "INSERT INTO ReportIDElements VALUES (1, 1, 1, 'P', NULL)",
        "INSERT INTO ReportTextElements VALUES (1, 1, 'Shell', 'E')",
    };

    /** Exactly what the export writes for the seeded accounts, so import then export gives it back. */
    private static final String QIF = String.join(System.lineSeparator(),
        "!Account", "NBank account", "TBank", "^", "NCash", "TCash", "^", "NCredit card", "TCCard", "^",
        "!Account", "NBank account", "TBank", "^", "!Type:Bank",
        "D01/05'24", "PShell", "MFull tank", "U-30.00", "T-30.00", "LCar:Fuel/Trip", "C*", "^",
        "D01/06'24", "PMarket", "U-50.00", "T-50.00",
        "SFood:Groceries", "Efood", "$-20.00", "S[Cash]", "$-30.00", "^",
        "D01/07'24", "PATM", "U-100.00", "T-100.00", "L[Cash]", "^",
        "!Account", "NCash", "TCash", "^", "!Type:Cash",
        "D01/06'24", "PMarket", "U30.00", "T30.00", "L[Bank account]", "^",
        "D01/07'24", "PATM", "U100.00", "T100.00", "L[Bank account]", "^", "");

    /** The export dialog's spinners report their selection as on a device (after layout). */
    @BeforeClass
    public static void realSpinnerSelection() {
        // This is set once for the class and cleared after it, so other test classes keep the
        // shadow spinner behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void shadowSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static long count(String table) {
        return DatabaseUtils.queryNumEntries(DatabaseManager.getDatabase(), table);
    }

    /** Picks the first entry of the file list that a menu item shows. */
    private static void pickFirstFile(FreeAccountsActivity accounts, int menuItem) {
        shadowOf(accounts).clickMenuItem(menuItem);
        // Only entry 0 is clicked, so each test leaves just one matching file in the folder, or
        // the one it wants first.
        shadowOf(latestDialog().getListView()).performItemClick(0);
        idle();
    }

    private static void importFile(FreeAccountsActivity accounts, String name, String text)
            throws Exception {
        // The text is written in UTF-8 into the app folder, where the import picker lists files. A
        // file of the same name is overwritten.
        Files.writeString(new File(CashUtils.getAppFolder(), name).toPath(), text);
        pickFirstFile(accounts, R.id.picker);
        finishTasks();
    }

    private static String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Backs up from the menu and returns the backup's XML without its time stamp. */
    private static String backup(FreeAccountsActivity accounts) throws Exception {
        shadowOf(accounts).clickMenuItem(R.id.backup);
        confirm();
        finishTasks();
        // The file name comes from today's date. The backup taken here is expected to use the same
        // name, and a second backup on the same day replaces the first.
        String name = new SimpleDateFormat("'Backup 'yyyy-MM-dd'.cdb'").format(new java.util.Date());
        try (GZIPInputStream in = new GZIPInputStream(
                new FileInputStream(new File(CashUtils.getAppFolder(), name)))) {
            // The backup is gzip-compressed XML. Only the first date attribute is removed, so two
            // backups taken at different moments can be compared as strings.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceFirst(" date=\"[^\"]*\"", "");
        }
    }

    /** Back, and the stop that follows it. */
    private static void close(FreeAccountsActivity accounts) {
        accounts.onBackPressed();
        // The back press alone does not carry the activity to stopped here. The stop is called by
        // hand, and the auto backup checks are made only after both.
        new Instrumentation().callActivityOnStop(accounts);
    }

    @Test
    public void backupRestoredIntoEmptiedAppGivesEverythingBack() throws Exception {
        FreeAccountsActivity accounts = launch();
        SQLiteDatabase db = DatabaseManager.getDatabase();
        for (String sql : DATA) {
            db.execSQL(sql);
        }
        SettingsEditor options = new SettingsEditor();
        options.setSchedulerOvertake("7");
        options.setQifImportUsDates(false);
        options.setViewKind(1, ViewKind.ALL);
        options.commit();
        String saved = backup(accounts);
        // The split that moves money to Cash must be written as a transfer inside the split, not
        // as a category.
        assertTrue(saved.contains("<Split Amount=\"-30.00\"><Transfer Account=\"Cash\" />"));

        db.beginTransaction();
        // Everything is wiped under one database transaction. Without setTransactionSuccessful,
        // endTransaction would roll the wipe back.
        DatabaseManager.clearAll(db);
        db.setTransactionSuccessful();
        db.endTransaction();
        // The preferences are cleared too. The values of 7 and false checked below can then only
        // come from the restored file.
        new SettingsEditor().editor.clear().commit();
        pickFirstFile(accounts, R.id.restore);
        confirm();
        finishTasks();

        assertEquals(2, count("Splits"));
        assertEquals(1, count("Schedules"));
        assertEquals(7, new AppSettings().getSchedulerOvertake());
        assertFalse(new AppSettings().isQifImportUsDates());
        // A second backup equal to the first, apart from its date, shows that every seeded row and
        // setting came back.
        assertEquals(saved, backup(accounts));
    }

    @Test
    public void autoBackupRunsOnClosingOnlyOnceTheFrequencyHasPassed() throws Exception {
        Calendar day = CashUtils.getToday();
        SettingsEditor settings = new SettingsEditor();
        settings.editor.putString("AutoBackupFrequency", "7");
        settings.setAutoBackupChanges(day.getTime());
        // The calendar is moved in place. The last backup is six days old against a frequency of
        // seven, so closing must not start a service. The further -1 below makes it seven days,
        // which is due.
        day.add(Calendar.DATE, -6);
        settings.setAutoBackupDate(day.getTime());
        settings.commit();
        FreeAccountsActivity accounts = launch();
        close(accounts);
        assertNull(shadowOf(accounts).getNextStartedService());

        day.add(Calendar.DATE, -1);
        // A new editor changes only the backup date. The frequency and the change date from the
        // first commit stay.
        settings = new SettingsEditor();
        settings.setAutoBackupDate(day.getTime());
        settings.commit();
        accounts = launch();
        close(accounts);
        Intent service = shadowOf(accounts).getNextStartedService();
        Robolectric.buildService(AutoBackupService.class, service).create().startCommand(0, 1);
        finishTasks();

        String name = new SimpleDateFormat("'AutoBackup 'yyyy-MM-dd'.cdb'").format(new java.util.Date());
        // The automatic backup is looked for under getFolderPath, with an "AutoBackup" prefix and
        // today's date. Once it is written, nothing is due any more.
        assertTrue(new File(CashUtils.getFolderPath(), name).isFile());
        assertFalse(FilterSettings.isAutoBackupDue());
    }

    @Test
    public void qifImportedThenExportedGivesTheSameFile() throws Exception {
        FreeAccountsActivity accounts = launch();
        // The first block of QIF lists all three accounts. Only Bank account and Cash have
        // entries, so Credit card gets no block of its own.
        importFile(accounts, "in.qif", QIF);
        // The Cash side of the two transfers matches what the Bank side already made.
        assertEquals("Import finished: 3 added, 2 updated.", ShadowToast.getTextOfLatestToast());

        shadowOf(accounts).clickMenuItem(R.id.summary);
        idle();
        ExportDialog export = (ExportDialog) latestDialog();
        ((TextView) export.findViewById(R.id.file_name)).setText("out");
        ((DateSpinner) export.findViewById(R.id.start_date)).setDate(MoneyUtils.parseDate("2024-01-01"));
        ((DateSpinner) export.findViewById(R.id.end_date)).setDate(MoneyUtils.parseDate("2024-12-31"));
        confirm(export);
        finishTasks();
        assertEquals(QIF, Files.readString(new File(CashUtils.getAppFolder(), "out.qif").toPath()));
    }

    @Test
    public void qifLineWithBadDateIsRefusedWithItsNumber() throws Exception {
        FreeAccountsActivity accounts = launch();
        importFile(accounts, "bad.qif",
                "!Account\nNCash\nTCash\n^\n!Type:Cash\nD01/05'24\nT-1.00\n^\nDtomorrow\nT-2.00\n^\n");
        assertEquals("Line 9: invalid date \"tomorrow\"", lastMessage());
        // The valid first entry is not kept either, so one bad line rejects the whole file.
        assertEquals(0, count("Transactions"));
    }

    @Test
    public void qifBlankLinesArePassedOver() throws Exception {
        FreeAccountsActivity accounts = launch();
        importFile(accounts, "blank.qif",
                "!Account\nNCash\nTCash\n^\n!Type:Cash\nD01/05'24\nT-1.00\n^\n\nD01/06'24\nT-2.00\n^\n\n");
        // The empty line between the entries and the one at the end are skipped, and both entries
        // are added.
        assertEquals("Import finished: 2 added, 0 updated.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void csvImportShowsTheProMessage() throws Exception {
        FreeAccountsActivity accounts = launch();
        importFile(accounts, "in.csv", "Date,Payee,Amount\n2024-01-05,Shop,-1.00\n");
        // A CSV file is refused with a message, and no transactions are written.
        assertEquals("This function is available in the PRO version only.", lastMessage());
        assertEquals(0, count("Transactions"));
    }

    @Test
    public void erasingOnlyTransactionsKeepsAccounts() throws Exception {
        FreeAccountsActivity accounts = launch();
        SQLiteDatabase db = DatabaseManager.getDatabase();
        for (String sql : DATA) {
            db.execSQL(sql);
        }
        shadowOf(accounts).clickMenuItem(R.id.options);
        AlertDialog options = latestDialog();
        options.findViewById(R.id.reset_transactions).performClick();
        // The options dialog is accepted with reset_transactions clicked, and then the
        // confirmation after it.
        confirm(options);
        confirm();

        assertEquals(0, count("Transactions"));
        assertEquals(0, count("Splits"));
        // Only transactions and their splits are gone; the seeded accounts and the budget stay.
        assertEquals(3, count("Accounts"));
        assertEquals(1, count("Budgets"));
        // The three accounts under the "Daily" header and the ungrouped one.
        assertEquals(5, accounts.getListView().getCount());
    }

    @Test
    public void defaultCurrencySetInPreferencesIsShownByTheAccountsScreen() {
        FreeAccountsActivity accounts = launch();
        shadowOf(accounts).clickMenuItem(R.id.preferences);
        PreferenceMainActivity preferences = (PreferenceMainActivity) open(accounts);
        ListPreference currency = (ListPreference) preferences.findPreference("DefaultCurrency");
        // The summary follows the chosen value at once. A freshly launched accounts screen then
        // shows its total with the euro sign.
        currency.setValue("EUR");
        assertEquals("EUR", currency.getSummary().toString());

        TextView total = (TextView) launch().findViewById(R.id.total);
        assertTrue(total.getText().toString(), total.getText().toString().contains("€"));
    }

    @Test
    public void restoreOfUnreadableFileKeepsTheData() throws Exception {
        FreeAccountsActivity accounts = launch();
        DatabaseManager.getDatabase().execSQL(
                "INSERT INTO Transactions VALUES (1, '2024-01-05', 1, NULL, NULL, 'Shop', -100, '', '')");
        // The name follows the backup pattern, so the restore list shows the file. Its plain-text
        // content is expected to lead to the backup-password message, and the database is left as
        // it was.
        Files.writeString(new File(CashUtils.getAppFolder(), "Backup 2020-01-01.cdb").toPath(), "garbage");
        pickFirstFile(accounts, R.id.restore);
        confirm();
        finishTasks();
        assertEquals("Set a backup password in the settings first.", lastMessage());
        assertEquals(1, count("Transactions"));
        assertEquals(3, count("Accounts"));
    }

    @Test
    public void restoreOfDamagedBackupSaysSo() throws Exception {
        FreeAccountsActivity accounts = launch();
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(
                new File(CashUtils.getAppFolder(), "Backup 2020-01-01.cdb")))) {
            // This is valid gzip holding XML that never closes its Accounts element. It must give
            // the not-valid message and leave the seeded accounts alone.
            out.write("<CashDroid database=\"40\"><Accounts></CashDroid>".getBytes(StandardCharsets.UTF_8));
        }
        pickFirstFile(accounts, R.id.restore);
        confirm();
        finishTasks();
        assertEquals("The backup file is not valid.", lastMessage());
        assertEquals(3, count("Accounts"));
    }

    @Test
    public void backupThatCannotBeWrittenSaysSo() throws Exception {
        FreeAccountsActivity accounts = launch();
        String name = new SimpleDateFormat("'Backup 'yyyy-MM-dd'.cdb'").format(new java.util.Date());
        // A directory holding today's backup name takes the file's place, so writing the backup
        // fails. The message must name the file.
        assertTrue(new File(CashUtils.getAppFolder(), name).mkdir());
        shadowOf(accounts).clickMenuItem(R.id.backup);
        confirm();
        finishTasks();
        assertTrue(lastMessage(), lastMessage().contains(name));
    }

    @Test
    public void exportIntoMissingFolderSaysSo() throws Exception {
        FreeAccountsActivity accounts = launch();
        shadowOf(accounts).clickMenuItem(R.id.summary);
        idle();
        ExportDialog export = (ExportDialog) latestDialog();
        ((TextView) export.findViewById(R.id.file_name)).setText("missing/out");
        confirm(export);
        finishTasks();
        assertTrue(lastMessage(), lastMessage().contains("out.qif"));
    }

    @Test
    public void exportDialogsOpenWithoutSuggestionsWhenTheFolderCannotBeListed() throws Exception {
        FreeAccountsActivity accounts = launch();
        File folder = CashUtils.getAppFolder();
        // The app folder is swapped for a plain file of the same name, so listing it yields
        // nothing. Both export dialogs must still open, each with an empty list of name
        // suggestions.
        assertTrue(folder.delete() && folder.createNewFile());
        shadowOf(accounts).clickMenuItem(R.id.summary);
        idle();
        AutoCompleteTextView name = (AutoCompleteTextView) latestDialog().findViewById(R.id.file_name);
        assertEquals(0, name.getAdapter().getCount());

        shadowOf(accounts).clickMenuItem(R.id.reports);
        Activity reports = open(accounts);
        reports.findViewById(R.id.transactionsList).performClick();
        reports.findViewById(R.id.showReport).performClick();
        shadowOf(open(reports)).clickMenuItem(R.id.exportReport);
        name = (AutoCompleteTextView) latestDialog().findViewById(R.id.fileNameInput);
        assertEquals(0, name.getAdapter().getCount());
    }
}
