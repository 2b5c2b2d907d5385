package com.pelvelin.cashdroid.source;

/**
 * Represents a callback interface for when the user requests exporting report rows to a specific file name and format.
 */
public interface ExportCallback
{
	/**
	 * encoding is the selected encoding position, and uploadToDropbox is the check box state.
	 */
	void onExport(final String fileName, final int encoding, final boolean uploadToDropbox);
}
