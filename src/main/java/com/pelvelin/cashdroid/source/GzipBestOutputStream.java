/*
 * A GZIP output stream whose deflater is switched to best compression right after construction, so
 * all data written through it uses that level.
 */
package com.pelvelin.cashdroid.source;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

final class GzipBestOutputStream extends GZIPOutputStream {
	GzipBestOutputStream(BackupTask a_owner, OutputStream a_stream) throws IOException {
		super(a_stream);
		this.owner = a_owner;
		super.def.setLevel(Deflater.BEST_COMPRESSION);
	}
	final BackupTask owner;
}
