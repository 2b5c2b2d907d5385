/*
 * Accepts .qif and .csv names in any case. ImportTask uses it both for the local app folder and
 * for the cloud file list.
 */
package com.pelvelin.cashdroid.source;

import java.io.File;
import java.io.FilenameFilter;

final class ImportFileFilter implements FilenameFilter {
	@Override
	public final boolean accept(final File dir, final String filename) {
		String lowerCaseName = filename.toLowerCase();
		return lowerCaseName.endsWith(".qif")
				|| lowerCaseName.endsWith(".csv");
	}
}
