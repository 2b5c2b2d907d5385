package com.pelvelin.cashdroid.source;

/**
 * Represents a single pie slice, with the aggregated value and identifier.
 */
public final class PieSlice
{
	final ReportPieBaseActivity activity;

	/** The unique identifier. */
	long id;

	/** The text field representing the slice name. */
	String label;

	/** The color associated with the pie slice. */
	int color;

	/** The total aggregated value for the slice. */
	long value;

	/** Indicates whether the current pie slice value is positive. */
	boolean isPositive;
	
	/** Holds the percent value of the pie slice. */
	float percent;

	/**
	 * Initializes a new instance of the {@link PieSlice} class with the owner activity.
	 * 
	 * @param activity
	 *            owner report pie activity
	 */
	protected PieSlice(final ReportPieBaseActivity activity)
	{
		// value holds an unsigned number of cents, and isPositive carries the sign. The CSV export
		// negates value when isPositive is false.
		this.activity = activity;
	}
}
