/*
 * Checkbox item nested in a group; clicking it unchecks the parent group without touching the
 * group's other children.
 */
package com.pelvelin.cashdroid.source;

import android.view.View;

public final class ChildCheckItem extends CheckBoxItem {
	final GroupCheckItem parent;

	protected ChildCheckItem(GroupCheckItem parent, long rowId, String label) {
		super(parent.owner, rowId, label);
		this.parent = parent;
	}

	public final void onClick(View view) {
		super.onClick(view);
		parent.uncheckGroupOnly();
	}
}
