/*
 * Deletes one account inside a database transaction, then tells change listeners that accounts
 * changed and refreshes the accounts screen. If a SQLiteConstraintException is thrown, it shows a
 * long toast and leaves the list as it was.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

final class AccountDeleteTask extends TransactionAction {

	final AccountsActivity activity;
	private final long accountId;
	
	AccountDeleteTask(AccountsActivity activity, long accountId) {
		this.activity = activity;
		this.accountId = accountId;
	}

	@Override
	public final void execute() {
		try {
			super.execute();

			ChangeNotifier.notifyType(EntityType.ACCOUNT);
			activity.reloadAccounts();
		}
		catch (SQLiteConstraintException e) {
			Toast.makeText(activity, R.string.AccountDeleteFailed, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void runInTransaction(SQLiteDatabase database) {
		Account.deleteAccount(database, accountId);
	}

}
