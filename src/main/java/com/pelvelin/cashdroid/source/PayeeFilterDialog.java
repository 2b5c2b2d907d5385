package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Presents a dialog to select from a list of payees that can be named or blank.
 */
public final class PayeeFilterDialog implements DialogInterface.OnClickListener
{
	/** Holds the list of all available choices. */
	List choices;

	/** Holds the currently selected filters list in the dialog, to be modified only in case of choosing to apply. */
	private TextElementList selectedFilters;

	/** Holds the listener to be informed when selections have been applied. */
	private ApplyListener listener;

	/**
	 * Initializes a new instance of the {@link PayeeFilterDialog} class with the specified filter list and on apply
	 * listener.
	 * 
	 * @param context
	 *            the Android application context to use
	 * @param selectedFilters
	 *            payees to filter for
	 * @param listener
	 *            listener to be informed when selections have been applied
	 */
	public PayeeFilterDialog(final Context context, final TextElementList selectedFilters, final ApplyListener listener)
	{
		// Loads the payee list once, at construction. Payees added later appear only in a newly
		// built dialog.
		this.listener = listener;

		// Initialize the currently selected filters.
		this.selectedFilters = selectedFilters;

		// Initialize the list of payee choices.
		this.choices = new ArrayList();

		// Read from the database the list of existing payees.
		final Cursor cursor = DatabaseManager.getDatabase()
			.rawQuery(
				"SELECT Payee FROM Transactions WHERE IFNULL(Payee, '') <> '' GROUP BY Payee ORDER BY Payee", null);
		// The finally block closes the cursor even if reading a row throws.
		try
		{
			// The query drops null and empty payees and groups duplicates, so each named payee
			// appears once, in sorted order. The blank choice is then appended last.
			while (cursor.moveToNext())
				this.choices.add(new PayeeChoice(this, cursor.getString(0), false));
		}
		finally
		{
			cursor.close();
		}

		// Add the option to list transactions with blank payees.
		this.choices.add(new PayeeChoice(this, context.getString(R.string.blankItem), true));
	}

	/**
	 * Shows the dialog that is to be used to add, delete or toggle payees for the filter selection.
	 */
	public final void show(final Activity activity)
	{
		// Create the dialog that is to be used to select payees.
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Ensure all choices are to be unchecked at the beginning.
		for (final Iterator iterator = this.choices.iterator(); iterator.hasNext();)
			((PayeeChoice)iterator.next()).checked = false;

		// Check and synchronize selections with settings.
		for (final Iterator filterIterator = this.selectedFilters.iterator(); filterIterator.hasNext();)
		{
			// A filter with empty text stands for the blank choice.
			final NullableText filter = (NullableText)filterIterator.next();
			for (final Iterator choiceIterator = this.choices.iterator(); choiceIterator.hasNext();)
			{
				final PayeeChoice choice = (PayeeChoice)choiceIterator.next();
				// The blank choice matches empty filter text. A named choice matches only by
				// exact, case-sensitive equality.
				if (choice.isBlank ? filter.text.length() == 0 : choice.payee.equals(filter.text))
					choice.checked = true;
			}
		}

		// Initialize the items and defaults for all choices to list in the dialog.
		final String items[] = new String[this.choices.size()];
		// items and defaults are index-aligned with choices. PayeeChoiceListener relies on this,
		// because it uses the clicked position as an index into choices.
		final boolean defaults[] = new boolean[this.choices.size()];
		for (int i = 0; i < this.choices.size(); i++)
		{
			items[i] = ((PayeeChoice)this.choices.get(i)).payee;
			defaults[i] = ((PayeeChoice)this.choices.get(i)).checked;
		}

		// Create the choice list.
		builder.setMultiChoiceItems(items, defaults, new PayeeChoiceListener(this));

		// Set dialog properties and show it.
		builder.setTitle(R.string.payeesFilterTitle);
		// Both buttons route to onClick, but only OK writes the selection. Toggles made before
		// Cancel are discarded, because show() rebuilds the checks from selectedFilters each time.
		builder.setPositiveButton(android.R.string.ok, this);
		builder.setNegativeButton(android.R.string.cancel, this);
		final Dialog dialog = builder.create();
		dialog.setOwnerActivity(activity);
		dialog.show();
	}

	/**
	 * The listener interface for receiving the events of clicking OK or Cancel dialog buttons.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// Any other button leaves selectedFilters and the listener untouched.
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			// Reset the filter selection.
			this.selectedFilters.clear();

			for (final Iterator iterator = this.choices.iterator(); iterator.hasNext();)
			{
				final PayeeChoice choice = (PayeeChoice)iterator.next();
				// The blank choice is saved as empty text, which show() maps back to the blank
				// choice.
				if (choice.checked)
					this.selectedFilters.add(new NullableText(choice.isBlank ? "" : choice.payee));
			}

			// Call the specified listener's application method.
			this.listener.apply();
		}
	}
}
