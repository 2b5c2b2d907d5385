package com.pelvelin.cashdroid.source;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the specific CSV report processing task.
 */
final class ReportListCsvTask extends CsvReportTask
{
    /**
     * Owner activity kept for this task.
     */
    final ReportListActivity listActivity;

    /** Holds the adapter with all items that are to be printed. */
    private ReportListAdapter adapter;

    /**
     * Initializes a new instance of the {@link ReportListCsvTask} class with the specified owner activity, export
     * settings and adapter.
     * 
     * @param activity
     *            owner activity
     * @param fileName
     *            file name where CSV data is to be written
     * @param encoding
     *            encoding to use
     * @param uploadToDropbox
     *            flag indicating whether to use cloud upload
     * @param adapter
     *            adapter with all items that are to be printed
     */
    public ReportListCsvTask(final ReportListActivity activity, final String fileName, final int encoding,
        final boolean uploadToDropbox, final ReportListAdapter adapter)
    {
        // Initialize the base CSV report export task object.
        super(activity, fileName, encoding, uploadToDropbox);

        // Initialize the activity and the adapter with transactions that are to be printed.
        this.listActivity = activity;
        // The adapter is read during export, so it must not change while the task runs.
        this.adapter = adapter;
    }

    /**
     * Writes a CSV row to the output.
     */
    private void writeTransactionRow(final String account, final String date, final String amount, final String payee,
        final String category, final String project, final String memo)
        throws IOException
    {
        // Store all the CSV-converted fields.
        final List items = new ArrayList();
        // Column order is account, date, payee, category, project, amount, memo. This differs from
        // the parameter order, in which amount is fourth, so amount lands in the sixth column for
        // both the header and the data rows.
        items.add(MoneyUtils.toCsvField(account));
        items.add(MoneyUtils.toCsvField(date));
        items.add(MoneyUtils.toCsvField(payee));
        items.add(MoneyUtils.toCsvField(category));
        items.add(MoneyUtils.toCsvField(project));
        items.add(MoneyUtils.toCsvField(amount));
        items.add(MoneyUtils.toCsvField(memo));

        // Join the items and write the line output.
        writeLine(MoneyUtils.join(items.iterator(), ","));
    }

    /**
     * Writes the CSV header to the output file.
     */
    @Override
    protected final void writeHeader()
        throws IOException
    {
        // Write the header row contents.
        writeTransactionRow("Account", "Date", "Amount", "Payee", "Category", "Project", "Memo");
    }

    /**
     * Performs the required background export task while showing progress changes periodically.
     */
    @Override
    protected final void writeBody()
        throws IOException, InterruptedException
    {
        // Get the collection size and loop through each element.
        final int size = this.adapter.getCount();
        // Progress is reported with a zero-based index, so the last of 10 rows reports 9 of 10. An
        // empty adapter writes no data rows.
        for (int i = 0; i < size; i++)
        {
            // Get the current report entry object.
            final ReportRow item = (ReportRow)this.adapter.getItem(i);

            // Write the current entry details to the output, including the account name.
            writeTransactionRow(item.account, item.date, item.amount.toPlainString(), item.payee, item.csvCategory,
                item.project, item.memo);

            // Report progress changes.
            reportProgress(i, size);
        }
    }
}
