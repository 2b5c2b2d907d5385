package com.pelvelin.cashdroid.source;

import android.database.sqlite.SQLiteDatabase;

/**
 * Executes an action within a database transaction.
 *
 */
public abstract class TransactionAction implements Action {
    /**
     * Executes the action.
     *
     */
    @Override
    public void execute() {
        SQLiteDatabase database = DatabaseManager.getDatabase();
        // Everything runInTransaction writes is committed together or not at all.
        database.beginTransaction();
        try {
            // Execute the main action
            runInTransaction(database);
            // Finish the transaction successfully
            database.setTransactionSuccessful();
        } finally {
            // If runInTransaction throws, setTransactionSuccessful is skipped, so this rolls back
            // all its changes, and the exception still propagates to the caller.
            database.endTransaction();
        }
    }

    /**
     * Executes the action's content within a database transaction.
     *
     * @param db The database in use.
     */
    public abstract void runInTransaction(SQLiteDatabase db);
}
