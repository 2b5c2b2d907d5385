/*
 * Draws a monthly bar chart of transaction amounts for the report period. applyFilters adds
 * currency-converted amount sums to the report query and groups them by the first day of each
 * month. populateFromCursor first adds a zero bar for each month of the period and then one bar
 * per result row. Choosing a bar narrows the report period to that bar's whole month. The chart
 * animates on first creation unless the starting intent turns this off.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.pelvelin.cashdroid.controls.ChartBarView;

import java.util.Calendar;
import java.util.Currency;
import java.util.Date;

public class ReportBarActivity extends ReportBaseActivity {

    private ChartBarView chartView;

    @Override
    protected final void populateFromCursor(final Cursor cursor) {
        // Existing bars are dropped, so repeated reloads do not pile up.
        chartView.clearEntries();

        final Currency currency = Currency.getInstance(getReportCurrency());
        CashUtils.applyCurrencyFormat(chartView.getCurrencyFormat(), currency);

        final Calendar calendar = Calendar.getInstance();
        final Calendar endDate = Calendar.getInstance();
        calendar.setTime(getStartDate());
        endDate.setTime(getEndDate());

        // One empty bar per month of the period
        while (calendar.compareTo(endDate) < 0) {
            final float amount = 0f;
            final Date date = calendar.getTime();
            chartView.addValue(date, amount);
            calendar.add(Calendar.MONTH, 1);
        }

        while (cursor.moveToNext()) {
            final String date = cursor.getString(0);
            // Column 1 holds the summed cents, converted to a money value for the chart.
            final float amount = MoneyUtils.fromCents(cursor.getLong(1)).floatValue();
            chartView.addValue(MoneyUtils.parseDate(date), amount);
        }
    }

    @Override
    protected final void onReportItemSelected(
            final Report report, final int position, final long id) {
        super.onReportItemSelected(report, position, id);

        final Calendar calendar = Calendar.getInstance();
        final Period period = report.getPeriod();
        // The item ID is read as a millisecond timestamp of the chosen bar.
        calendar.setTime(new Date(id));

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        final Date startDate = calendar.getTime();
        // getActualMaximum gives the month's real length, such as 29 for February in a leap year,
        // so the range covers the whole month.
        final int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        final Date endDate = calendar.getTime();

        period.setCustomRange(startDate, endDate);
    }

    @Override
    protected final void applyFilters(final QueryBuilder builder) {
        // A negative rate divides and a positive one multiplies: 1000 with rate -2 gives 500, with
        // rate 2 gives 2000; each value is rounded before summing.
        builder.outerColumns = "Date, SUM(ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END))";
        super.applyFilters(builder);

        // Group the amounts by month
        builder.transactionColumns = new StringBuilder(String.valueOf(builder.transactionColumns))
                .append(", Date(TS.Date, 'start of month') AS Date")
                .toString();
        builder.scheduleTransactionColumns = new StringBuilder(String.valueOf(builder.scheduleTransactionColumns))
                .append(", Date(SD.Date, 'start of month') AS Date")
                .toString();
        builder.splitColumns = new StringBuilder(String.valueOf(builder.splitColumns))
                .append(", Date(TS.Date, 'start of month') AS Date")
                .toString();
        builder.scheduleSplitColumns = new StringBuilder(String.valueOf(builder.scheduleSplitColumns))
                .append(", Date(SD.Date, 'start of month') AS Date")
                .toString();
        builder.whereClause = new StringBuilder(String.valueOf(builder.whereClause))
                .append(" GROUP BY Date")
                .toString();
    }

    @Override
    protected final void showSettingsDialog() {
        // Axes are hidden before the dialog opens.
        chartView.hideAxes();
        super.showSettingsDialog();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_bar);

        chartView = (ChartBarView) findViewById(R.id.chart);
        registerForContextMenu(chartView);

        reloadTransactions();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // On restore from a saved state the chart is not animated again.
        if (savedInstanceState == null) {
            final Intent startIntent = getIntent();
            final boolean animation = startIntent.getBooleanExtra("Animation", true);
            if (animation) {
                chartView.startAnimations();
            }
        }
    }
}
