/*
 * Lets the user choose currencies in a multi-choice dialog and writes the choice back into a
 * shared CurrencyElementList. All codes are loaded from the database once, at construction. show
 * ticks the codes whose first three characters match a listed prefix. OK replaces the list with
 * the ticked items and then calls the apply listener.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public final class ItemPickerDialog implements DialogInterface.OnClickListener {
    /**
     * DatabaseManager must already hold a registered database, since the codes are read here.
     */
    public ItemPickerDialog(CurrencyElementList a_currencies, ApplyListener a_listener) {
    	this.listener = a_listener;
    	this.currencies = a_currencies;
    	this.items = new ArrayList<CheckItem>();
    	for (String name : (List<String>) CashUtils.loadCurrencyCodes(DatabaseManager.getDatabase(), new ArrayList()))
    		this.items.add(new CheckItem(this, name));
    }
	public void show(Activity a_activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(a_activity);
		// Ticks are rebuilt from the currency list on every show, so a cancelled session leaves
		// nothing behind. Every name needs at least three characters for the prefix match.
		for (CheckItem item : this.items)
			item.checked = false;
		for (CurrencyElement currency : this.currencies)
			for (CheckItem item : this.items)
				if (item.name.substring(0, 3).equals(currency.prefix))
					item.checked = true;
		String[] names = new String[this.items.size()];
		boolean[] checks = new boolean[this.items.size()];
		for (int i = 0; i < this.items.size(); i ++) {
			names[i] = this.items.get(i).name;
			checks[i] = this.items.get(i).checked;
		}
		builder.setMultiChoiceItems(names, checks, new ItemChoiceListener(this));
	    builder.setTitle(R.string.currencies_dialog_title);
	    builder.setPositiveButton(android.R.string.ok, this);
	    builder.setNegativeButton(android.R.string.cancel, this);
	    Dialog dialog = builder.create();
	    dialog.setOwnerActivity(a_activity);
	    dialog.show();
	}
	@Override
	public void onClick(DialogInterface a_dialog, int a_which) {
		// Only OK acts; cancel leaves the currency list unchanged.
		switch (a_which) {
		case DialogInterface.BUTTON_POSITIVE:
			this.currencies.clear();
			for (CheckItem item : this.items)
				if (item.checked)
					this.currencies.add(new CurrencyElement(item.name));
			this.listener.apply();
		}
	}
	private ApplyListener listener;
	private CurrencyElementList currencies;
	List<CheckItem> items;
}
