/*
 * Base for rows of the accounts list: each row supplies its own id, view type and view, and keeps
 * the activity.
 */
package com.pelvelin.cashdroid.source;

import android.view.LayoutInflater;
import android.view.View;

abstract class ListItem {

	final AccountsActivity activity;

	ListItem(AccountsActivity activity) {
		this.activity = activity;
	}

	public abstract int getViewType();
	public abstract long getId();
	public abstract View getView(LayoutInflater inflater, View convertView);

}
