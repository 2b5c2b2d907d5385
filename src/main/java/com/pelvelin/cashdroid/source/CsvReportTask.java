package com.pelvelin.cashdroid.source;

/**
 * Represents a generic report processing CSV task with standard report header and detail rows.
 */
public abstract class CsvReportTask extends FileExporter
{
	/**
	 * Every subclass writes files with the ".csv" extension passed to FileExporter. The encoding
	 * code is passed through unchanged.
	 */
	final ReportBaseActivity reportActivity;

	/**
	 * Initializes a new instance of the {@link CsvReportTask} class with the specified owner activity and export
	 * settings.
	 * 
	 * @param activity
	 *            owner activity
	 * @param fileName
	 *            file name where CSV data is to be written
	 * @param encoding
	 *            encoding to use
	 * @param uploadToDropbox
	 *            flag indicating whether to use cloud upload
	 */
	public CsvReportTask(final ReportBaseActivity activity, final String fileName, final int encoding,
		final boolean uploadToDropbox)
	{
		// Initialize the base data export task object.
		super(fileName, ".csv", encoding, uploadToDropbox);

		// Initialize the owner activity.
		this.reportActivity = activity;
	}
}
