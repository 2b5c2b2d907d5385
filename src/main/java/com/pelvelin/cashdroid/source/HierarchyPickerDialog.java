/*
 * Builds a chain of single-choice dialogs for picking an item and optional sub-item loaded by the
 * subclass's query. reload fills a name-sorted map from each name to its sub-items; showTopLevel
 * or parseSelection opens the first dialog, and onClick moves between the HINT, ITEM and SUB_ITEM
 * levels until a choice reaches the PickerCallback as "name", "name:sub" or "". Each opening
 * clears the one shared adapter, so only one picker is meaningful at a time.
 */
package com.pelvelin.cashdroid.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class HierarchyPickerDialog implements DialogInterface.OnCancelListener,
		DialogInterface.OnClickListener {
	private Activity activity;
	private Map itemsByName;
	private ArrayAdapter adapter;
	private PickerCallback callback;
	/**
	 * Level of the dialog on screen; onClick and onCancel read it to interpret the tapped index.
	 */
	private HierarchyPickerLevel level;
	private String selectedName;
	private String selectedSubItem;

	/**
	 * Base class for three-tier hierarchical Items picker.
	 */
	public HierarchyPickerDialog(Activity activity, PickerCallback callback) {
		this.activity = activity;
		itemsByName = new TreeMap();
		adapter = new ArrayAdapter(activity,
				android.R.layout.simple_spinner_dropdown_item);
		this.callback = callback;
		reload();
	}

	private void showPicker(List labels, String current, int captionRes,
			int firstLVRes, int lastLVRes) {
		// Adapter rows are index 0 for the "none" label, then the labels in order, then the
		// special last label; e.g. labels [A, B] give [none, A, B, last].
		adapter.clear();
		Resources res = activity.getResources();
		// add null value
		String first = res.getString(firstLVRes);
		adapter.add(new HierarchyPickerItem(this, first));
		for (Iterator i = labels.iterator(); i.hasNext();) {
			String item = (String) i.next();
			adapter.add(new HierarchyPickerItem(this, item));
		}
		// add a last special item, e.g. "Add new..."
		adapter.add(new HierarchyPickerItem(this, res.getString(lastLVRes)));
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		int currentIndex = 0;
		// Only the label rows 1 to count-2 are searched, so current "B" selects index 2 and an
		// empty or absent value selects index 0; current must not be null.
		if (current.length() > 0) {
			for (int i = 1; i < adapter.getCount() - 1; i++) {
				HierarchyPickerItem entry = (HierarchyPickerItem) adapter.getItem(i);
				if (entry.value.equals(current)) {
					currentIndex = i;
					break;
				}
			}
		}
		builder.setTitle(captionRes);
		builder.setSingleChoiceItems(adapter, currentIndex, this);
		builder.setOnCancelListener(this);
		Dialog dialog = builder.create();
		dialog.setOwnerActivity(activity);
		dialog.show();
	}

	private void showItemLevel() {
		level = HierarchyPickerLevel.ITEM;
		List labels = new ArrayList(itemsByName.keySet());
		showPicker(labels, selectedName, getItemTitleRes(), getFirstLabelRes(),
				getLastLabelRes());
	}

	protected abstract String getQuery();

	protected void parseSelection(String text) {
		String[] parts = text.split(":");
		// "Food:Lunch" gives name "Food" and sub-item "Lunch", "Food" gives sub-item "", and any
		// text after a second colon is dropped.
		selectedName = parts[0];
		selectedSubItem = parts.length > 1 ? parts[1] : "";
		showItemLevel();
	}

	/**
	 * Show the top-level picker with hint values.
	 */
	protected final void showTopLevel(List labels) {
		selectedSubItem = selectedName = "";
		level = HierarchyPickerLevel.HINT;
		showPicker(labels, "", getHintTitleRes(), getFirstLabelRes(),
				getHintLastLabelRes());
	}

	protected abstract int getHintTitleRes();

	protected abstract int getItemTitleRes();

	protected abstract int getSubItemTitleRes();

	protected abstract int getFirstLabelRes();

	protected abstract int getSubItemFirstLabelRes();

	protected abstract int getHintLastLabelRes();

	protected abstract int getLastLabelRes();

	/**
	 * Reload the items from the database.
	 */
	public final void reload() {
		// Column 0 is the item name and optional column 1 a sub-item; the TreeMap keeps names
		// sorted, and a row with a null sub-item still creates the name's list, possibly empty.
		Cursor cursor = DatabaseManager.getDatabase().rawQuery(getQuery(), null);
		try {
			itemsByName.clear();
			while (cursor.moveToNext()) {
				List subItems = (List) itemsByName.get(cursor.getString(0));
				if (subItems == null) {
					subItems = new ArrayList();
					itemsByName.put(cursor.getString(0), subItems);
				}
				if (!cursor.isNull(1))
					subItems.add(cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
	}

	// OnCancelListener listener
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		// Cancelling a sub-item list goes back to the item list; at other levels the picker just
		// closes.
		if (level == HierarchyPickerLevel.SUB_ITEM)
			showItemLevel();
	}

	// dialog.OnClickListener members
	public void onClick(DialogInterface dialog, int which) {
		// which indexes the shared adapter as showPicker last filled it, so level must still match
		// that picker.
		dialog.dismiss();
		switch (level) {
		case HINT:
			if (which == 0) {
				callback.onSelected(this, "");
			} else if (which == adapter.getCount() - 1) {
				showItemLevel();
			} else {
				HierarchyPickerItem entry = (HierarchyPickerItem) adapter.getItem(which);
				callback.onSelected(this, entry.value);
			}
			break;
		case ITEM:
			if (which == 0) {
				// No item
				callback.onSelected(this, "");
			} else if (which == adapter.getCount() - 1) {
				// Add new...
				callback.onAddNew(this, "");
			} else {
				HierarchyPickerItem entry = (HierarchyPickerItem) adapter.getItem(which);
				selectedName = entry.value;
				// Level is set before showPicker so the next click is read as a sub-item choice.
				level = HierarchyPickerLevel.SUB_ITEM;
				List subItems = (List) itemsByName.get(selectedName);
				if (subItems != null)
					showPicker(subItems, selectedSubItem,
							getSubItemTitleRes(),
							getSubItemFirstLabelRes(), getLastLabelRes());
				else
					// This is a specific item without subitems
					callback.onSelected(this, selectedName);
			}
			break;
		case SUB_ITEM:
			if (which == 0)
				// item only, no subitem
				callback.onSelected(this, selectedName);
			else if (which == adapter.getCount() - 1) {
				// Add new subitem
				callback.onAddNew(this, selectedName);
			} else {
				HierarchyPickerItem entry = (HierarchyPickerItem) adapter.getItem(which);
				selectedSubItem = entry.value;
				callback.onSelected(this, selectedName + ":" + selectedSubItem);
			}
		}
	}
}
