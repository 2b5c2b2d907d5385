/*
 * Holds one Groups row and the accounts linked to it through GroupAccounts, read and written
 * through SQLiteDatabase. load fills the object once per id and returns it for chaining; callers
 * then change the name, position or account list and call save inside an open transaction. An id
 * of 0 marks a group not yet stored, and save replaces the stored membership with the current
 * list.
 */
package com.pelvelin.cashdroid.source;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class AccountGroup {

	private AccountElementList accounts = new AccountElementList();
	private long id = 0;
	private int position = 0;
	private String name = null;
	
	public AccountGroup() {
		accounts.clear();
	}
	
	public static void deleteById(SQLiteDatabase database, long id) {
		assert database.inTransaction() : "Not in transaction";
		database.delete("Groups", "ID = ?", new String[]{ String.valueOf(id) });
	}
	
	/**
	 * Skips the query when this id is already loaded, so a new object asked for id 0 stays empty.
	 * The left joins give one row per linked account, or a single row with null account columns
	 * for a group without accounts.
	 */
	public AccountGroup load(SQLiteDatabase database, long id) {
		if (this.id != id) {
			Cursor cursor = database.rawQuery(
					"SELECT GR.ID, GR.Position, GR.Name, GA.IDAccount, AC.Name FROM Groups GR " +
					  "LEFT JOIN GroupAccounts GA ON GR.ID = GA.IDGroup " +
					  "LEFT JOIN Accounts AC ON GA.IDAccount = AC.ID WHERE GR.ID = ?",
					new String[]{ String.valueOf(id) });
			try {
				if (cursor.moveToFirst()) {
					this.id = cursor.getLong(0);
					this.position = cursor.getInt(1);
					this.name = cursor.getString(2);
					this.accounts.clear();
					if (!cursor.isNull(3)) {
						do {
							accounts.add(new AccountElement(cursor.getLong(3), cursor.getString(4)));
						} while (cursor.moveToNext());
					}
				} else {
					assert false : "Record not found";
				}
			} finally {
				cursor.close();
			}
		}
		return this;
	}
	
	public AccountGroup setName(String name) {
		this.name = name;
		return this;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void save(SQLiteDatabase database) {
		assert database.inTransaction() : "Not in transaction";
		assert name != null && name.length() > 0;
		
		ContentValues values = new ContentValues();
		
		values.put("Position", position);
		values.put("Name", name);
		
		if (id != 0) {
			String[] idArgs = new String[]{ String.valueOf(id) };
			database.update("Groups", values, "ID = ?", idArgs);
			// Old links are deleted before the loop below reinserts the list, so the stored
			// membership matches it exactly.
			database.delete("GroupAccounts", "IDGroup = ?", idArgs);
		} else {
			id = database.insertOrThrow("Groups", "", values);
		}
		
		if (accounts.size() > 0) {
			values.clear();
			values.put("IDGroup", id);
			for (AccountElement element : accounts) {
				values.put("IDAccount", element.id);
				database.insertOrThrow("GroupAccounts", "", values);
			}
		}
	}

	public boolean exists() {
		return id > 0;
	}
	
	public long getId() {
		return id;
	}

	public int getPosition() {
		return position;
	}
	
	public String getName() {
		return name;
	}

	public AccountElementList getAccounts() {
		return accounts;
	}
}
