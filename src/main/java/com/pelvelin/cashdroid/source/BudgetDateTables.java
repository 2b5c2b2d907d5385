/*
 * Materialises budget periods for a date window into four temporary tables. BudgetDates holds each
 * period's DateFrom and DateTo, while BudgetAccounts, BudgetCategories and BudgetProjects hold the
 * items each budget covers. The static fields rangeStart and rangeEnd remember the window that is
 * currently built. prepareRange creates or refills the tables only when a requested window reaches
 * outside that window, and rebuildBudget redoes a single budget after it is saved. generateDates
 * steps through each budget's recurrence pattern and then passes the latest period end to
 * ScheduleDates.
 */
package com.pelvelin.cashdroid.source;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;

public final class BudgetDateTables {

    private static final boolean assertionsOff = !DefaultChangeListener.class.desiredAssertionStatus();

    /**
     * Null until prepareRange has built the tables; reset sets both fields back to null, so the
     * next prepareRange takes the creation path.
     */
    private static Date rangeStart;
    private static Date rangeEnd;

    public static void reset() {
        rangeStart = null;
        rangeEnd = null;
    }

    /**
     * Must run inside a transaction. It deletes this budget's rows from all four tables and
     * regenerates them for the remembered window, with the budget query narrowed by ID. Before the
     * first prepareRange it does nothing.
     */
    public static void rebuildBudget(SQLiteDatabase database, long budgetId) {
        if (!assertionsOff && !database.inTransaction())
            throw new AssertionError("Not in transaction");
        if (rangeStart != null) {
            String id = String.valueOf(budgetId);
            database.delete("BudgetDates", "IDBudget = ?", new String[] {id});
            database.delete("BudgetAccounts", "IDBudget = ?", new String[] {id});
            database.delete("BudgetCategories", "IDBudget = ?", new String[] {id});
            database.delete("BudgetProjects", "IDBudget = ?", new String[] {id});
            generateDates(database, " AND ID = " + id, rangeStart, rangeEnd);
        }
    }

