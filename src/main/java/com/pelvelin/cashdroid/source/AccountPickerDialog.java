/*
 * Lets the user pick a set of accounts in a multi-choice dialog and writes the choice back into a
 * shared AccountElementList. The constructor reads every account once, ordered by name, into
 * IdNamePair entries. showDialog ticks the entries whose id is in the selection and passes their
 * names and flags to the dialog, with a MultiChoiceListener built on this object. Pressing OK
 * rebuilds the selection from the flags and calls the ApplyListener; Cancel leaves the selection
 * as it was.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AccountPickerDialog implements DialogInterface.OnClickListener {
	List accounts;
	private ApplyListener refresher;
	private AccountElementList selection;

	public AccountPickerDialog(AccountElementList selectedAccounts, ApplyListener listener) {
		refresher = listener;
		selection = selectedAccounts;
		accounts = new ArrayList();
		// The list is built only here, so accounts added after construction never appear in this
		// dialog.
		Cursor cursor = DatabaseManager.getDatabase().rawQuery("SELECT ID, Name FROM Accounts ORDER BY Name", null);
		try {
			while (cursor.moveToNext()) {
				accounts.add(new IdNamePair(this, cursor.getLong(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Ids in the old selection that are not in the loaded list are dropped here, and
				// the new selection follows name order.
				selection.clear();
				Iterator it = accounts.iterator();
				while (it.hasNext()) {
					IdNamePair pair = (IdNamePair) it.next();
					if (pair.selected) {
						selection.add(new AccountElement(pair.id, pair.name));
					}
				}
				refresher.apply();
				return;

			default:
				break;
		}
	}

	public final void showDialog(Activity callerActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(callerActivity);
		Iterator it = accounts.iterator();
		while (it.hasNext()) {
			IdNamePair pair = (IdNamePair) it.next();
			// Flags are reset first so ticks left over from an earlier, cancelled showing do not
			// carry into this one.
			pair.selected = false;
		}
		it = selection.iterator();
		while (it.hasNext()) {
			AccountElement e = (AccountElement) it.next();
			Iterator accountIt = accounts.iterator();
			while (accountIt.hasNext()) {
				IdNamePair pair = (IdNamePair) accountIt.next();
				if ((pair.id == e.id)) {
					pair.selected = true;
				}
			}
		}
		String accs[] = new String[accounts.size()];
		boolean selvals[] = new boolean[accounts.size()];
		for (int i = 0; (i < accounts.size()); i++) {
			accs[i] = ((IdNamePair) accounts.get(i)).name;
			selvals[i] = ((IdNamePair) accounts.get(i)).selected;
		}

		builder.setMultiChoiceItems(accs, selvals, new MultiChoiceListener(this));
		builder.setTitle(R.string.accountsTitle);
		builder.setPositiveButton(android.R.string.ok, this);
		builder.setNegativeButton(android.R.string.cancel, this);
        Dialog dialog = builder.create();
        dialog.setOwnerActivity(callerActivity);
        dialog.show();
	}
}
