package com.pelvelin.cashdroid.source;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters on the .csv extension file name.
 */
final class CsvFileFilter implements FilenameFilter
{
	final ExportFileDialog dialog;

	/**
	 * Initializes a new instance of the {@link CsvFileFilter} class.
	 */
	CsvFileFilter(final ExportFileDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Tests if a specified file should be included in a file list.
	 */
	@Override
	public final boolean accept(final File dir, final String name)
	{
		// The match ignores case, so "REPORT.CSV" is accepted. The lowercase conversion uses the
		// default locale.
		return name.toLowerCase().endsWith(".csv");
	}
}
