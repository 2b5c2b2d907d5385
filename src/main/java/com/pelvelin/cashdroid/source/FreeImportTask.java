/*
 * ImportTask whose createImporter shows the import help and then returns null for every file name,
 * so no parser is supplied.
 */
package com.pelvelin.cashdroid.source;

/**
 * Import in the free edition: QIF only. CSV import is a PRO function, so a CSV file shows that
 * message and imports nothing.
 */
public final class FreeImportTask extends ImportTask {

	public FreeImportTask(String fileName) {
		super(fileName);
	}

	@Override
	protected ImportParser createImporter() {
		showImportHelp();
		return null;
	}
}
