package com.pelvelin.cashdroid.source;

import android.content.Context;
import android.widget.ToggleButton;

/**
 * Implements adapter to display the reconcile transaction items, with a toggle button on each row.
 */
final class ReconcileListAdapter extends BaseTransactionAdapter
{
	final AccountReconcileActivity activity;

	/**
	 * Initializes a new instance of the {@link ReconcileListAdapter} class with the specified context.
	 * 
	 * @param context
	 *            application context
	 */
	public ReconcileListAdapter(final AccountReconcileActivity activity, final Context context)
	{
		super(activity, context);
		this.activity = activity;
	}

	/**
	 * Gets the flag indicating whether the buttons need to be rendered in the row layout.
	 */
	@Override
	protected final boolean isToggleVisible()
	{
		// Always true, so every reconcile row gets a toggle bound by bindToggle.
		return true;
	}

	/** Binds the specified reconcile row toggle button and sets the correct view state. */
	@Override
	protected final void bindToggle(final ToggleButton toggle, final TransactionRecord item)
	{
		// Assign the correct click listener object and initialize the state.
		final ReconcileRow reconcileRow = (ReconcileRow)item;
		// Items must be ReconcileRow instances, and each row handles its own clicks. The listener
		// and state are set on every bind because toggles are recycled with row views.
		toggle.setOnClickListener(reconcileRow);
		toggle.setChecked(reconcileRow.checked);
	}
}
