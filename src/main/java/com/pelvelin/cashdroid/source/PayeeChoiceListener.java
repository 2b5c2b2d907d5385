package com.pelvelin.cashdroid.source;

import android.content.DialogInterface;

/**
 * Copies each checkbox toggle into the owner's choices. The which argument is a position in
 * choices, since the dialog items were built in that same order.
 */
final class PayeeChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
	final PayeeFilterDialog owner;

	/**
	 * Initializes a new instance of the {@link PayeeChoiceListener} class with the specified owner dialog.
	 * 
	 * @param owner
	 *            the dialog holding the list of all available choices.
	 */
	PayeeChoiceListener(final PayeeFilterDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked)
	{
		((PayeeChoice)this.owner.choices.get(which)).checked = isChecked;
	}
}
