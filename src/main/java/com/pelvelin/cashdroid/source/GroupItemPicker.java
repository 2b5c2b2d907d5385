/*
 * Builds a two-level single-choice dialog. Entries added with a group name sit under a header, and
 * the others stand alone at the top level. selectByName marks the current choice and shows the top
 * level. Tapping a header opens its members, and tapping an entry passes its position value to the
 * supplied listener. Cancelling the member list returns to the top level.
 */
package com.pelvelin.cashdroid.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class GroupItemPicker implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	private Activity activity;
	private PickerLevel level;
	private PickerItem selectedGroup;
	private PickerItem selectedItem;
	/**
	 * Keys are headers or standalone items in insertion order, and values are the member lists, or
	 * null for a standalone item.
	 */
	private Map groups;
	private ArrayAdapter adapter;
	private DialogInterface.OnClickListener listener;

	public GroupItemPicker(final Activity activity,
			final DialogInterface.OnClickListener listener) {
		this.activity = activity;
		this.groups = new LinkedHashMap();
		this.adapter = new ArrayAdapter(this.activity,
				android.R.layout.simple_spinner_dropdown_item);
		this.listener = listener;
	}

	private void showDialog(List items) {
		this.adapter.clear();

		int i = 0;
		// If several rows match, the last one is preselected; with no match, row 0 is preselected.
		for (int j = 0; j < items.size(); j++) {
			PickerItem iGroupItem = (PickerItem) items.get(j);
			this.adapter.add(iGroupItem);
			if (iGroupItem.equals(this.selectedGroup)
					|| iGroupItem.equals(this.selectedItem)) {
				i = j;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle(getTitleResId());
		builder.setSingleChoiceItems(this.adapter, i, this);
		builder.setOnCancelListener(this);

		Dialog dialog = builder.create();
		dialog.setOwnerActivity(this.activity);
		dialog.show();
	}

	private void showGroups() {
		this.level = PickerLevel.GROUP;

		Set setOfGroupItems = this.groups.keySet();
		List rows = new ArrayList();

		Iterator setIter = setOfGroupItems.iterator();
		while (setIter.hasNext()) {
			PickerItem item = (PickerItem) setIter.next();
			List c = (List) this.groups.get(item);
			// A group with one member is shown as that member directly, skipping the extra level.
			// addEntry puts an entry in every list it creates, so get(0) has an element.
			if (c != null && c.size() <= 1) {
				rows.add((PickerItem) c.get(0));
			} else {
				rows.add(item);
			}
		}
		showDialog(rows);
	}

	protected abstract int getTitleResId();

	public final void selectByName(String name) {
		this.selectedGroup = null;
		this.selectedItem = null;

		Iterator setIter = this.groups.keySet().iterator();
		outer: while (setIter.hasNext()) {
			PickerItem item = (PickerItem) setIter.next();
			List list = (List) this.groups.get(item);
			if (list != null) {
				Iterator listIter = list.iterator();
				while (listIter.hasNext()) {
					PickerItem itemInner = (PickerItem) listIter.next();
					// The first match in insertion order wins. For a grouped item both the item
					// and its header are remembered, so either level can preselect it.
					if (itemInner.name.equals(name)) {
						this.selectedItem = itemInner;
						this.selectedGroup = item;
						break outer;
					}
				}
			} else if (item.name.equals(name)) {
				this.selectedItem = item;
				break outer;
			}
		}
		showGroups();
	}

	public final void addEntry(final String name, final String groupName,
			final int value) {
		// A null or empty group name makes a standalone entry. Adding the same name and value
		// again keeps a single key.
		if (groupName != null && groupName.length() != 0) {
			PickerItem itemForGroup = new GroupHeader(this, groupName);
			// Headers are equal when their names match (all use -1), so entries with the same
			// group name share one list.
			List c = (List) this.groups.get(itemForGroup);
			if (c == null) {
				c = new ArrayList();
				this.groups.put(itemForGroup, c);
			}
			c.add(new PickerItem(this, name, value));
		} else {
			this.groups.put(new PickerItem(this, name, value), null);
		}
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		dialog.dismiss();
		if (this.level == PickerLevel.ITEM) {
			showGroups();
		}
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (this.level) {
		case GROUP:
			PickerItem iPickerItem = (PickerItem) this.adapter.getItem(which);
			// A negative position marks a header, so this opens that header's members and switches
			// to ITEM level.
			if (iPickerItem.position < 0) {
				dialog.dismiss();
				this.selectedGroup = iPickerItem;
				this.level = PickerLevel.ITEM;
				showDialog((List) this.groups.get(this.selectedGroup));
				return;
			}
			// fall through
		case ITEM:
			// The listener gets the entry's position value, not the row index. Standalone
			// top-level entries and single-member groups fall through to here.
			listener.onClick(dialog,
					((PickerItem) this.adapter.getItem(which)).position);
			return;
		default:
			return;
		}
	}
}
