/*
 * Runs the report screens end to end over fixed data: launchWithData writes three months of USD
 * and EUR transactions and one EUR to USD rate, show opens a report type from the reports screen,
 * and the assertions read legends, list rows, exported CSV files and, through reflection, the
 * charts' private fields. The helpers drive menus and dialogs as a user would and rely on idle,
 * confirm and finishTasks to let queued work finish before the next step. Spinner selection is
 * switched to layout-driven reporting around every test, so a setSelection only takes effect once
 * the view has been laid out and its listeners run.
 */
package com.pelvelin.cashdroid.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvelin.cashdroid.ads.R;
import com.pelvelin.cashdroid.controls.ChartBarView;
import com.pelvelin.cashdroid.controls.ChartLineView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReportsTest extends AppTest {

    /** Totals in USD of the months 0, 1 and 2 back, as launchWithData enters them. */
    private static final float[] MONTH_TOTALS = {426, 460, 450};

    /** Spinners report a new selection after layout, as on a device, not at once. */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void fakeSpinners() {
        // Cleared after each test so tests outside this class get the default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static Date monthStart(int monthsBack) {
        // Setting the day to 1 before subtracting months keeps the result on a month start; on the
        // 15th of March, monthsBack 2 gives the 1st of January.
        Calendar day = CashUtils.getToday();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.MONTH, -monthsBack);
        return day.getTime();
    }

    private static void add(String account, int monthsBack, String amount, String category,
            String payee, String project) {
        // Builds and saves one transaction dated on a month start; the account is given by name
        // only, and category and project are passed as text, the project possibly null.
        Transaction transaction = new Transaction();
        transaction.setAccount(new Account().setName(account));
        transaction.setDate(monthStart(monthsBack));
        transaction.setAmount(new BigDecimal(amount));
        transaction.parseCategory(category);
        transaction.parseProject(project);
        transaction.setPayee(payee);
        transaction.save(DatabaseManager.getDatabase());
    }

    /** The accounts screen over three months of data in USD and EUR, at 1 EUR = 2 USD. */
    private static FreeAccountsActivity launchWithData() {
        FreeAccountsActivity accounts = launch();
        SQLiteDatabase db = DatabaseManager.getDatabase();
        // All rows are written in one database transaction; endTransaction commits them only
        // because setTransactionSuccessful was called first.
        db.beginTransaction();
        Account euro = new Account().setName("Euro");
        euro.setCurrency("EUR");
        euro.save(db);
        ExchangeRate rate = new ExchangeRate();
        // Dated twelve months back so the rate already applies to every transaction added below.
        rate.setDate(monthStart(12));
        rate.setCurrencyFrom("EUR");
        rate.setCurrencyTo("USD");
        rate.setRate(new BigDecimal(2));
        rate.save(db);
        add("Bank account", 0, "500", "Income:Salary", "Boss", null);
        add("Bank account", 0, "-30", "Food:Groceries", "Shop", null);
        add("Cash", 0, "-20", "Car:Fuel", "Gas", "Trip");
        add("Euro", 0, "-12", "Food:Restaurants", "Cafe", "Trip");
        // A transfer of 50 from Bank account to Cash: it shows as two legs of -50 and +50, so it
        // cancels in totals but still counts in incomes, expenses and per-account sums.
        Transaction transfer = new Transaction();
        transfer.setExchange(new Account().setName("Cash"));
        transfer.setAccount(new Account().setName("Bank account"));
        transfer.setDate(monthStart(0));
        transfer.setAmount(new BigDecimal("-50"));
        transfer.save(db);
        add("Bank account", 1, "500", "Income:Salary", "Boss", null);
        add("Bank account", 1, "-40", "Home:Rent", "Landlord", null);
        add("Bank account", 2, "500", "Income:Salary", "Boss", null);
        add("Euro", 2, "-25", "Food:Groceries", "Shop", null);
        db.setTransactionSuccessful();
        db.endTransaction();
        return accounts;
    }

    /** Opens the report of the given type from the accounts screen's "reports" action. */
    private static Activity show(FreeAccountsActivity accounts, int typeId) {
        shadowOf(accounts).clickMenuItem(R.id.reports);
        ReportsActivity reports = (ReportsActivity) open(accounts);
        ((RadioButton) reports.findViewById(typeId)).performClick();
        reports.findViewById(R.id.showReport).performClick();
        return open(reports);
    }

    /** The texts of the given views in each row of the screen's list. */
    private static List<String> rows(Activity report, int... ids) {
        ListView list = report.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convert view makes the adapter build a fresh row for every position, whether
            // or not the list has laid it out.
            View row = adapter.getView(i, null, list);
            List<String> texts = new ArrayList<>();
            for (int id : ids) {
                String text = ((TextView) row.findViewById(id)).getText().toString().trim();
                // Empty views are skipped so rows without a payee or project do not get double
                // spaces.
                if (!text.isEmpty()) {
                    texts.add(text);
                }
            }
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    private static List<String> legend(Activity pie) {
        return rows(pie, R.id.nameText, R.id.amountText);
    }

    /** Long-presses the view and picks the context menu item with the given title. */
    private static void contextMenu(View view, String title) {
        // The long press must be handled, or there is no menu dialog to read.
        assertTrue(view.performLongClick());
        ListView items = latestDialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(title)) {
                shadowOf(items).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    /** A chart's own data, which it draws but does not hand out. */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Only fields declared on the object's own runtime class are found; one inherited from a
        // superclass would throw NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static ReportSettingsDialog settings(Activity report) {
        shadowOf(report).clickMenuItem(R.id.reportSettings);
        idle();
        return (ReportSettingsDialog) latestDialog();
    }

    private static void saveAs(Activity report, String name) {
        shadowOf(report).clickMenuItem(R.id.reportName);
        ((TextView) latestDialog().findViewById(R.id.text)).setText(name);
        confirm();
    }

    private static void exportAs(Activity report, String name) throws InterruptedException {
        shadowOf(report).clickMenuItem(R.id.exportReport);
        ((TextView) latestDialog().findViewById(R.id.fileNameInput)).setText(name);
        confirm();
        finishTasks();
    }

    private static void pickDate(ReportSettingsDialog settings, int spinnerId, int month, int day) {
        settings.findViewById(spinnerId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2000, month, day);
        confirm(picker);
    }

    /** Draws the view as its window would. */
    private static void draw(View view) {
        // The view must already have a width and height, since a bitmap cannot be created with a
        // zero size.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void pieReportsShowTheMonthByEachKeyAndDrillDown() {
        FreeAccountsActivity accounts = launchWithData();
        Activity categories = show(accounts, R.id.pieByCategories);
        // Month 0 only: Food is 30 + 12 EUR * 2 = 54, and the transfer's two legs net to 0.
        assertEquals(Arrays.asList("Income $500.00", "Food $54.00", "Car $20.00", "Transfers $0.00"),
                legend(categories));
        // Amounts are netted and shown without sign: Unspecified is 500 - 30 = 470, Trip is 20 +
        // 24 = 44.
        assertEquals(Arrays.asList("Unspecified $470.00", "Trip $44.00"),
                legend(show(accounts, R.id.pieByProjects)));
        assertEquals(Arrays.asList("Boss $500.00", "Shop $30.00", "Cafe $24.00", "Gas $20.00",
                "Unspecified $0.00"), legend(show(accounts, R.id.pieByPayees)));
        // Bank account is 500 - 30 - 50 = 420 and Cash is -20 + 50 = 30.
        assertEquals(Arrays.asList("Bank account $420.00", "Cash $30.00", "Euro $24.00"),
                legend(show(accounts, R.id.pieByAccounts)));
        // USD is 500 - 30 - 20, the transfer cancelling within one currency; EUR is the 12 EUR
        // restaurant bill converted.
        assertEquals(Arrays.asList("USD - US Dollar $450.00", "EUR - Euro $24.00"),
                legend(show(accounts, R.id.pieByCurrencies)));
        // The transfer counts on both sides: incomes 500 + 50 = 550, expenses 30 + 20 + 24 + 50 =
        // 124.
        assertEquals(Arrays.asList("Incomes $550.00", "Expenses $124.00"),
                legend(show(accounts, R.id.pieByExpenseIncome)));

        // The Food slice opens its subcategories; a long press there switches to projects.
        shadowOf((ListView) categories.findViewById(android.R.id.list)).performItemClick(1);
        Activity food = open(categories);
        assertEquals(Arrays.asList("Groceries $30.00", "Restaurants $24.00"), legend(food));
        // Child 1 of the Food drill-down is Restaurants, so the projects report is limited to that
        // subcategory.
        contextMenu(((ListView) food.findViewById(android.R.id.list)).getChildAt(1), "By projects");
        Activity restaurants = open(food);
        assertTrue(restaurants instanceof ReportPieProjectsActivity);
        assertEquals(Arrays.asList("Trip $24.00"), legend(restaurants));
    }

    @Test
    public void cashFlowMonthlyAnalysisAndListShowTheirFigures() throws Exception {
        FreeAccountsActivity accounts = launchWithData();
        // Each point of the cash flow is the balance of all months begun by its date.
        Activity cashFlow = show(accounts, R.id.cashFlow);
        // The chart keeps its points privately, so they are read through reflection.
        List<?> points = (List<?>) field(cashFlow.findViewById(R.id.chartLine), "points");
        assertTrue(points.size() >= 2);
        for (Object point : points) {
            float balance = 0;
            for (int month = 0; month < 3; month++) {
                // A month counts towards a point once the month has begun by the point's time, so
                // the balance accumulates from oldest to newest.
                balance += monthStart(month).getTime() <= (Long) field(point, "time") ? MONTH_TOTALS[month] : 0;
            }
            assertEquals(balance, (Float) field(point, "target"), 0.001);
        }
        // The last point includes all three months: 426 + 460 + 450 = 1336.
        assertEquals(1336, (Float) field(points.get(points.size() - 1), "target"), 0.001);

        // One bar per month of this year; the months of the data hold their totals.
        Activity monthly = show(accounts, R.id.monthlyAnalysis);
        View chart = monthly.findViewById(R.id.chart);
        List<?> bars = (List<?>) field(chart, "entries");
        assertEquals(12, bars.size());
        for (Object bar : bars) {
            float total = 0;
            for (int month = 0; month < 3; month++) {
                // Bars are matched by exact timestamp, so a bar's timestamp must be its month's
                // first instant as monthStart builds it.
                total += monthStart(month).getTime() == (Long) field(bar, "timestamp") ? MONTH_TOTALS[month] : 0;
            }
            assertEquals(total, (Float) field(bar, "targetValue"), 0.001);
        }

        // A long press on this month's bar opens the list of its transactions.
        long now = SystemClock.uptimeMillis();
        // The first touch lays the chart out, so its bar slots are known.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Centre of the current month's slot: plotLeft + barSlotWidth * (month + 0.5), so in March
        // (month 2) it is two and a half slots from plotLeft.
        float x = (Float) field(chart, "plotLeft")
                + (Float) field(chart, "barSlotWidth") * (Calendar.getInstance().get(Calendar.MONTH) + 0.5f);
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
        contextMenu(chart, "Transactions list");
        Activity list = open(monthly);
        assertTrue(list instanceof ReportListActivity);
        // The trailing column is a running balance: 500, 470, 450, 426, then 376 after the
        // outgoing transfer leg and 426 again after the incoming one.
        assertEquals(Arrays.asList(
                "Boss Income:Salary $500.00 $500.00",
                "Shop Food:Groceries -$30.00 $470.00",
                "Gas Car:Fuel -$20.00 $450.00",
                "Cafe Food:Restaurants -$24.00 $426.00",
                "Transfer to Cash -$50.00 $376.00",
                "Transfer from Bank account $50.00 $426.00"),
                rows(list, R.id.payeeText, R.id.categoryText, R.id.amountText, R.id.trailingText));
    }

    @Test
    public void savedReportIsReplacedUnderItsNameAndReopensWithItsSettings() throws Exception {
        FreeAccountsActivity accounts = launchWithData();
        Activity pie = show(accounts, R.id.pieByCategories);
        saveAs(pie, "Bank spending");
        ReportSettingsDialog settings = settings(pie);
        ((Spinner) settings.findViewById(R.id.report_type_spinner)).setSelection(4);
        ((Spinner) settings.findViewById(R.id.sign_spinner)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.currency_spinner)).setSelection(0);
        settings.findViewById(R.id.accounts_button).performClick();
        // Item 0 of the accounts list is Bank account, as the summary read later confirms.
        shadowOf(latestDialog().getListView()).performItemClick(0);
        confirm();
        confirm(settings);
        // Expenses of the bank account by payee, in EUR.
        Activity payees = open(pie);
        // Bank account expenses in EUR at 2 USD per EUR: the 50 USD transfer gives €25.00 and the
        // 30 USD groceries give €15.00.
        List<String> spending = Arrays.asList("Unspecified €25.00", "Shop €15.00");
        assertEquals(spending, legend(payees));
        saveAs(payees, "Bank spending");
        // The name is already taken, so a second question appears and is accepted to replace the
        // saved report.
        confirm();

        shadowOf(payees).clickMenuItem(R.id.reports);
        ReportsActivity reports = (ReportsActivity) open(payees);
        RadioButton saved = reports.findViewById(R.id.report_button);
        // A single saved-report button shows that the second save replaced the first instead of
        // adding one.
        assertEquals("Bank spending", saved.getText().toString());
        saved.performClick();
        reports.findViewById(R.id.showReport).performClick();
        Activity reopened = open(reports);
        assertEquals(spending, legend(reopened));
        settings = settings(reopened);
        assertEquals("Expenses", ((Spinner) settings.findViewById(R.id.sign_spinner)).getSelectedItem());
        assertEquals("Bank account", ((TextView) settings.findViewById(R.id.accounts_summary)).getText().toString());

        // Deleting it from the reports screen removes its row.
        shadowOf(reopened).clickMenuItem(R.id.reports);
        reports = (ReportsActivity) open(reopened);
        // The context menu belongs to the button's parent row, not to the button itself.
        contextMenu((View) reports.findViewById(R.id.report_button).getParent(), "Delete report");
        confirm();
        // Waits for the background work of the delete before checking the screen and the table.
        finishTasks();
        assertEquals(null, reports.findViewById(R.id.report_button));
        assertEquals(0, DatabaseUtils.queryNumEntries(DatabaseManager.getDatabase(), "Reports"));
    }

    @Test
    public void pieAndListReportsExportToCsvInTheAppFolder() throws Exception {
        FreeAccountsActivity accounts = launchWithData();
        exportAs(show(accounts, R.id.pieByCurrencies), "currencies");
        // Percent is each share of 474: 450 / 474 is 94.9367% and 24 / 474 is 5.0633%, and unlike
        // the legend the value keeps its sign.
        assertEquals(Arrays.asList("Name,Percent,Value", "USD - US Dollar,94.936714,450.00", "EUR - Euro,5.063291,-24.00"),
                Files.readAllLines(new File(CashUtils.getFolderPath(), "currencies.csv").toPath()));
        exportAs(show(accounts, R.id.transactionsList), "list");
        List<String> lines = Files.readAllLines(new File(CashUtils.getFolderPath(), "list.csv").toPath());
        // One header line plus the six transactions of month 0, the transfer counting as two legs.
        assertEquals(7, lines.size());
        // The Cafe row's 12 EUR is exported as -24.00 in USD, after account, date, payee, category
        // and project, with an empty last column.
        assertEquals("Euro," + MoneyUtils.formatDate(monthStart(0)) + ",Cafe,Food:Restaurants,Trip,-24.00,", lines.get(4));
    }

    @Test
    public void reportsOfAPeriodWithoutDataShowEmpty() throws Exception {
        FreeAccountsActivity accounts = launchWithData();
        Activity report = show(accounts, R.id.pieByCategories);
        Set<Class<?>> screens = new HashSet<>();
        // Every type from 0 to 10 is tried over the whole year 2000, which holds no data.
        for (int type = 0; type <= 10; type++) {
            ReportSettingsDialog settings = settings(report);
            pickDate(settings, R.id.start_date, Calendar.JANUARY, 1);
            pickDate(settings, R.id.end_date, Calendar.DECEMBER, 31);
            ((Spinner) settings.findViewById(R.id.report_type_spinner)).setSelection(type);
            confirm(settings);
            report = open(report);
            screens.add(report.getClass());
            if (report instanceof ReportLineActivity) {
                List<?> points = (List<?>) field(report.findViewById(R.id.chartLine), "points");
                // Even with no data the line chart keeps one point, at zero.
                assertEquals(1, points.size());
                assertEquals(0, (Float) field(points.get(0), "target"), 0);
            } else if (report instanceof ReportBarActivity) {
                for (Object bar : (List<?>) field(report.findViewById(R.id.chart), "entries")) {
                    assertEquals(0, (Float) field(bar, "targetValue"), 0);
                }
            } else {
                assertEquals(0, ((ListView) report.findViewById(android.R.id.list)).getCount());
            }
        }
        // Eleven types land on nine distinct screen classes, so some types share a screen.
        assertEquals(9, screens.size());
    }

    @Test
    public void chartsDrawAndTakeTouchesWithoutDataAndAfterItIsCleared() throws Exception {
        FreeAccountsActivity accounts = launchWithData();
        // Clearing the bars under a shown selection drops the selection and the old total.
        Activity monthly = show(accounts, R.id.monthlyAnalysis);
        ChartBarView bars = monthly.findViewById(R.id.chart);
        // A touch near the right edge selects a bar, so the clearing below happens while a
        // selection is shown.
        touch(bars, bars.getWidth() - 20f, bars.getHeight() / 2f);
        draw(bars);
        bars.clearEntries();
        draw(bars);
        // The summary's stored height is zero after clearing, so the old total is not drawn again.
        assertEquals(0, (Float) field(field(bars, "summary"), "initialHeight"), 0);

        // A one-day period holds no month, so the chart has no bar to select.
        ReportSettingsDialog settings = settings(monthly);
        pickDate(settings, R.id.start_date, Calendar.JANUARY, 1);
        pickDate(settings, R.id.end_date, Calendar.JANUARY, 1);
        confirm(settings);
        bars = open(monthly).findViewById(R.id.chart);
        touch(bars, bars.getWidth() / 2f, bars.getHeight() / 2f);
        draw(bars);
        assertEquals(0, ((List<?>) field(bars, "entries")).size());

        // The cash flow drawn again after its points are cleared starts from zero.
        ChartLineView line = show(accounts, R.id.cashFlow).findViewById(R.id.chartLine);
        draw(line);
        line.clearPoints();
        draw(line);
        // Clearing the points also resets the selected index to -1.
        assertEquals(-1, (int) (Integer) field(line, "selectedIndex"));
    }

    @Test
    public void settingsKeepTheirEditsWhenTheReportIsRecreated() {
        FreeAccountsActivity accounts = launchWithData();
        shadowOf(accounts).clickMenuItem(R.id.reports);
        ReportsActivity reports = (ReportsActivity) open(accounts);
        ((RadioButton) reports.findViewById(R.id.pieByCategories)).performClick();
        reports.findViewById(R.id.showReport).performClick();
        // The screen is built through a controller, not open, so the test can recreate it later.
        ActivityController<ReportPieCategoriesActivity> pie = Robolectric.buildActivity(
                ReportPieCategoriesActivity.class, shadowOf(reports).getNextStartedActivity()).setup();
        ReportSettingsDialog settings = settings(pie.get());
        pickDate(settings, R.id.start_date, Calendar.JANUARY, 1);
        pickDate(settings, R.id.end_date, Calendar.DECEMBER, 31);
        settings.findViewById(R.id.accounts_button).performClick();
        shadowOf(latestDialog().getListView()).performItemClick(0);
        confirm();

        // The screen turns. The platform hands the dialog's saved state to the new screen's
        // dialog, which the test shadows skip, so that step is taken here.
        Bundle state = settings.onSaveInstanceState();
        pie.recreate();
        // Dialog id 2 rebuilds the settings dialog as the new screen would, and the saved state is
        // applied to it by hand.
        settings = (ReportSettingsDialog) pie.get().onCreateDialog(2);
        settings.onRestoreInstanceState(state);
        assertEquals("Bank account", ((TextView) settings.findViewById(R.id.accounts_summary)).getText().toString());
        confirm(settings);
        // The restored settings still ask for Bank account in the year 2000, which has no data, so
        // the legend is empty.
        assertEquals(Collections.emptyList(), legend(open(pie.get())));
    }
}
