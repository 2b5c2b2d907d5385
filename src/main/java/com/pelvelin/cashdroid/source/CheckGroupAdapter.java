/*
 * Exposes CheckGroupDialog's groups list to an ExpandableListView, reading the list on every call
 * rather than copying it, so group and child counts follow whatever the dialog's subclass has put
 * there. Each group's children come from that group's own children list, and every row view is
 * built by the dialog's createItemView, so the adapter holds no state beyond its dialog.
 */
package com.pelvelin.cashdroid.source;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Adapter that reads groups and children directly from the dialog's lists. Those lists must hold
 * GroupCheckItem groups whose children are CheckBoxItem items.
 */
public final class CheckGroupAdapter extends BaseExpandableListAdapter {
	final CheckGroupDialog dialog;
	
	private GroupCheckItem groupAt(int position) {
		
		return (GroupCheckItem) dialog.groups.get(position);
	}

	private CheckBoxItem childAt(int groupPosition, int childPosition) {
		return (CheckBoxItem) ((GroupCheckItem) dialog.groups
				.get(groupPosition)).children.get(childPosition);
	}

	public CheckGroupAdapter(CheckGroupDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public final Object getChild(int groupPosition, int childPosition) {
		
		return childAt(groupPosition, childPosition);
	}

	public final long getChildId(int groupPosition, int childPosition) {
		
		// Ids are the items' row ids; hasStableIds reports false, so the list view does not rely
		// on them staying the same across data changes.
		return childAt(groupPosition, childPosition).rowId;
	}

	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Group and child rows share one layout from createItemView; only group rows pass true,
		// which shows the caption above the checkbox.
		return dialog.createItemView(childAt(groupPosition, childPosition),
				convertView, false);
	}

	public final int getChildrenCount(int groupPosition) {
		
		return ((GroupCheckItem) dialog.groups.get(groupPosition)).children
				.size();
	}

	public final Object getGroup(int groupPosition) {
		
		return groupAt(groupPosition);
	}

	public final int getGroupCount() {
		
		return dialog.groups.size();
	}

	public final long getGroupId(int groupPosition) {
		
		return groupAt(groupPosition).rowId;
	}

	public final boolean hasStableIds() {
		
		return false;
	}

	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}

	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		return dialog.createItemView(groupAt(groupPosition), convertView, true);
	}
}
