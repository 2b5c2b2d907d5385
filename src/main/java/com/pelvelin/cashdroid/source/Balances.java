/*
 * Computes an account's balance as a single SQL sum over its own transactions plus the transfers
 * that reference it. The public methods differ only in the date comparison and the status filter
 * they pass.
 */
package com.pelvelin.cashdroid.source;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public final class Balances {

    /**
     * Counts entries strictly before the given date and excludes void ones.
     */
    public static long balanceBefore(SQLiteDatabase database, String accountId, String date) {
        return sumTransactions(database, accountId, date, "<", ReconcileStatus.VOID, "<>");
    }
    
    /**
     * Both branches of the union leave out transactions that have a Schedules row, and the
     * transfer branch takes its date from the parent transaction. The placeholder ?1 serves both
     * branches. dateCondition and statusCondition are spliced into the SQL text, and the callers
     * here pass only fixed operators. IFNULL turns a missing status into an empty string, so those
     * rows are compared instead of being dropped by a NULL result.
     */
    private static long sumTransactions(SQLiteDatabase database, String accountId, String date, String dateCondition, ReconcileStatus status, String statusCondition) {
        long result = 0L;
        String statusCode = Transaction.statusCode(status);
        Cursor cursor = database.rawQuery(
                "SELECT SUM(Amount) FROM (" +
                "SELECT TS.Amount AS Amount FROM Transactions TS LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction " +
                "WHERE SC.ID IS NULL AND TS.IDAccount = ?1 AND TS.Date " + dateCondition + " ?2 AND IFNULL(TS.Status, '') " + statusCondition + " ?3 " +
                "UNION ALL " +
                "SELECT TR.Amount AS Amount FROM Transfers TR, Transactions TS LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction " +
                "WHERE SC.ID IS NULL AND TR.IDAccount = ?1 AND TS.Date " + dateCondition + " ?2 AND IFNULL(TR.Status, '') " + statusCondition + " ?3 " +
                "AND TR.IDTransaction = TS.ID" +
                ")",
                new String[] {accountId, date, statusCode});
        try {
            if (cursor.moveToFirst())
                result = cursor.getLong(0);
        } finally {
            cursor.close();
        }
        return result;
    }
    
    public static long balanceOnDate(SQLiteDatabase database, String accountId, Date date) {
        return sumTransactions(database, accountId, MoneyUtils.formatDate(date), "<=", ReconcileStatus.VOID, "<>");
    }
    
    /**
     * Counts only reconciled entries, up to and including the date.
     */
    public static long reconciledBalance(SQLiteDatabase database, String accountId, String date) {
        return sumTransactions(database, accountId, date, "<=", ReconcileStatus.RECONCILED, "=");
    }

}
