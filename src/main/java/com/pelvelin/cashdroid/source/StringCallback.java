/*
 * Receives the chosen string, or null when a non-file row was picked.
 */
package com.pelvelin.cashdroid.source;

public interface StringCallback {
	void onChosen(final String result);
}
