/*
 * Receives the final choice or add-new request from HierarchyPickerDialog.
 */
package com.pelvelin.cashdroid.source;

public interface PickerCallback {
	public void onSelected(Object sender, String item);
	public void onAddNew(Object sender, String hint);
}
