/*
 * Multi-choice listener that copies each tick into owner.items at the clicked position, so that
 * list must follow the dialog's entry order.
 */
package com.pelvelin.cashdroid.source;

import android.content.DialogInterface;

final class ItemChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final ItemPickerDialog owner;
	ItemChoiceListener(ItemPickerDialog a_owner) { this.owner = a_owner; }
	@Override public void onClick(DialogInterface a_dialog, int a_which, boolean a_isChecked) {
		this.owner.items.get(a_which).checked = a_isChecked;
	}
}
