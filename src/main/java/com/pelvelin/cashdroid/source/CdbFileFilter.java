/*
 * Accepts file names ending in ".cdb" in any letter case, so "Backup.CDB" passes, and ignores the
 * directory.
 */
package com.pelvelin.cashdroid.source;

import java.io.File;
import java.io.FilenameFilter;

final class CdbFileFilter implements FilenameFilter {
	@Override
	public final boolean accept(final File dir, final String filename) {
		return filename.toLowerCase().endsWith(".cdb");
	}
}
