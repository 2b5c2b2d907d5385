package com.pelvelin.cashdroid.source;

import android.view.View;
import android.widget.ToggleButton;

/**
 * Transaction row whose toggle records a pending reconcile change.
 */
final class ReconcileRow extends TransactionRecord implements
		View.OnClickListener {
	public ReconcileStatus reconcileState;
	public long rowId;
	public boolean checked;
	final AccountReconcileActivity activity2;

	ReconcileRow(AccountReconcileActivity activity) {
		super(activity);
		activity2 = activity;
	}

	public final void onClick(View v) {
		checked = ((ToggleButton) v).isChecked();
		// A second click on the same row removes the pending change instead of recording the
		// reverse one.
		if (activity2.reconcileChanges.get(id) == null)
			activity2.reconcileChanges.put(id, checked);
		else
			activity2.reconcileChanges.remove(id);
		activity2.onReconcileChanged();
		activity2.reconcileList.refresh();
	}
}
