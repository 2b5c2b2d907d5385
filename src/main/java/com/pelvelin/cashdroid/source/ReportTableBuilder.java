/*
 * Fills temporary report-filter tables for payees, accounts, categories, projects and currencies
 * from a Report's chosen elements, all in one database transaction. A static flag decides whether
 * the tables are created or only emptied. enableRebuild must therefore be called before the first
 * fill on a connection, since SQLite temporary tables exist only for that connection.
 */
package com.pelvelin.cashdroid.source;

import android.database.sqlite.SQLiteDatabase;

public final class ReportTableBuilder {
	
	/**
	 * Starts false; set by enableRebuild and cleared only after a fill that didn't throw.
	 */
	private static boolean rebuildRequired;
	
	public static void enableRebuild() {
		rebuildRequired = true;
	}

	public static void fillReportTables(SQLiteDatabase db, Report report) {
		db.beginTransaction();
		try {
			if (rebuildRequired) {
				db.execSQL("CREATE TEMPORARY TABLE ReportPayees (Name TEXT NOT NULL)");
				db.execSQL("CREATE TEMPORARY TABLE ReportAccounts (IDAccount INTEGER NOT NULL, FOREIGN KEY (IDAccount) REFERENCES Accounts(ID))");
				db.execSQL("CREATE TEMPORARY TABLE ReportCategories (IDCategory INTEGER NOT NULL, FOREIGN KEY (IDCategory) REFERENCES Categories(ID))");
				db.execSQL("CREATE TEMPORARY TABLE ReportProjects (IDProject INTEGER NOT NULL, FOREIGN KEY (IDProject) REFERENCES Projects(ID))");
				db.execSQL("CREATE TEMPORARY TABLE ReportCurrencies (Code TEXT NOT NULL)");
			} else {
				db.delete("ReportPayees", null, null);
				db.delete("ReportAccounts", null, null);
				db.delete("ReportCategories", null, null);
				db.delete("ReportProjects", null, null);
				db.delete("ReportCurrencies", null, null);
			}
			for (NullableText item : report.getTextElements())
				db.execSQL("INSERT INTO ReportPayees(Name) VALUES(?)", new String[] { String.valueOf(item.text) });
			for (AccountElement item : report.getAccountElements())
				db.execSQL("INSERT INTO ReportAccounts(IDAccount) VALUES(?)", new String[] { String.valueOf(item.id) });
			for (LabeledItem item : report.getCategoryElements()) {
				String[] args = new String[] { String.valueOf(item.id) };
				db.execSQL("INSERT INTO ReportCategories(IDCategory) VALUES(?)", args);
				// A selected category also adds its direct children: if 5 has children 7 and 9,
				// the table gets 5, 7 and 9.
				if (item.selected)
					db.execSQL("INSERT INTO ReportCategories(IDCategory) SELECT ID FROM Categories WHERE IDCategory = ?", args);
			}
			for (CheckedItem item : report.getProjectElements()) {
				String[] args = new String[] { String.valueOf(item.id) };
				db.execSQL("INSERT INTO ReportProjects(IDProject) VALUES(?)", args);
				if (item.selected)
					db.execSQL("INSERT INTO ReportProjects(IDProject) SELECT ID FROM Projects WHERE IDProject = ?", args);
			}
			for (CurrencyElement item : report.getCurrencyElements())
				db.execSQL("INSERT INTO ReportCurrencies(Code) VALUES(?)", new String[] { String.valueOf(item.prefix) });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// An exception skips this line, so after the rollback the next fill creates the tables
		// again.
		rebuildRequired = false;
	}
}
