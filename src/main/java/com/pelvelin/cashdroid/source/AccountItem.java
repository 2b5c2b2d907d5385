/*
 * One entry in the export dialog's account spinner: a title, an SQL WHERE clause for the accounts
 * query, and whether the entry is a single account.
 */
package com.pelvelin.cashdroid.source;

final class AccountItem {
	final ExportDialog dialog;
	public boolean isAccount;
	public String filter;
	public String title;
	
	public AccountItem(ExportDialog aDialog, String aTitle) {
		dialog = aDialog;
		title = aTitle;
		// An empty filter adds no WHERE clause, so every account is exported.
		filter = "";
		isAccount = false;
	}
	
	public AccountItem(ExportDialog aDialog, String aTitle, String aFilter, boolean aIsAccount) {
		dialog = aDialog;
		title = aTitle;
		filter = aFilter;
		isAccount = aIsAccount;
	}
	
	@Override
	public final String toString() {
		return title;
	}
}
