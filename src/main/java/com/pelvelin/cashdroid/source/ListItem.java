package com.pelvelin.cashdroid.source;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Base for rows in the accounts list. getViewType must stay below the adapter's type count.
 */
abstract class ListItem {

	final AccountsActivity activity;

	private ListItem(AccountsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Subclasses use this one. The byte is ignored.
	 */
	ListItem(AccountsActivity activity, byte ignored) {
		this(activity);
	}

	public abstract int getViewType();
	public abstract long getId();
	public abstract View getView(LayoutInflater inflater, View convertView);

}
