/*
 * Toggle-button row that records pending reconcile changes in its activity, keyed by the record's
 * id.
 */
package com.pelvelin.cashdroid.source;

import android.view.View;
import android.widget.ToggleButton;

final class ReconcileRow extends TransactionRecord implements
		View.OnClickListener {
	public ReconcileStatus reconcileState;
	public long rowId;
	public boolean checked;
	final AccountReconcileActivity activity;

	ReconcileRow(AccountReconcileActivity activity) {
		super(activity);
		this.activity = activity;
	}

	public final void onClick(View v) {
		checked = ((ToggleButton) v).isChecked();
		// A second click on a row with a pending entry removes the entry rather than storing the
		// reverse value.
		if (activity.reconcileChanges.get(id) == null)
			activity.reconcileChanges.put(id, checked);
		else
			activity.reconcileChanges.remove(id);
		activity.onReconcileChanged();
		activity.reconcileList.refresh();
	}
}
