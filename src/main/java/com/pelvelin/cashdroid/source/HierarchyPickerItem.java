/*
 * Immutable pair of display label and raw value for HierarchyPickerDialog; toString gives the
 * label.
 */
package com.pelvelin.cashdroid.source;

/**
 * Picker entry whose label shows the user's separator. The value keeps ":" for callbacks.
 */
final class HierarchyPickerItem {
	final HierarchyPickerDialog picker;
	public final String label;
	public final String value;

	public HierarchyPickerItem(HierarchyPickerDialog hierarchyPickerDialog,
			String value) {
		// Every ":" is replaced, so "A:B:C" becomes "A / B / C" with separator " / ". The
		// separator is read only here, so existing items keep their label if the setting changes
		// later.
		this.picker = hierarchyPickerDialog;
		// With separator " / ", "Food:Lunch" is shown as "Food / Lunch".
		this.label = value.replace(":", FilterSettings.getSubitemsSeparator());
		this.value = value;
	}

	@Override
	public final String toString() {
		return label;
	}
}
