/*
 * Immutable, serializable id-label-flag entry whose toString gives the list text.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import java.io.Serializable;

public final class CheckedItem implements Serializable {

	public final long id;
	public final String label;
	public final boolean selected;
	
	public CheckedItem(long id, String label, boolean selected) {
		this.id = id;
		this.label = label;
		this.selected = selected;
	}
	
	@Override
	public String toString() {
		// Id 0 shows the emptyLabel string; otherwise the label, with the checkedItemSuffix string
		// appended when selected.
		return id == 0
			? CashDroidApplication.getAppContext().getString(R.string.emptyLabel)
			: (label + (selected ? (" " + CashDroidApplication.getAppContext().getString(R.string.checkedItemSuffix)) : ""));
	}
}
