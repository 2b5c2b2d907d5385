/*
 * Marks every checked row of the reconcile screen as reconciled, then reports success and closes
 * the screen. runInTransaction writes the status. After super.execute returns, execute sets
 * RESULT_OK and finishes the activity.
 */
package com.pelvelin.cashdroid.source;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

final class ReconcileTask extends TransactionAction {
	ReconcileTask(AccountReconcileActivity a_owner) {
		this.activity = a_owner;
	}
	@Override public void execute() {
		super.execute();
		this.activity.setResult(Activity.RESULT_OK);
		this.activity.finish();
	}
	@Override public void runInTransaction(SQLiteDatabase a_database) {
		// One ContentValues with the reconciled status serves every update.
		ContentValues values = new ContentValues();
		values.put("Status", Transaction.statusCode(ReconcileStatus.RECONCILED));
		int count = this.activity.reconcileAdapter.getCount();
		for (int i = 0; i < count; i ++) {
			ReconcileRow item = (ReconcileRow) this.activity.reconcileAdapter.getItem(i);
			if (item.checked) {
				// A row with a positive rowId is a transfer and is updated by rowId in Transfers;
				// any other row updates Transactions by its id.
				if (item.rowId > 0) {
					a_database.update(
						"Transfers",
						values,
						"ID = ?",
						new String[] {
							String.valueOf(item.rowId)
						}
					);
				} else {
					a_database.update(
						"Transactions",
						values,
						"ID = ?",
						new String[] {
							String.valueOf(item.id)
						}
					);
				}
			}
		}
	}
	final AccountReconcileActivity activity;
}
