/*
 * Edits one budget: its header in the Budgets table and the accounts, categories and projects it
 * covers in BudgetElements. load reads the header and all elements with one union query. save
 * writes the header, rewrites every element row, and then calls BudgetDateTables.rebuildBudget so
 * the temporary period tables match the new definition. The three element lists are handed out
 * live by their getters, so whatever callers put in them is what save writes.
 */
package com.pelvelin.cashdroid.source;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.Date;

public final class Budget {

    /**
     * Computed once from DefaultChangeListener's assertion status; the guarded checks run only
     * when assertions are enabled.
     */
    private static final boolean assertionsOff = !DefaultChangeListener.class.desiredAssertionStatus();

    public static void deleteBudget(SQLiteDatabase database, long budgetId) {
        if (!assertionsOff && !database.inTransaction())
            throw new AssertionError("Not in transaction");
        database.delete("Budgets", "ID = ?", new String[]{String.valueOf(budgetId)});
    }

    /**
     * These lists are stored in BudgetElements with the tags A, C and P; for categories and
     * projects, the selected flag is stored as SubElements.
     */
    private AccountElementList accountElements = new AccountElementList();
    private CategoryList categoryElements = new CategoryList();
    private ProjectList projectElements = new ProjectList();
    /**
     * Zero until the first save or load, and save uses it to choose between update and insert.
     */
    private long budgetId = 0L;
    private String name  = null;
    private String currency = FilterSettings.getCurrencyOrDefault();
    private String description = "";
    private Date date = CashUtils.getToday().getTime();
    private BigDecimal amount = MoneyUtils.getZeroAmount();
    private RecurrenceRule pattern = new RecurrenceRule();
    private RecurrenceEnd ends = new RecurrenceEnd();

    public Budget() {
        accountElements.clear();
        categoryElements.clear();
        projectElements.clear();
    }

    /**
     * Requires an open transaction from the caller, so the Budgets row, the element rows and the
     * rebuilt temporary tables commit or roll back together.
     */
    public final void save(SQLiteDatabase database) {
        if (!assertionsOff && !database.inTransaction())
            throw new AssertionError("Not in transaction");
        if (!assertionsOff && (name == null || name.length() <= 0))
            throw new AssertionError();
        if (!assertionsOff && currency.length() <= 0)
            throw new AssertionError();
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("Currency", currency);
        values.put("Description", description);
        values.put("Date", MoneyUtils.formatDate(date));
        values.put("Amount", MoneyUtils.toCents(amount));
        values.put("Pattern", pattern.format());
        values.put("Ends", ends.format());
        // On update, the old element rows are deleted and written again in full, so removing an
        // item from a list removes it from the database.
        if (budgetId != 0)  {
            String[] budgetIdArr = new String[] {String.valueOf(budgetId)};
            database.update("Budgets", values, "ID = ?", budgetIdArr);
            database.delete("BudgetElements", "IDBudget = ?", budgetIdArr);
        } else
            budgetId = database.insertOrThrow("Budgets", "", values);
        // values is reused: after clear only IDBudget remains. Account rows are inserted first, so
        // they carry no SubElements column. Category and project rows set SubElements on every
        // pass, with null meaning not selected.
        values.clear();
        values.put("IDBudget", budgetId);
        if (accountElements.size() > 0) {
            values.put("Element", "A");
            for (AccountElement accountElement: accountElements) {
                values.put("IDElement", accountElement.id);
                database.insertOrThrow("BudgetElements", "", values);
            }
        }
        if (categoryElements.size() > 0) {
            values.put("Element", "C");
            for (LabeledItem categoryElement: categoryElements) {
                values.put("IDElement", categoryElement.id);
                values.put("SubElements", categoryElement.selected ? "Y" : null);
                database.insertOrThrow("BudgetElements", "", values);
            }
        }
        if (projectElements.size() > 0) {
            values.put("Element", "P");
            for (CheckedItem projectElement: projectElements) {
                values.put("IDElement", projectElement.id);
                values.put("SubElements", projectElement.selected ? "Y" : null);
                database.insertOrThrow("BudgetElements", "", values);
            }
        }
        BudgetDateTables.rebuildBudget(database, budgetId);
    }

