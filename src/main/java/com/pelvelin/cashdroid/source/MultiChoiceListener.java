/*
 * Copies each checkbox toggle of a multi-choice dialog into the selected flag of the owner's
 * account at the same index.
 */
package com.pelvelin.cashdroid.source;

import android.content.DialogInterface;

final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	final AccountPickerDialog owner;
	
	MultiChoiceListener(AccountPickerDialog owner) {
		this.owner = owner;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		((IdNamePair) owner.accounts.get(which)).selected = isChecked;
    }
	
}
