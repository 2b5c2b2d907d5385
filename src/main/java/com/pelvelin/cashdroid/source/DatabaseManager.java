/*
 * Shares one writable SQLite database across the app through a reference-counted singleton.
 * Callers register before using getDatabase and unregister when done. The first registration opens
 * the database, and the last unregistration closes it and drops the instance. clearTables empties
 * the chosen tables inside a transaction that the caller already holds.
 */
package com.pelvelin.cashdroid.source;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DatabaseManager {
	private SQLiteDatabase database;
	/**
	 * Removing an unknown reference changes nothing. Once the list is empty the database closes,
	 * and the next register opens a fresh one.
	 */
	public static synchronized void unregister (Object a_reference) {
		if (DatabaseManager.s_instance != null) {
			DatabaseManager manager = DatabaseManager.s_instance;
			manager.references.remove(a_reference);
			boolean empty = manager.references.size() == 0;
			if (empty)
				manager.database.close();
			if (empty)
				DatabaseManager.s_instance = null;
		}
	}
	/**
	 * The same object counts once, however often it registers. Listeners are notified only when a
	 * new instance, and with it a new database connection, was created.
	 */
	public static synchronized void register(Object a_reference) {
		boolean ifNull = s_instance == null; 
		if (ifNull)
			s_instance = new DatabaseManager();
		DatabaseManager manager = s_instance;
		if (manager.references.indexOf(a_reference) < 0)
			manager.references.add(a_reference);
		if (ifNull)
			ChangeNotifier.notifyChanged();
	}
	public static void clearAll(SQLiteDatabase a_database) {
		clearTables(a_database, true, true, true, true, true, true, true);
	}
	/**
	 * Dependent tables go first. Budgets, Reports and Transactions are cleared on their own flag
	 * and also whenever accounts, categories or projects are cleared.
	 */
	public static void clearTables(SQLiteDatabase a_database, boolean a_clearAccounts, boolean a_clearCategories, boolean a_clearProjects, boolean a_clearTransactions, boolean a_clearBudgets, boolean a_clearReports, boolean a_clearExchanges) {
		assert a_database.inTransaction(): "Not in transaction";
		if (a_clearAccounts || a_clearCategories || a_clearProjects || a_clearBudgets)
			a_database.delete("Budgets", null, null);
		if (a_clearAccounts || a_clearCategories || a_clearProjects || a_clearReports)
			a_database.delete("Reports", null, null);
		if (a_clearAccounts || a_clearCategories || a_clearProjects || a_clearTransactions)
			a_database.delete("Transactions", null, null);
		if (a_clearProjects) {
			// Rows with a parent are deleted before the top-level rows, and Groups are deleted
			// before Accounts.
			a_database.delete("Projects", "IDProject > 0", null);
			a_database.delete("Projects", null, null);
		}
		if (a_clearCategories) {
			a_database.delete("Categories", "IDCategory > 0", null);
			a_database.delete("Categories", null, null);
		}
		if (a_clearAccounts) {
			a_database.delete("Groups", null, null);
			a_database.delete("Accounts", null, null);
		}
		if (a_clearExchanges)
			a_database.delete("Exchanges", null, null);
	}
	public static void preload() {
	}
	/**
	 * Valid only between register and the last unregister; with no instance, s_instance is null.
	 */
	public static SQLiteDatabase getDatabase() {
		synchronized (DatabaseManager.class) {
			return DatabaseManager.s_instance.database;
		}
	}
	protected DatabaseManager() {
		this.references = new ArrayList();
		this.database = new CashDroidDatabaseHelper(CashDroidApplication.getAppContext()).getWritableDatabase();
	}
	private ArrayList references;
	private static DatabaseManager s_instance;
}
