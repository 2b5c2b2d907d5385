/*
 * Alert dialog listing checkable items in an expandable list, with ungrouped items shown as footer
 * rows. A subclass fills the groups and footers lists once in the constructor, refreshes them in
 * refreshGroups each time show runs, and persists them in saveItems when OK is pressed, after
 * which the ApplyListener is called. CheckGroupAdapter and the item classes reach back into the
 * groups list and createItemView.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CheckGroupDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private ApplyListener listener;
	private int footerTextRes;
	List groups;
	private List footers;
	private LayoutInflater inflater;
	private ExpandableListView listView;
	
	public CheckGroupDialog(Context context, int titleRes, int footerTextRes, ApplyListener listener) {
		super(context);
		this.footerTextRes = footerTextRes;
		this.listener = listener;
		View dialogView = LayoutInflater.from(context).inflate(R.layout.check_group_dialog, null);
		setView(dialogView);
		// create some categories of items
		groups = new ArrayList();
		footers = new ArrayList();
		// fillGroups runs inside this base constructor, before any subclass field initializers
		// run, so implementations must not depend on subclass fields.
		fillGroups(groups, footers);
		inflater = LayoutInflater.from(context);
		listView = (ExpandableListView)dialogView.findViewById(R.id.checkList);
		for (Iterator i = footers.iterator(); i.hasNext(); ) {
			RootCheckItem footer = (RootCheckItem) i.next();
			// Footers are added before setAdapter, which ListView requires on older Android
			// versions.
			listView.addFooterView(createItemView(footer, null, false));
		}
		listView.setAdapter(new CheckGroupAdapter(this));
		Resources res = context.getResources();
		setInverseBackgroundForced(true);
		setTitle(titleRes);
		setButton(BUTTON_POSITIVE, res.getString(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, res.getString(android.R.string.cancel), this);
	}

	protected abstract void fillGroups(List groups, List footers);
	
	protected abstract void saveItems(List groups, List footers);
	
	protected abstract void refreshGroups(List groups, List footers, ExpandableListView listView);
	
	View createItemView(CheckBoxItem item, View view, boolean isGroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.check_item_row, null);
			TextView footer = (TextView)view.findViewById(R.id.groupCaption);
			// The caption is set only when a row is inflated; a recycled view keeps the caption
			// state it was created with.
			if (isGroup) footer.setText(footerTextRes);
				else footer.setVisibility(View.GONE);
		}
		CheckBox checkbox = (CheckBox)view.findViewById(R.id.itemCheck);
		checkbox.setChecked(item.checked);
		checkbox.setOnClickListener(item);
		item.bindCheckBox(checkbox);
		TextView textView = (TextView)view.findViewById(R.id.itemLabel);
		textView.setText(item.label);
		return view;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Cancel needs no action here; the dialog closes on either button.
		if (which == BUTTON_POSITIVE) {
			saveItems(groups, footers);
			listener.apply();
		}
	}

	@Override
	public void show() {
		refreshGroups(groups, footers, listView);
		super.show();
	}

}
