/*
 * Turns a choice-dialog tap into a StringCallback result. Rows at or past index yield their name
 * from names, and rows before it yield null.
 */
package com.pelvelin.cashdroid.source;

import android.content.DialogInterface;

import java.util.List;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
	private final int index;
	private final StringCallback callback;
	private final List names;

	ChoiceClickListener(final int index, final StringCallback callback,
			final List names) {
		this.index = index;
		this.callback = callback;
		this.names = names;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		// With index 1 and names [cloud entry, a.qif], row 0 gives null and row 1 gives "a.qif".
		if (which >= this.index) {
			this.callback.onChosen((String) names.get(which));
		} else {
			this.callback.onChosen(null);
		}
	}
}
