/*
 * Base for the filter dialogs' checkable entries. The item owns its checked state, and a recycled
 * CheckBox is pointed at it through bindCheckBox and the view tag. setChecked stores the state and
 * mirrors it to the bound box. onClick toggles through setChecked, so a subclass override of
 * setChecked also runs on clicks.
 */
package com.pelvelin.cashdroid.source;

import android.view.View;
import android.widget.CheckBox;

/**
 * Checkable item bound to at most one on-screen checkbox at a time.
 */
abstract class CheckBoxItem implements View.OnClickListener {
	final CheckGroupDialog owner;
	boolean checked;
	protected final long rowId;
	protected final String label;
	private CheckBox checkBox;

	protected CheckBoxItem(CheckGroupDialog owner, long rowId, String label) {
		this.owner = owner;
		this.rowId = rowId;
		this.label = label;
	}

	/**
	 * Rows are recycled, so the checkbox's tag may still point to the item it showed before. That
	 * item is unbound so its later updates do not change this row.
	 */
	protected final void bindCheckBox(CheckBox checkBox) {
		CheckBoxItem item = (CheckBoxItem)checkBox.getTag();
		// An item already rebound to another checkbox keeps that one.
		if (item != null && item.checkBox == checkBox)
			item.checkBox = null;
		this.checkBox = checkBox;
		checkBox.setTag(this);
	}

	protected void setChecked(boolean newChecked) {
		checked = newChecked;
		if (checkBox != null)
			checkBox.setChecked(checked);
	}
	
	protected final boolean isChecked() {
		return checked;
	}

	public void onClick(View view) {
		setChecked(!checked);
	}
}
