package com.pelvelin.cashdroid.source;

/**
 * Footer item, shown below the groups and not inside any group.
 */
public final class RootCheckItem extends CheckBoxItem {
	final CheckGroupDialog owner3;

	protected RootCheckItem(CheckGroupDialog owner, long rowId, String label) {
		super(owner, rowId, label);
		owner3 = owner;
	}
}
