/*
 * Shows GroupEntry objects in a list, one label per row, and reports each entry's rowId as the
 * row's item id.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class GroupsAdapter extends ArrayAdapter {
	final GroupsActivity activity;
	private LayoutInflater inflater;

	public GroupsAdapter(GroupsActivity activity, Context context) {
		// Resource id 0 is passed because getView inflates group_row itself.
		super(context, 0);
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final long getItemId(int position) {
		// List click callbacks therefore receive the group's database row id rather than the list
		// position.
		return ((GroupEntry) this.getItem(position)).rowId;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		GroupEntry entry = (GroupEntry) this.getItem(position);
		// A recycled view is reused, and only its text is reset.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.group_row, null);
		}

		TextView nameView = (TextView) convertView.findViewById(R.id.group_name);
		nameView.setText(entry.label);

		return convertView;
	}
}
