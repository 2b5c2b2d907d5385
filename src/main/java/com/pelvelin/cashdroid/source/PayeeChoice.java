package com.pelvelin.cashdroid.source;

/**
 * Represents a popup dialog choice with either a name in the payee field or not.
 */
final class PayeeChoice
{
	/** True in case of whether this is the choice to list all transactions with empty payee fields. */
	public final boolean isBlank;

	/** Payee name in case of not being the option to show blank payees. */
	public final String payee;

	/** True if the choice has been checked, otherwise false. */
	public boolean checked;

	final PayeeFilterDialog owner;

	/**
	 * Initializes a new instance of the {@link PayeeChoice} class with the specified name and whether blank.
	 * 
	 * @param payee
	 *            name of the payee
	 * @param isBlank
	 *            whether the choice is to show blank payees
	 */
	public PayeeChoice(PayeeFilterDialog owner, final String payee, final boolean isBlank)
	{
		this.owner = owner;
		// For the blank choice, payee holds the localized display label, not an empty string.
		// Matching and saving go by isBlank instead.
		this.payee = payee;
		this.isBlank = isBlank;
	}
}
