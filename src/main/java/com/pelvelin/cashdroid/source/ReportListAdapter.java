package com.pelvelin.cashdroid.source;

import android.content.Context;

/**
 * Represents a report transaction adapter, which lists the account name, memo and amount.
 */
final class ReportListAdapter extends BaseTransactionAdapter
{
	final ReportListActivity listActivity;

	/**
	 * Initializes a new instance of the {@link ReportListAdapter} class with the specified context.
	 * 
	 * @param context
	 *            application context
	 */
	public ReportListAdapter(final ReportListActivity activity, final Context context)
	{
		// Every item must be a ReportRow, because the overrides below cast without checking.
		super(activity, context);
		this.listActivity = activity;
	}

	/**
	 * Gets the memo associated to the current transaction.
	 */
	@Override
	protected final String getMemo(final TransactionRecord item)
	{
		// Returns the transaction memo.
		return ((ReportRow)item).memo;
	}

	/**
	 * Gets if the current transaction is an outflow or income.
	 */
	@Override
	protected final boolean isOutflow(final TransactionRecord item)
	{
		// The transaction is an outflow when its sign is positive.
		return ((ReportRow)item).sign > 0;
	}

	/**
	 * Gets the account name associated to the current transaction.
	 */
	@Override
	protected final String getSubtitle(final TransactionRecord item)
	{
		// Returns the transaction account name.
		return ((ReportRow)item).account;
	}

	/** Gets the transaction amount reformatted. */
	@Override
	protected final String getTrailingText(final TransactionRecord item)
	{
		// Return the formatted amount.
		return this.formatAmount(((ReportRow)item).balance);
	}
}
