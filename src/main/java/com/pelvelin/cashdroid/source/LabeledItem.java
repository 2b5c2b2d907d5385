/*
 * Immutable, serializable id-label-flag entry whose toString maps the id to list text.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import java.io.Serializable;

public final class LabeledItem implements Serializable {
	
	public final long id;
	public final String label;
	public final boolean selected;
	
	public LabeledItem(long id, String label, boolean selected) {
		this.id = id;
		this.label = label;
		this.selected = selected;
	}
	
	@Override
	public String toString() {
		// Negative ids show negativeIdLabel, id 0 shows emptyLabel, positive ids show the label
		// plus labeledItemSuffix when selected.
		return
			id < 0
				? CashDroidApplication.getAppContext().getString(R.string.negativeIdLabel)
				: (id == 0
						? CashDroidApplication.getAppContext().getString(R.string.emptyLabel)
						: (label + (selected ? (" " + CashDroidApplication.getAppContext().getString(R.string.labeledItemSuffix)) : "")));
	}
}
