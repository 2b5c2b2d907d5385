/*
 * Creates, on demand, a temporary CategoryTransfers table with a single row whose ID is -1.
 * invalidate marks the table as needed, and ensureTable builds it inside its own transaction. The
 * flag starts false, so ensureTable does nothing until invalidate is called, and it clears the
 * flag only after a successful commit.
 */
package com.pelvelin.cashdroid.source;

import android.database.sqlite.SQLiteDatabase;

public final class CategoryTransferTable {

    private static boolean pending;
    
    public static void invalidate() {
        pending = true;
    }

    public static void ensureTable(SQLiteDatabase database) {
        if (pending) {
            database.beginTransaction();
            try {
                database.execSQL("CREATE TEMPORARY TABLE CategoryTransfers (ID INTEGER NOT NULL, Name TEXT, Color INTEGER)");
                database.execSQL("INSERT INTO CategoryTransfers(ID) VALUES(-1)");
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            pending = false;
        }
    }

}