    /**
     * Fills budgetTable for one budget and one element kind. When elements of that kind exist,
     * they are copied, and for categories or projects each direct child of an element marked
     * SubElements 'Y' is also added, found by the child's idColumn matching the element's ID. NOT
     * EXISTS keeps a child that is already listed from being added twice, and only one level of
     * children is reached. With no elements of that kind, every row of sourceTable is inserted,
     * plus an extra row with ID 0.
     */
    private static void copyElements(SQLiteDatabase database, long budgetId, String element, String sourceTable, String budgetTable, String idColumn, boolean hasSubElements) {
        String idTxt = String.valueOf(budgetId);
        String[] idTxtArr = new String[] {idTxt, element};
        Cursor cursor =
            database.rawQuery("SELECT ID FROM BudgetElements WHERE IDBudget = ? AND Element = ?",
                    idTxtArr);
        try {
            if (cursor.moveToFirst()) {
                database.execSQL("INSERT INTO " + budgetTable + "(IDBudget, " + idColumn + ")" +
                        " SELECT IDBudget, IDElement FROM BudgetElements WHERE IDBudget = ? AND Element = ?",
                        idTxtArr);
                if (hasSubElements)
                    database.execSQL("INSERT INTO " + budgetTable + "(IDBudget, " + idColumn + ")" +
                        " SELECT BE.IDBudget, IT.ID FROM BudgetElements BE, " + sourceTable + " IT" +
                        " WHERE BE.IDBudget = ? AND BE.Element = ? AND BE.SubElements = 'Y'" +
                        " AND NOT EXISTS(SELECT LS.IDBudget FROM " + budgetTable + " LS" +
                        " WHERE LS.IDBudget = BE.IDBudget AND LS." + idColumn + " = IT.ID)" +
                        " AND BE.IDElement = IT." + idColumn,
                        idTxtArr);
            } else {
                String[] idTxtArr2 = new String[] {idTxt};
                database.execSQL("INSERT INTO " + budgetTable + "(IDBudget, " + idColumn + ")" +
                        " SELECT ?, ID FROM " + sourceTable, idTxtArr2);
                database.execSQL("INSERT INTO " + budgetTable + "(IDBudget, " + idColumn + ") VALUES (?, 0)", idTxtArr2);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * additionalCondition is appended to the SQL as is: empty for a full rebuild, or an ID filter
     * from rebuildBudget. Only budgets that start on or before rangeEnd are read.
     */
    private static void generateDates(SQLiteDatabase database, String additionalCondition, Date rangeStart, Date rangeEnd) {
        if (!assertionsOff && !database.inTransaction())
            throw new AssertionError("Not in transaction");
        String sql = "SELECT ID, Date, Pattern, Ends FROM Budgets WHERE Date <= ?" + additionalCondition;
        Cursor cursor = database.rawQuery(sql, new String[]{MoneyUtils.formatDate(rangeEnd)});
        try {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                RecurrenceIterator iterator = new RecurrenceIterator();
                RecurrenceEnd ends = new RecurrenceEnd();
                // latest period end seen so far, starting from now
                Date maxDate = new Date();
                do {
                    Date nextDate;
                    values.clear();
                    values.put("IDBudget", cursor.getLong(0));
                    iterator.setStartDateText(cursor.getString(1));
                    iterator.parse(cursor.getString(2));
                    ends.parse(cursor.getString(3));
                    Date currentDate = iterator.getCurrentDate();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentDate);
                    boolean finished;
                    // Each pass covers one period, from currentDate to the day before nextDate.
                    // When advance fails, an ONDATE end supplies the closing date and finished
                    // stays true; any other end type leaves the loop without writing the open
                    // period.
                    do {
                        values.put("DateFrom", MoneyUtils.formatDate(currentDate));
                        finished = true;
                        if (iterator.advance()) {
                            finished = iterator.isEnded(ends);
                            nextDate = iterator.getCurrentDate();
                        } else
                            if (ends.getType() == RecurrenceEndType.ONDATE)
                                nextDate = ends.getOnDate();
                            else
                                break;
                        // A period is written only if rangeStart is before nextDate, meaning the
                        // period ends on or after rangeStart. Example with a monthly pattern from
                        // January 1 and a window of March 10 to April 20: January and February are
                        // skipped, March 1–31 and April 1–30 are written, and the loop stops when
                        // currentDate reaches May 1, which is past rangeEnd.
                        if (rangeStart.before(nextDate)) {
                            calendar.setTime(nextDate);
                            calendar.add(Calendar.DAY_OF_MONTH, -1);
                            values.put("DateTo", MoneyUtils.formatDate(calendar.getTime()));
                            database.insertOrThrow("BudgetDates", "", values);
                        }
                        currentDate = nextDate;
                    } while (!finished && !rangeEnd.before(currentDate));
                    // calendar holds the last DateTo written, or the budget's start date if none
                    // was written, and maxDate becomes the later of that value and its previous
                    // one.
                    nextDate = calendar.getTime();
                    if (!maxDate.before(nextDate))
                        nextDate = maxDate;
                    long budgetId = cursor.getLong(0);
                    // The element tables are filled for every budget that was read, even one that
                    // wrote no periods.
                    copyElements(database, budgetId, "A", "Accounts", "BudgetAccounts", "IDAccount", false);
                    copyElements(database, budgetId, "C", "Categories", "BudgetCategories", "IDCategory", true);
                    copyElements(database, budgetId, "P", "Projects", "BudgetProjects", "IDProject", true);
                    maxDate = nextDate;
                } while (cursor.moveToNext());
                // Schedule dates are generated up to the latest period end across all budgets, and
                // never earlier than the current moment; with no budgets, today is used.
                ScheduleDates.generateScheduleDates(database, maxDate);
            } else
                ScheduleDates.generateScheduleDates(database, CashUtils.getToday().getTime());
        } finally {
            cursor.close();
        }
    }

    /**
     * Rebuilds only when no window is held, or when the requested window starts earlier or ends
     * later than the held one. The new window then replaces the old one instead of merging with
     * it. Example: with March 1 to April 30 held, a request for March 10 to April 20 does nothing,
     * while February 15 to March 31 triggers a rebuild that drops April.
     */
    public static void prepareRange(SQLiteDatabase database, Date rangeStart, Date rangeEnd) {
        if (BudgetDateTables.rangeStart == null || BudgetDateTables.rangeStart.after(rangeStart) || BudgetDateTables.rangeEnd.before(rangeEnd)) {
            database.beginTransaction();
            try {
                // The first build creates the tables and indexes, and later builds only empty
                // them, all within one transaction.
                if (BudgetDateTables.rangeStart == null) {
                    database.execSQL("CREATE TEMPORARY TABLE BudgetDates (IDBudget INTEGER NOT NULL, " +
                            "DateFrom DATE NOT NULL, DateTo DATE NOT NULL, " +
                            "FOREIGN KEY (IDBudget) REFERENCES Budgets(ID))");
                    database.execSQL("CREATE TEMPORARY TABLE BudgetAccounts (" +
                            "IDBudget INTEGER NOT NULL, IDAccount INTEGER NOT NULL, " +
                            "FOREIGN KEY (IDBudget) REFERENCES Budgets(ID), " +
                            "FOREIGN KEY (IDAccount) REFERENCES Accounts(ID))");
                    database.execSQL("CREATE TEMPORARY TABLE BudgetCategories (" +
                            "IDBudget INTEGER NOT NULL, IDCategory INTEGER NOT NULL, " +
                            "FOREIGN KEY (IDBudget) REFERENCES Budgets(ID), " +
                            "FOREIGN KEY (IDCategory) REFERENCES Categories(ID))");
                    database.execSQL("CREATE TEMPORARY TABLE BudgetProjects (" +
                            "IDBudget INTEGER NOT NULL, IDProject INTEGER NOT NULL, " +
                            "FOREIGN KEY (IDBudget) REFERENCES Budgets(ID), " +
                            "FOREIGN KEY (IDProject) REFERENCES Projects(ID))");
                    database.execSQL("CREATE INDEX BudgetDatesIDBudget ON BudgetDates (IDBudget)");
                    database.execSQL("CREATE INDEX BudgetDatesDateTo ON BudgetDates (DateTo)");
                    database.execSQL("CREATE INDEX BudgetAccountsIDAccount ON BudgetAccounts (IDAccount)");
                    database.execSQL("CREATE INDEX BudgetCategoriesIDAccount ON BudgetCategories (IDCategory)");
                    database.execSQL("CREATE INDEX BudgetProjectsIDProject ON BudgetProjects (IDProject)");
                } else {
                    database.delete("BudgetDates", null, null);
                    database.delete("BudgetAccounts", null, null);
                    database.delete("BudgetCategories", null, null);
                    database.delete("BudgetProjects", null, null);
                }
                generateDates(database, "", rangeStart, rangeEnd);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // The remembered window is stored only after endTransaction returns normally, so if
            // generation throws, the previous values stay.
            BudgetDateTables.rangeStart = rangeStart;
            BudgetDateTables.rangeEnd = rangeEnd;
        }
    }

}
