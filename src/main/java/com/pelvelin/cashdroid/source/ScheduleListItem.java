/*
 * Schedule list row that adds an account name, a currency, and due and reminder-due flags to a
 * transaction record; ScheduleListAdapter reads all of them.
 */
package com.pelvelin.cashdroid.source;

final class ScheduleListItem extends TransactionRecord {

	final SchedulesActivity activity;

	public String account;
	public String currency;

	public boolean due;
	public boolean reminderDue;

	ScheduleListItem(SchedulesActivity activity) {
		super(activity);

		this.activity = activity;
	}
}
