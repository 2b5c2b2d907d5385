/*
 * Plain checkbox item with no group links, used for dialog footers.
 */
package com.pelvelin.cashdroid.source;

public final class RootCheckItem extends CheckBoxItem {
	protected RootCheckItem(CheckGroupDialog owner, long rowId, String label) {
		super(owner, rowId, label);
	}
}
