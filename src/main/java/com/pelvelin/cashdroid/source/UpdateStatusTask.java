/*
 * Sets the status of one schedule occurrence through ScheduleDates in runInTransaction. Its
 * execute override calls the base execute, then always announces a scheduled-item change and asks
 * the activity to refresh.
 */
package com.pelvelin.cashdroid.source;

import android.database.sqlite.SQLiteDatabase;

final class UpdateStatusTask extends
  TransactionAction
{

  UpdateStatusTask(TransactionsBaseActivity transactionsbaseactivity, long transactionId, int status)
  {
    this.activity = transactionsbaseactivity;
    this.transactionId = transactionId;
    this.status = status;
  }

  public final void execute()
  {
    super.execute();
    // Only the scheduled entity type is announced, since the change is made to a schedule
    // occurrence.
    ChangeNotifier.notifyType(EntityType.SCHEDULED);
    this.activity.refreshAfterChange();
  }

  public final void runInTransaction(SQLiteDatabase sqlitedatabase)
  {
    // The id and status are passed unchanged to ScheduleDates, which decides what the int status
    // means.
    ScheduleDates.updateScheduleOccurrence(sqlitedatabase, this.transactionId, this.status);
  }

  final TransactionsBaseActivity activity;
  private final int status;
  private final long transactionId;
}
