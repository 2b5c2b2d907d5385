/*
 * Checkbox item heading a group; checking or unchecking it cascades to its children, while
 * uncheckGroupOnly changes the group alone.
 */
package com.pelvelin.cashdroid.source;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GroupCheckItem extends CheckBoxItem {
	protected final List children = new ArrayList();
	
	protected GroupCheckItem(CheckGroupDialog owner, long rowId, String label) {
		super(owner, rowId, label);
	}

	// Uncheck this group only, leaving its children unchanged
	final void uncheckGroupOnly() {
		super.setChecked(false);
	}

	/**
	 * The new child is not put in children here; callers must add it so the adapter shows it and
	 * cascades reach it.
	 */
	protected final ChildCheckItem addChild(long rowId, String label) {
		return new ChildCheckItem(this, rowId, label);
	}

	protected final void setChecked(boolean newchecked) {
		super.setChecked(newchecked);
		for (Iterator i = children.iterator(); i.hasNext(); ) {
			ChildCheckItem child = (ChildCheckItem) i.next();
			child.setChecked(isChecked());
		}
	}
}
