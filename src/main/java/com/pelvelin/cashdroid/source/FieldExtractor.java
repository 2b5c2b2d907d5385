/*
 * Picks one field out of a mount-table line split on spaces.
 */
package com.pelvelin.cashdroid.source;

interface FieldExtractor {
	String extractField(String [] parts);
}
