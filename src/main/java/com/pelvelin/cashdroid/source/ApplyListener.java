/*
 * Callback that CheckGroupDialog invokes after its OK button saves the items.
 */
package com.pelvelin.cashdroid.source;

public interface ApplyListener {
	public void apply();
}
