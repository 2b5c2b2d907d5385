/*
 * Accepts names ending in .qif for QIF and .csv for any other format, compared in lower case, so
 * Data.QIF is listed for QIF.
 */
package com.pelvelin.cashdroid.source;

import java.io.File;
import java.io.FilenameFilter;

final class ExtensionFilter implements FilenameFilter {

	private String extension;
	 
	final ExportDialog dialog;
	 
	ExtensionFilter(ExportDialog aDialog, FileFormat aFileFormat) {
		dialog = aDialog;
		extension = (aFileFormat == FileFormat.QIF) ? ".qif" : ".csv";
	}
	
	public final boolean accept(File directory, String fileName) {
		return (fileName.toLowerCase().endsWith(extension));
	}
}
