/*
 * Takes the third field and drops everything from its first colon onward.
 */
package com.pelvelin.cashdroid.source;

final class VoldLabelExtractor implements FieldExtractor {
	@Override
	public final String extractField(String [] parts) {
		int ndx = parts[2].indexOf(":");
		return ndx < 0 ? parts[2] : parts[2].substring(0, ndx);
	}
}
