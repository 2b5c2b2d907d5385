/*
 * Maps one row of the Accounts table to a mutable object that is filled through setters and stored
 * with save. An instance is read either by ID with load or by its current name with loadByName,
 * and both can skip the query depending on the ID already held. save updates the row when
 * accountId is nonzero, and otherwise inserts a row and keeps the generated ID. Setting the
 * currency also fixes the number of fraction digits that roundAmount rounds to. The transaction
 * and field checks run only when assertions are enabled.
 */
package com.pelvelin.cashdroid.source;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

public final class Account {

    /**
     * Computed once from the assertion status of DefaultChangeListener; every check guarded by it
     * is skipped when assertions are disabled for that class.
     */
    private static final boolean assertionsOff = !DefaultChangeListener.class.desiredAssertionStatus();

    /**
     * Matching is case-insensitive, and any text other than CCARD or CASH falls back to BANK, so
     * the "Cash", "CCard" and "Bank" strings written by save read back as the same type.
     */
    public static AccountType parseType(String source) {
        AccountType result = AccountType.BANK;
        if (source.equalsIgnoreCase("CCARD"))
            result = AccountType.CCARD;
        else if (source.equalsIgnoreCase("CASH"))
            result = AccountType.CASH;
        return result;
    }

    /**
     * The caller must already have a transaction open; only a delete on the Accounts row is issued
     * here.
     */
    public static void deleteAccount(SQLiteDatabase database, long accountId) {
        if (!assertionsOff && !database.inTransaction())
            throw new AssertionError("Not in transaction");
        database.delete("Accounts", "ID = ?", new String[]{String.valueOf(accountId)});
    }

    /**
     * Zero means the object has no row yet; save inserts in that case and stores the generated ID
     * here.
     */
    long accountId;
    private int position;
    private boolean closed;
    private String name;
    private AccountType type;
    String currency;
    private String description;
    /**
     * Default fraction digits of the current currency, kept in step by setCurrency and used as the
     * scale in roundAmount.
     */
    private int fractionDigits;
    
    public Account() {
        reset();
    }
    
    /**
     * Returns the object to the state of a new, unsaved account, taking the currency from
     * FilterSettings so that fractionDigits is recomputed as well.
     */
    public final Account reset() {
        accountId = 0;
        position = 0;
        closed = false;
        name = null;
        type = AccountType.BANK;
        setCurrency(FilterSettings.getCurrencyOrDefault());
        description = "";
        return this;
    }
    
    /**
     * Does nothing when accountId already equals the requested ID, so a repeated call for the same
     * ID keeps unsaved edits instead of rereading the row. When the row is missing the fields stay
     * unchanged, unless assertions are on.
     */
    public final Account load(SQLiteDatabase database, long accountId) {
        if (this.accountId != accountId) {
            Cursor cursor = database.rawQuery(
                    "SELECT ID, Position, Closed, Name, Type, Currency, Description FROM Accounts WHERE ID = ?",
                    new String[] {String.valueOf(accountId)});
            try {
                if (cursor.moveToFirst()) {
                    this.accountId = cursor.getLong(0);
                    position = cursor.getInt(1);
                    // Closed is stored as text, and only "Y" in either case reads as closed.
                    closed = cursor.getString(2).equalsIgnoreCase("Y");
                    name = cursor.getString(3);
                    setTypeName(cursor.getString(4));
                    setCurrency(cursor.getString(5));
                    description = cursor.getString(6);
                } else
                    if (!assertionsOff)
                        throw new AssertionError("Record not found");
            } finally {
                cursor.close();
            }
        }
        return this;
    }
    
    public final Account setName(String newName) {
        name = newName;
        return this;
    }
    
    /**
     * Rounds half-up at the currency's scale: with 2 digits 1.005 becomes 1.01, and with 0 digits
     * 12.5 becomes 13.
     */
    public final BigDecimal roundAmount(BigDecimal amount) {
        return amount.setScale(fractionDigits, RoundingMode.HALF_UP);
    }
    
    public final void setPosition(int position) {
        this.position = position;
    }
    
    public final void setType(AccountType type) {
        this.type = type;
    }
    
    public final void setClosed(boolean closed) {
        this.closed = closed;
    }
    
    /**
     * Queries by the name field only for an unsaved object; an object that already has an ID
     * returns true without a query. It returns false when name is null or no row matches, and in
     * both cases accountId stays 0.
     */
    public final boolean loadByName(SQLiteDatabase database) {
        boolean result = true;
        if (accountId == 0L) {
            if (name == null)
                result = false;
            else {
                Cursor cursor = database.rawQuery(
                        "SELECT ID, Position, Closed, Type, Currency, Description FROM Accounts WHERE Name = ?",
                        new String[] {name});
                try {
                    if (cursor.moveToFirst()) {
                        accountId = cursor.getLong(0);
                        position = cursor.getInt(1);
                        closed = cursor.getString(2).equalsIgnoreCase("Y");
                        setTypeName(cursor.getString(3));
                        setCurrency(cursor.getString(4));
                        description = cursor.getString(5);
                    } else
                        result = false;        
                } finally {
                    cursor.close();
                }
            }
        }
        return result;
    }
    
    public final Account save(SQLiteDatabase database) {
        if (!assertionsOff && !database.inTransaction())
            throw new AssertionError("Not in transaction");
        // A non-empty name and currency are required before writing, but this is checked only
        // under assertions.
        if (!assertionsOff && (name == null || name.length() <= 0))
            throw new AssertionError();
        if (!assertionsOff && currency.length() <= 0)
            throw new AssertionError();
        ContentValues values = new ContentValues();
        values.put("Position", position);
        values.put("Closed", closed ? "Y" : "N");
        values.put("Name", name);
        String typeTxt;
        // The type is written as mixed-case text, which parseType matches case-insensitively when
        // it is read back.
        switch (type) {
            case CASH:
                typeTxt = "Cash";
                break;
            case CCARD:
                typeTxt = "CCard";
                break;
            default:
                typeTxt = "Bank";
        }
        values.put("Type", typeTxt);
        values.put("Currency", currency);
        values.put("Description", description);
        // The ID decides between update and insert; insertOrThrow throws on failure instead of
        // returning -1, so accountId only receives a real row ID.
        if (accountId != 0)
            database.update("Accounts", values, "ID = ?", new String[] {String.valueOf(accountId)});
        else
            accountId =  database.insertOrThrow("Accounts", "", values);
        return this;
    }
    
    public final boolean isSaved() {
        return accountId > 0L;
    }
    
    public final long getId() {
        return accountId;
    }
    
    public final void setTypeName(String typeName) {
        type = parseType(typeName);
    }
    
    public final int getPosition() {
        return position;
    }
    
    /**
     * The code is assigned first, and then java.util.Currency supplies its default fraction
     * digits, for example 2 for USD and 0 for JPY; an unknown code makes getInstance throw
     * IllegalArgumentException.
     */
    public final void setCurrency(String currency) {
        this.currency = currency;
        fractionDigits = Currency.getInstance(currency).getDefaultFractionDigits();
    }
    
    public final void setDescription(String description) {
        this.description = description;
    }
    
    public final boolean isClosed() {
        return closed;
    }
    
    public final String getName() {
        return name;
    }
    
    public final AccountType getType() {
        return type;
    }
    
    public final String getCurrency() {
        return currency;
    }
    
    public final String getDescription() {
        return description;
    }

}