    /**
     * Skips the query when this object already holds budgetId, so a repeated load keeps unsaved
     * edits.
     */
    public final void load(SQLiteDatabase database, long budgetId) {
        if (this.budgetId != budgetId) {
            // The account branch puts its Element filter in the join, so a budget with no accounts
            // still yields one row, with null element columns, that carries the header. The
            // category and project branches filter in WHERE and add rows only for elements that
            // exist. A child item's name is built as parent, separator, child. Example: a budget
            // with no accounts and two categories returns three rows, and the one with a null
            // element is skipped below.
            String sql =
                "SELECT BU.ID, BU.Name, BU.Currency, BU.Amount, BU.Date, BU.Pattern, BU.Ends, BU.Description, " +
                    "BE.IDElement, BE.Element, BE.SubElements, AC.Name FROM Budgets BU " +
                    "LEFT JOIN BudgetElements BE ON BU.ID = BE.IDBudget AND BE.Element = 'A' " +
                    "LEFT JOIN Accounts AC ON BE.IDElement = AC.ID WHERE BU.ID = ?1 " +
                "UNION " +
                "SELECT BU.ID, BU.Name, BU.Currency, BU.Amount, BU.Date, BU.Pattern, BU.Ends, BU.Description, " +
                    "BE.IDElement, BE.Element, BE.SubElements, " +
                    "CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ?2 || CA.Name END FROM Budgets BU " +
                    "LEFT JOIN BudgetElements BE ON BU.ID = BE.IDBudget " +
                    "LEFT JOIN Categories CA ON BE.IDElement = CA.ID " +
                    "LEFT JOIN Categories CP ON CA.IDCategory = CP.ID WHERE BU.ID = ?1 AND BE.Element = 'C' " +
                "UNION " +
                "SELECT BU.ID, BU.Name, BU.Currency, BU.Amount, BU.Date, BU.Pattern, BU.Ends, BU.Description, " +
                    "BE.IDElement, BE.Element, BE.SubElements, " +
                    "CASE WHEN PP.Name IS NULL THEN PR.Name ELSE PP.Name || ?2 || PR.Name END FROM Budgets BU " +
                    "LEFT JOIN BudgetElements BE ON BU.ID = BE.IDBudget " +
                    "LEFT JOIN Projects PR ON BE.IDElement = PR.ID " +
                    "LEFT JOIN Projects PP ON PR.IDProject = PP.ID WHERE BU.ID = ?1 AND BE.Element = 'P' ";
            Cursor cursor = database.rawQuery(sql, new String[] {String.valueOf(budgetId), String.valueOf(FilterSettings.getSubitemsSeparator())});
            try {
                // The header columns are identical on every row, so they are read once from
                // whichever row comes first, because UNION leaves the row order unspecified.
                if (cursor.moveToFirst()) {
                    this.budgetId = cursor.getLong(0);
                    name = cursor.getString(1);
                    currency = cursor.getString(2);
                    description = cursor.getString(7);
                    date = MoneyUtils.parseDate(cursor.getString(4));
                    amount = MoneyUtils.fromCents(cursor.getLong(3));
                    pattern.parse(cursor.getString(5));
                    ends.parse(cursor.getString(6));
                    accountElements.clear();
                    categoryElements.clear();
                    projectElements.clear();
                    do {
                        String element = cursor.getString(9);
                        // A null element comes only from the account branch of a budget without
                        // accounts, and it adds nothing to the lists.
                        if (element != null)
                            if (element.equalsIgnoreCase("A"))
                                accountElements.add(new AccountElement(cursor.getLong(8), cursor.getString(11)));
                            else
                                if (element.equalsIgnoreCase("C"))
                                    categoryElements.add(new LabeledItem(cursor.getLong(8), cursor.getString(11),
                                            !cursor.isNull(10) && cursor.getString(10).equalsIgnoreCase("Y")));
                                else
                                    if (element.equalsIgnoreCase("P"))
                                        projectElements.add(new  CheckedItem(cursor.getLong(8), cursor.getString(11),
                                                !cursor.isNull(10) && cursor.getString(10).equalsIgnoreCase("Y")));
                    } while (cursor.moveToNext());
                } else
                    if (!assertionsOff)
                        throw new AssertionError("Record not found");
            } finally {
                cursor.close();
            }
        }
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final boolean isSaved() {
        return budgetId > 0;
    }

    public final String getName() {
        return name;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final String getCurrency() {
        return currency;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }

    public final Date getDate() {
        return date;
    }

    public final BigDecimal getAmount() {
        return amount;
    }

    public final RecurrenceRule getPattern() {
        return pattern;
    }

    public final RecurrenceEnd getEnds() {
        return ends;
    }

    /**
     * Returns the list itself, not a copy: edits made to it are written by the next save, and load
     * replaces its contents.
     */
    public final AccountElementList getAccountElements() {
        return accountElements;
    }

    public final CategoryList getCategoryElements() {
        return categoryElements;
    }

    public final ProjectList getProjectElements() {
        return projectElements;
    }

}
