package com.pelvelin.cashdroid.source;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the pie report processing task.
 */
final class PieReportCsvTask extends CsvReportTask
{
	/**
	 * Owner activity kept for this task.
	 */
	final ReportPieBaseActivity pieActivity;

	/** Holds the adapter with all items that are to be printed. */
	private PieLegendAdapter adapter;

	/**
	 * Initializes a new instance of the {@link PieReportCsvTask} class with the specified owner activity, export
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
	public PieReportCsvTask(final ReportPieBaseActivity activity, final String fileName, final int encoding,
		final boolean uploadToDropbox, final PieLegendAdapter adapter)
	{
		// Initialize the base CSV report export task object.
		super(activity, fileName, encoding, uploadToDropbox);

		// Initialize the activity and the adapter with slices that are to be printed.
		this.pieActivity = activity;
		// The adapter is read during export, so it must not change while the task runs.
		this.adapter = adapter;
	}

	/**
	 * Writes the pie row entries to the output file.
	 */
	private void writeRow(final String name, final String percent, final String value)
		throws IOException
	{
		// Store all the CSV-converted fields.
		final List items = new ArrayList();
		// Three columns per row: name, percent and value.
		items.add(MoneyUtils.toCsvField(name));
		items.add(MoneyUtils.toCsvField(percent));
		items.add(MoneyUtils.toCsvField(value));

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
		writeRow("Name", "Percent", "Value");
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
		// Percent is written unrounded via String.valueOf, so 12.5 becomes "12.5", unlike the
		// two-decimal legend. The value's sign is restored from isPositive, so 12345 cents on a
		// non-positive slice becomes "-123.45". toPlainString avoids exponent notation.
		for (int i = 0; i < size; i++)
		{
			// Get the current pie slice object.
			final PieSlice item = (PieSlice)this.adapter.getItem(i);

			// Write the current slice details to the output, including the name of the slice, the percent value and
			// the amount.
			writeRow(item.label, String.valueOf(item.percent), MoneyUtils.fromCents(
				item.isPositive ? item.value : -item.value).toPlainString());

			// Report progress changes.
			reportProgress(i, size);
		}
	}
}
