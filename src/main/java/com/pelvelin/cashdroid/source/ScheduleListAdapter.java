/*
 * List adapter for scheduled transactions that mixes section header rows, marked by an id of 0,
 * with transaction rows. Headers get their own layout and view type, cannot be clicked and only
 * show their category text. Transaction rows set their currency before the base binding, show
 * their account as the subtitle, are always treated as outflows, and are flagged and marked due
 * from the item's own flags.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

final class ScheduleListAdapter extends BaseTransactionAdapter {

	final SchedulesActivity activity;

	public ScheduleListAdapter(SchedulesActivity activity, Context context) {
		super(activity, context);

		this.activity = activity;
	}

	@Override
	protected int getLayoutId(TransactionRecord item) {
		ScheduleListItem listItem = (ScheduleListItem) item;
		// Ids above 0 use the base transaction layout and any others use the header layout; for
		// example, id 0 gives schedule_header.
		return listItem.id > 0 ? super.getLayoutId(listItem) : R.layout.schedule_header;
	}

	@Override
	protected boolean shouldBind(TransactionRecord item, View view) {
		ScheduleListItem listItem = (ScheduleListItem) item;

		// rows without an id are section headers
		if (listItem.id == 0) {
			((TextView) view.findViewById(R.id.text)).setText(listItem.category);
			return false;
		} else {
			// The row's currency is handed to setCurrency before the base class binds the row.
			setCurrency(listItem.currency);
			return super.shouldBind(listItem, view);
		}
	}

	@Override
	protected boolean isOutflow(TransactionRecord line) {
		// Every schedule row counts as an outflow, whatever the record holds.
		return true;
	}

	@Override
	protected String getSubtitle(TransactionRecord transactionRecord) {
		ScheduleListItem item = (ScheduleListItem) transactionRecord;
		return item.account;
	}

	@Override
	protected boolean isFlagged(TransactionRecord item) {
		// The flag comes from the reminder being due, which is separate from the due flag that
		// isDue returns.
		return ((ScheduleListItem) item).reminderDue;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep header and transaction layouts from being recycled into each other.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		ScheduleListItem item = (ScheduleListItem) this.getItem(position);
		// Type 0 is used for transactions and type 1 for headers, using the same id above 0 test
		// as getLayoutId.
		return item.id > 0 ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		ScheduleListItem item = (ScheduleListItem) this.getItem(position);
		// Headers are disabled, so they cannot be selected or clicked.
		return item.id > 0;
	}

	@Override
	protected boolean isDue(TransactionRecord item) {
		// This answers with the due flag, not the id 0 header test used for layouts.
		return ((ScheduleListItem) item).due;
	}
}
