package com.pelvelin.cashdroid.source;

/**
 * The dialog maps format spinner position 0 to QIF and all others to CSV.
 */
public enum FileFormat {
	QIF, CSV
}
