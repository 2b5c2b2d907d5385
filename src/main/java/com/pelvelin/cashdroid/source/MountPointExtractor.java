/*
 * Returns the second space-separated field, which is the mount point in a /proc/mounts line.
 */
package com.pelvelin.cashdroid.source;

final class MountPointExtractor implements FieldExtractor {
	@Override
	public final String extractField(String [] parts) {
		return parts[1];
	}
}
