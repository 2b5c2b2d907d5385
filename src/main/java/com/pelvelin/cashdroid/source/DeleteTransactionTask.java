/*
 * Deletes one transaction by id in runInTransaction. Its execute override calls the base execute,
 * then announces the change for scheduled or regular transactions depending on the flag, and asks
 * the activity to refresh.
 */
package com.pelvelin.cashdroid.source;

import android.database.sqlite.SQLiteDatabase;

final class DeleteTransactionTask extends
  TransactionAction
{

  DeleteTransactionTask(TransactionsBaseActivity transactionsbaseactivity, boolean scheduled, long transactionId)
  {
    this.activity = transactionsbaseactivity;
    this.scheduled = scheduled;
    this.transactionId = transactionId;
  }

  public final void execute()
  {
    super.execute();
    // The flag picks which entity type is announced; it has to match the list the id came from so
    // the right observers are told.
    if (this.scheduled)
      ChangeNotifier.notifyType(EntityType.SCHEDULED);
    else
      ChangeNotifier.notifyType(EntityType.TRANSATION);
    // Refresh comes last so the activity reloads only after the change has been announced.
    this.activity.refreshAfterChange();
  }

  public final void runInTransaction(SQLiteDatabase sqlitedatabase)
  {
    Transaction.delete(sqlitedatabase, this.transactionId);
  }

  final TransactionsBaseActivity activity;
  private final boolean scheduled;
  private final long transactionId;
}
