/*
 * Deletes one exchange rate by id in runInTransaction. After super.execute returns, execute
 * announces the exchange change and has the activity reload its list.
 */
package com.pelvelin.cashdroid.source;

import android.database.sqlite.SQLiteDatabase;

final class ExchangeDeleteTask extends TransactionAction {
	ExchangeDeleteTask(ExchangesActivity a_owner, long a_rateId) {
		this.activity = a_owner;
		this.exchangeId = a_rateId;
	}
	@Override public void execute() {
		super.execute();
		ChangeNotifier.notifyType(EntityType.EXCHANGE);
		this.activity.refreshAfterSave();
	}
	@Override public void runInTransaction(SQLiteDatabase a_database) {
		ExchangeRate.deleteById(a_database, this.exchangeId);
	}
	final ExchangesActivity activity;
	private final long exchangeId;
}
