package com.pelvelin.cashdroid.source;

import java.math.BigDecimal;

/**
 * Represents all the information about a report entry, which is composed by the account name.
 */
final class ReportRow extends TransactionRecord
{
	/** Holds the account name for which the transaction applies. */
	public String account;

	/** Holds the payee or category-based names or combinations. */
	public String csvCategory;

	/** Holds the project for transactions that are classified with a single project. */
	public String project;

	/** Holds the user memo regarding the transaction details. */
	public String memo;
	
	/** Holds the correct transaction sign. */
	public int sign;

	/** The amount of the transaction to be displayed. */
	public BigDecimal balance;

	/**
	 * A positive sign marks an outflow in ReportListAdapter. balance is what the list displays,
	 * while the CSV export writes the inherited amount.
	 */
	final ReportListActivity listActivity;
	
	/**
	 * Initializes a new instance of the {@link ReportRow} class with the specified owner activity.
	 * 
	 * @param activity
	 *            owner activity
	 */
	ReportRow(final ReportListActivity activity)
	{
		super(activity);
		this.listActivity = activity;
	}
}
