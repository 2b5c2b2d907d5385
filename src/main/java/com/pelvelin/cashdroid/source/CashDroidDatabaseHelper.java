/*
 * Creates and migrates the app's SQLite schema for accounts, categories, projects, transactions
 * with their splits, transfers and schedules, exchange rates, budgets, reports and account groups.
 * It also seeds a new database with default accounts and categories taken from string-array
 * resources. The platform helper calls onCreate when the database file is new and calls onUpgrade
 * when the stored schema version is below the version passed to the constructor. Much of the
 * integrity logic lives in SQL triggers rather than Java. The triggers block deletes of rows that
 * are still in use, cascade deletes to child rows, and limit category and project trees to two
 * levels.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class CashDroidDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Taken from the desired assertion status of DatabaseManager. When assertions are enabled for
	 * that class, a failure while seeding defaults throws an AssertionError instead of only
	 * printing the stack trace.
	 */
	private static final boolean assertionsDisabled = !DatabaseManager.class.desiredAssertionStatus();

	public CashDroidDatabaseHelper(Context context) {
		// The helper opens the file "CashDroid.db" with the default cursor factory at schema
		// version 40. A stored version below 40 sends the open through onUpgrade, and a new file
		// goes through onCreate.
		super(context, "CashDroid.db", null, 40);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Each statement runs on the db handed in by the helper, so the whole schema is built in
		// the one open call. Amount columns in all tables are INTEGER, so callers store money as
		// whole units of some scale, not as floats.
		db.execSQL("CREATE TABLE Accounts (ID INTEGER PRIMARY KEY AUTOINCREMENT, Position INTEGER NOT NULL DEFAULT 0, Closed TEXT(1) NOT NULL DEFAULT 'N', Name TEXT NOT NULL, Type TEXT(5) NOT NULL, Currency TEXT(3) NOT NULL, Description TEXT)");
		// IDCategory points to the parent row in the same table, and NULL marks a root category.
		// Projects below use the same scheme with IDProject.
		db.execSQL("CREATE TABLE Categories (ID INTEGER PRIMARY KEY AUTOINCREMENT, IDCategory INTEGER, Name TEXT NOT NULL, Color INTEGER NOT NULL, FOREIGN KEY (IDCategory) REFERENCES Categories(ID))");
		db.execSQL("CREATE TABLE Projects (ID INTEGER PRIMARY KEY AUTOINCREMENT, IDProject INTEGER, Name TEXT NOT NULL, FOREIGN KEY (IDProject) REFERENCES Projects(ID))");
		db.execSQL("CREATE TABLE Transactions (ID INTEGER PRIMARY KEY AUTOINCREMENT, Date DATE NOT NULL, IDAccount INTEGER NOT NULL, IDCategory INTEGER, IDProject INTEGER, Payee TEXT, Amount INTEGER NOT NULL, Memo TEXT, Status TEXT(1), FOREIGN KEY (IDAccount) REFERENCES Accounts(ID), FOREIGN KEY (IDCategory) REFERENCES Categories(ID), FOREIGN KEY (IDProject) REFERENCES Projects(ID))");
		db.execSQL("CREATE TABLE Splits (ID INTEGER PRIMARY KEY AUTOINCREMENT, IDTransaction INTEGER NOT NULL, IDCategory INTEGER, IDProject INTEGER, Amount INTEGER NOT NULL, Memo TEXT, FOREIGN KEY (IDTransaction) REFERENCES Transactions(ID), FOREIGN KEY (IDCategory) REFERENCES Categories(ID), FOREIGN KEY (IDProject) REFERENCES Projects(ID))");
		db.execSQL("CREATE TABLE Transfers (ID INTEGER PRIMARY KEY AUTOINCREMENT, IDTransaction INTEGER NOT NULL, IDSplit INTEGER, IDAccount INTEGER NOT NULL, Amount INTEGER, Status TEXT(1), FOREIGN KEY (IDTransaction) REFERENCES Transactions(ID), FOREIGN KEY (IDSplit) REFERENCES Splits(ID), FOREIGN KEY (IDAccount) REFERENCES Accounts(ID))");
		db.execSQL("CREATE TABLE Schedules (ID INTEGER PRIMARY KEY AUTOINCREMENT,IDTransaction INTEGER NOT NULL, Pattern TEXT(10) NOT NULL, Skipped TEXT, Ends TEXT(11), Notification INTEGER, FOREIGN KEY (IDTransaction) REFERENCES Transactions(ID))");
		db.execSQL("CREATE TABLE Exchanges (ID INTEGER PRIMARY KEY AUTOINCREMENT, Date DATE NOT NULL, CurrencyFrom TEXT(3) NOT NULL, CurrencyTo TEXT(3) NOT NULL, Exchange FLOAT NOT NULL)");
		db.execSQL("CREATE TABLE Budgets (ID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT NOT NULL, Currency TEXT(3) NOT NULL, Amount INTEGER NOT NULL, Date DATE NOT NULL, Pattern TEXT(10) NOT NULL, Ends TEXT(11), Description TEXT)");
		db.execSQL("CREATE TABLE BudgetElements (ID INTEGER PRIMARY KEY AUTOINCREMENT, IDBudget INTEGER NOT NULL, IDElement INTEGER NOT NULL, Element TEXT(1) NOT NULL, SubElements TEXT(1), FOREIGN KEY (IDBudget) REFERENCES Budgetes(ID))");
		db.execSQL("CREATE TABLE Reports (ID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT NOT NULL, Type TEXT NOT NULL,Period TEXT NOT NULL,Sign TEXT NOT NULL,Currency TEXT(3) NOT NULL)");
		db.execSQL("CREATE TABLE ReportIDElements (ID INTEGER PRIMARY KEY AUTOINCREMENT, IDReport INTEGER NOT NULL, IDElement INTEGER NOT NULL, Element TEXT(1) NOT NULL, SubElements TEXT(1), FOREIGN KEY (IDReport) REFERENCES Reports(ID))");
		db.execSQL("CREATE TABLE ReportTextElements (ID INTEGER PRIMARY KEY AUTOINCREMENT, IDReport INTEGER NOT NULL, TextElement TEXT NOT NULL, Element TEXT(1) NOT NULL, FOREIGN KEY (IDReport) REFERENCES Reports(ID))");

		db.execSQL("CREATE TABLE Groups (ID INTEGER PRIMARY KEY AUTOINCREMENT, Position INTEGER NOT NULL DEFAULT 0, Name TEXT NOT NULL)");
		db.execSQL("CREATE TABLE GroupAccounts (ID INTEGER PRIMARY KEY AUTOINCREMENT, IDGroup INTEGER NOT NULL, IDAccount INTEGER NOT NULL)");

		// Each stored rate appears twice in this view: once as stored, and once with From and To
		// swapped and the rate negated. A stored row of (d, EUR, USD, 0.5) also yields (d, USD,
		// EUR, -0.5), so a lookup can query either direction with a single pair of currency
		// columns.
		db.execSQL("CREATE VIEW ExchangesAll AS SELECT EX.Date AS Date, EX.CurrencyFrom AS CurrencyFrom, EX.CurrencyTo AS CurrencyTo, EX.Exchange AS Exchange FROM Exchanges EX UNION ALL SELECT EX.Date AS Date, EX.CurrencyTo AS CurrencyFrom, EX.CurrencyFrom AS CurrencyTo, - EX.Exchange AS Exchange FROM Exchanges EX");

		// The name indexes on categories and projects include the parent column. A child name only
		// has to be unique under its own parent, so two different parents may each have a child
		// with the same name.
		db.execSQL("CREATE UNIQUE INDEX AccountsName ON Accounts (Name)");
		db.execSQL("CREATE UNIQUE INDEX CategoriesName ON Categories (Name, IDCategory)");
		db.execSQL("CREATE UNIQUE INDEX ProjectsName ON Projects (Name, IDProject)");

		// These plain indexes cover the columns that the delete triggers and per-account lookups
		// filter on.
		db.execSQL("CREATE INDEX TransactionsDate ON Transactions (Date)");
		db.execSQL("CREATE INDEX TransactionsAccount ON Transactions (IDAccount, Status)");
		db.execSQL("CREATE INDEX TransactionsCategory ON Transactions (IDCategory)");
		db.execSQL("CREATE INDEX TransactionsProject ON Transactions (IDProject)");
		db.execSQL("CREATE INDEX SplitsTransaction ON Splits (IDTransaction)");
		db.execSQL("CREATE INDEX TransfersAccount ON Transfers (IDAccount)");
		db.execSQL("CREATE INDEX SchedulesTransaction ON Schedules (IDTransaction)");

		// This index allows at most one transfer row for each transaction and split pair.
		db.execSQL("CREATE UNIQUE INDEX TransfersTransactionSplit ON Transfers (IDTransaction, IDSplit)");
		// Together with ExchangeOnInsert and ExchangeOnUpdate, this index keeps one rate per date
		// and unordered currency pair. The index blocks a second (d, EUR, USD) row, and the
		// triggers block a (d, USD, EUR) row once the first exists.
		db.execSQL("CREATE UNIQUE INDEX ExchangesDate ON Exchanges (Date, CurrencyFrom, CurrencyTo)");

		db.execSQL("CREATE UNIQUE INDEX BudgetsName ON Budgets (Name)");
		db.execSQL("CREATE INDEX BudgetElementsBudget ON BudgetElements (IDBudget)");
		// An account, category or project can be listed only once per budget. Element holds the
		// letter that says which kind of row IDElement points to, and the delete triggers use 'A',
		// 'C' and 'P'.
		db.execSQL("CREATE UNIQUE INDEX BudgetElementsElements ON BudgetElements (IDElement, Element, IDBudget)");

		db.execSQL("CREATE UNIQUE INDEX ReportsName ON Reports (Name)");
		db.execSQL("CREATE INDEX ReportIDElementsReport ON ReportIDElements (IDReport)");
		db.execSQL("CREATE INDEX ReportTextElementsReport ON ReportTextElements (IDReport)");
		db.execSQL("CREATE UNIQUE INDEX ReportIDElementsElements ON ReportIDElements (IDElement, Element, IDReport)");
		db.execSQL("CREATE UNIQUE INDEX ReportTextElementsElements ON ReportTextElements (TextElement, Element, IDReport)");

		db.execSQL("CREATE UNIQUE INDEX GroupsName ON Groups (Name)");
		db.execSQL("CREATE UNIQUE INDEX GroupAccountsAccountGroup ON GroupAccounts (IDAccount, IDGroup)");

		// An account that any transaction or transfer still refers to cannot be deleted, because
		// RAISE(FAIL) aborts the statement. Otherwise the trigger first removes the account's
		// report, budget and group links, so no element rows point at a missing ID.
		db.execSQL("CREATE TRIGGER AccountOnDelete BEFORE DELETE ON Accounts FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT IDAccount FROM Transactions WHERE IDAccount = OLD.ID UNION SELECT IDAccount FROM Transfers WHERE IDAccount = OLD.ID); DELETE FROM ReportIDElements WHERE IDElement = OLD.ID AND Element = 'A'; DELETE FROM BudgetElements WHERE IDElement = OLD.ID AND Element = 'A'; DELETE FROM GroupAccounts WHERE IDAccount = OLD.ID; END");

		// The first check fails when the chosen parent already has a parent, so trees stay two
		// levels deep. The second check rejects duplicate root names, which the unique index does
		// not catch because SQLite treats NULL parents as distinct values. For example, inserting
		// a root "Food" fails when a root "Food" already exists.
		db.execSQL("CREATE TRIGGER CategoriesOnInsert BEFORE INSERT ON Categories FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT ID FROM Categories WHERE IDCategory > 0 AND ID = NEW.IDCategory); SELECT RAISE(FAIL, 'error 2') WHERE EXISTS(SELECT ID FROM Categories WHERE IDCategory IS NULL AND NEW.IDCategory IS NULL AND Name = NEW.Name); END");
		// This is the same rule as on insert. The ID <> NEW.ID test lets a root row be updated
		// without clashing with its own name.
		db.execSQL("CREATE TRIGGER CategoriesOnUpdate BEFORE UPDATE ON Categories FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT ID FROM Categories WHERE IDCategory > 0 AND ID = NEW.IDCategory); SELECT RAISE(FAIL, 'error 2') WHERE EXISTS(SELECT ID FROM Categories WHERE IDCategory IS NULL AND NEW.IDCategory IS NULL AND Name = NEW.Name AND ID <> NEW.ID); END");
		// A category cannot be deleted while it has child categories or while splits or
		// transactions use it. When deletion is allowed, its report and budget references are
		// removed first.
		db.execSQL("CREATE TRIGGER CategoryOnDelete BEFORE DELETE ON Categories FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT IDCategory FROM Categories WHERE IDCategory = OLD.ID UNION SELECT IDCategory FROM Splits WHERE IDCategory = OLD.ID UNION SELECT IDCategory FROM Transactions WHERE IDCategory = OLD.ID); DELETE FROM ReportIDElements WHERE IDElement = OLD.ID AND Element = 'C'; DELETE FROM BudgetElements WHERE IDElement = OLD.ID AND Element = 'C'; END");

		db.execSQL("CREATE TRIGGER ProjectsOnInsert BEFORE INSERT ON Projects FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT ID FROM Projects WHERE IDProject > 0 AND ID = NEW.IDProject); SELECT RAISE(FAIL, 'error 2') WHERE EXISTS(SELECT ID FROM Projects WHERE IDProject IS NULL AND NEW.IDProject IS NULL AND Name = NEW.Name); END");
		db.execSQL("CREATE TRIGGER ProjectsOnUpdate BEFORE UPDATE ON Projects FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT ID FROM Projects WHERE IDProject > 0 AND ID = NEW.IDProject); SELECT RAISE(FAIL, 'error 2') WHERE EXISTS(SELECT ID FROM Projects WHERE IDProject IS NULL AND NEW.IDProject IS NULL AND Name = NEW.Name AND ID <> NEW.ID); END");
		db.execSQL("CREATE TRIGGER ProjectOnDelete BEFORE DELETE ON Projects FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT IDProject FROM Projects WHERE IDProject = OLD.ID UNION SELECT IDProject FROM Splits WHERE IDProject = OLD.ID UNION SELECT IDProject FROM Transactions WHERE IDProject = OLD.ID); DELETE FROM ReportIDElements WHERE IDElement = OLD.ID AND Element = 'P'; DELETE FROM BudgetElements WHERE IDElement = OLD.ID AND Element = 'P'; END");

		// Deleting a transaction also deletes its transfers, splits and schedules.
		// SchedulerOnDelete below also deletes a schedule's transaction, so deleting either side
		// removes both.
		db.execSQL("CREATE TRIGGER TransactionOnDelete BEFORE DELETE ON Transactions FOR EACH ROW BEGIN DELETE FROM Transfers WHERE IDTransaction = OLD.ID; DELETE FROM Splits WHERE IDTransaction = OLD.ID; DELETE FROM Schedules WHERE IDTransaction = OLD.ID; END");

		// A transfer may only attach to a transaction, or to a split, whose IDCategory is NULL or
		// not positive. For example, a transaction with IDCategory 5 rejects the insert, but one
		// with a NULL category accepts it.
		db.execSQL("CREATE TRIGGER TransferOnInsert BEFORE INSERT ON Transfers FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT ID FROM Transactions WHERE IDCategory > 0 AND ID = NEW.IDTransaction UNION ALL SELECT ID FROM Splits WHERE IDCategory > 0 AND ID = NEW.IDSplit); END");
		db.execSQL("CREATE TRIGGER TransferOnUpdate BEFORE UPDATE ON Transfers FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT ID FROM Transactions WHERE IDCategory > 0 AND ID = NEW.IDTransaction UNION ALL SELECT ID FROM Splits WHERE IDCategory > 0 AND ID = NEW.IDSplit); END");

		db.execSQL("CREATE TRIGGER SchedulerOnDelete BEFORE DELETE ON Schedules FOR EACH ROW BEGIN DELETE FROM Transactions WHERE ID = OLD.IDTransaction; END");

		// This rejects a rate when the reverse pair is already stored for the same date. Lookups
		// in both directions come from the ExchangesAll view instead.
		db.execSQL("CREATE TRIGGER ExchangeOnInsert BEFORE INSERT ON Exchanges FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT ID FROM Exchanges WHERE Date = NEW.Date  AND CurrencyFrom = NEW.CurrencyTo AND CurrencyTo = NEW.CurrencyFrom); END");
		db.execSQL("CREATE TRIGGER ExchangeOnUpdate BEFORE UPDATE ON Exchanges FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT ID FROM Exchanges WHERE ID <> NEW.ID AND Date = NEW.Date  AND CurrencyFrom = NEW.CurrencyTo AND CurrencyTo = NEW.CurrencyFrom); END");

		// Budgets, reports and groups own their element rows, so deleting the parent row removes
		// its children first.
		db.execSQL("CREATE TRIGGER BudgetOnDelete BEFORE DELETE ON Budgets FOR EACH ROW BEGIN DELETE FROM BudgetElements WHERE IDBudget = OLD.ID; END");
		db.execSQL("CREATE TRIGGER ReportOnDelete BEFORE DELETE ON Reports FOR EACH ROW BEGIN DELETE FROM ReportIDElements WHERE IDReport = OLD.ID; DELETE FROM ReportTextElements WHERE IDReport = OLD.ID; END");

		db.execSQL("CREATE TRIGGER GroupOnDelete BEFORE DELETE ON Groups FOR EACH ROW BEGIN DELETE FROM GroupAccounts WHERE IDGroup = OLD.ID; END");

		// Seed the default accounts and categories
		try {
			// Passing db to save writes into the database that is still being created. Calling the
			// helper's getWritableDatabase from inside onCreate would be a recursive open, which
			// the platform rejects.
			CharSequence[] names = CashUtils.getTextArray(R.array.new_accounts);
			int j = 0;
			while (j < names.length) {
				Account account = new Account();
				account.setName(names[j].toString());
				// The account type depends only on the position in the resource array. Index 1
				// becomes CASH, index 2 becomes CCARD, and every other index becomes BANK, so four
				// names give BANK, CASH, CCARD, BANK.
				switch (j) {
					case 1:
						account.setType(AccountType.CASH);
						break;
					case 2:
						account.setType(AccountType.CCARD);
						break;
					default:
						account.setType(AccountType.BANK);
						break;
				}
				account.save(db);
				j++;
			}
			names = CashUtils.getTextArray(R.array.new_categories);
			j = names.length;
			for (int i = 0; i < j; i++) {
				CharSequence categoryPath = names[i];
				Category category = new Category();
				// Each resource entry is a path string, and parsePath fills in the category from
				// it before the category is saved. The category triggers above still run on each
				// insert.
				category.parsePath(categoryPath.toString());
				category.save(db);
			}
		} catch (Exception e) {
			// Any exception while seeding skips the remaining defaults but keeps the schema.
			// Without assertions, onCreate goes on and records the program version anyway.
			if (!assertionsDisabled) {
				throw new AssertionError();
			}
			e.printStackTrace();
		}
		// The current version code is stored on every fresh install. onUpgrade writes fixed values
		// instead, chosen by the old schema version.
		FilterSettings.saveProgramVersion(CashDroidApplication.getVersionCode());
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version checks are independent ifs, not else-ifs. A database at version 33 therefore
		// runs every block in order, and one at 38 runs only the last two. This block creates the
		// budget tables before the triggers that query BudgetElements.
		if (oldVersion < 34) {
			db.execSQL("CREATE TABLE Budgets (ID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT NOT NULL, Currency TEXT(3) NOT NULL, Amount INTEGER NOT NULL, Date DATE NOT NULL, Pattern TEXT(10) NOT NULL, Ends TEXT(11), Description TEXT)");
			db.execSQL("CREATE TABLE BudgetElements (ID INTEGER PRIMARY KEY AUTOINCREMENT, IDBudget INTEGER NOT NULL, IDElement INTEGER NOT NULL, Element TEXT(1) NOT NULL, SubElements TEXT(1), FOREIGN KEY (IDBudget) REFERENCES Budgetes(ID))");
			db.execSQL("CREATE UNIQUE INDEX BudgetsName ON Budgets (Name)");
			db.execSQL("CREATE INDEX BudgetElementsBudget ON BudgetElements (IDBudget)");
			db.execSQL("CREATE UNIQUE INDEX BudgetElementsElements ON BudgetElements (IDElement, Element, IDBudget)");
			// DROP TRIGGER without IF EXISTS fails the whole upgrade when the named trigger is
			// absent. This statement therefore expects a pre-34 schema that has a trigger by this
			// name.
			db.execSQL("DROP TRIGGER AccountsOnDelete");
			db.execSQL("CREATE TRIGGER AccountsOnDelete BEFORE DELETE ON Accounts FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT IDAccount FROM Transactions WHERE IDAccount = OLD.ID UNION SELECT IDAccount FROM Transfers WHERE IDAccount = OLD.ID UNION SELECT IDElement FROM BudgetElements WHERE IDElement = OLD.ID AND Element = 'A'); END");
			db.execSQL("DROP TRIGGER CategoriesOnDelete");
			db.execSQL("CREATE TRIGGER CategoriesOnDelete BEFORE DELETE ON Categories FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT IDCategory FROM Categories WHERE IDCategory = OLD.ID UNION SELECT IDCategory FROM Splits WHERE IDCategory = OLD.ID UNION SELECT IDCategory FROM Transactions WHERE IDCategory = OLD.ID UNION SELECT IDElement FROM BudgetElements WHERE IDElement = OLD.ID AND Element = 'C'); END");
			db.execSQL("DROP TRIGGER ProjectsOnDelete");
			db.execSQL("CREATE TRIGGER ProjectsOnDelete BEFORE DELETE ON Projects FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT IDProject FROM Projects WHERE IDProject = OLD.ID UNION SELECT IDProject FROM Splits WHERE IDProject = OLD.ID UNION SELECT IDProject FROM Transactions WHERE IDProject = OLD.ID UNION SELECT IDElement FROM BudgetElements WHERE IDElement = OLD.ID AND Element = 'P'); END");
			db.execSQL("CREATE TRIGGER BudgetOnDelete BEFORE DELETE ON Budgets FOR EACH ROW BEGIN DELETE FROM BudgetElements WHERE IDBudget = OLD.ID; END");
			// The triggers and the index tied to Schedules are dropped before the rename so the
			// same names can be recreated on the new table. Index names must be unique across the
			// whole SQLite database.
			db.execSQL("DROP TRIGGER SchedulerOnDelete");
			db.execSQL("DROP TRIGGER TransactionOnDelete");
			db.execSQL("DROP INDEX SchedulesTransaction");
			// The table is rebuilt through a rename and a copy, so the old Step column can be
			// folded into Pattern.
			db.execSQL("ALTER TABLE Schedules RENAME TO SchedulesOld");
			db.execSQL("CREATE TABLE Schedules (ID INTEGER PRIMARY KEY AUTOINCREMENT,IDTransaction INTEGER NOT NULL, Pattern TEXT(10) NOT NULL, Skipped TEXT, Ends TEXT(11), Notification INTEGER, FOREIGN KEY (IDTransaction) REFERENCES Transactions(ID))");
			db.execSQL("CREATE INDEX SchedulesTransaction ON Schedules (IDTransaction)");
			db.execSQL("CREATE TRIGGER TransactionOnDelete BEFORE DELETE ON Transactions FOR EACH ROW BEGIN DELETE FROM Transfers WHERE IDTransaction = OLD.ID; DELETE FROM Splits WHERE IDTransaction = OLD.ID; DELETE FROM Schedules WHERE IDTransaction = OLD.ID; END");
			db.execSQL("CREATE TRIGGER SchedulerOnDelete BEFORE DELETE ON Schedules FOR EACH ROW BEGIN DELETE FROM Transactions WHERE ID = OLD.IDTransaction; END");
			// The copy appends Step to Pattern and treats a NULL Step as empty. Pattern 'X' with
			// Step '2' becomes 'X2', and with a NULL Step it stays 'X'. The new IDs are assigned
			// again by AUTOINCREMENT.
			db.execSQL("INSERT INTO Schedules(IDTransaction, Pattern, Skipped, Ends, Notification) SELECT IDTransaction, Pattern || IFNULL(Step, ''), Skipped, Ends, Notification FROM SchedulesOld");
			db.execSQL("DROP TABLE SchedulesOld");
		}
		if (oldVersion < 35) {
			db.execSQL("CREATE TABLE Groups (ID INTEGER PRIMARY KEY AUTOINCREMENT, Position INTEGER NOT NULL DEFAULT 0, Name TEXT NOT NULL)");
			db.execSQL("CREATE TABLE GroupAccounts (ID INTEGER PRIMARY KEY AUTOINCREMENT, IDGroup INTEGER NOT NULL, IDAccount INTEGER NOT NULL)");
			db.execSQL("CREATE UNIQUE INDEX GroupsName ON Groups (Name)");
			db.execSQL("CREATE UNIQUE INDEX GroupAccountsAccountGroup ON GroupAccounts (IDAccount, IDGroup)");
			db.execSQL("DROP TRIGGER AccountsOnDelete");
			// The trigger is renamed here from AccountsOnDelete to AccountOnDelete. It adds
			// cleanup of group links, so deleting an account leaves no GroupAccounts rows behind.
			db.execSQL("CREATE TRIGGER AccountOnDelete BEFORE DELETE ON Accounts FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT IDAccount FROM Transactions WHERE IDAccount = OLD.ID UNION SELECT IDAccount FROM Transfers WHERE IDAccount = OLD.ID UNION SELECT IDElement FROM BudgetElements WHERE IDElement = OLD.ID AND Element = 'A'); DELETE FROM GroupAccounts WHERE IDAccount = OLD.ID; END");
			db.execSQL("CREATE TRIGGER GroupOnDelete BEFORE DELETE ON Groups FOR EACH ROW BEGIN DELETE FROM GroupAccounts WHERE IDGroup = OLD.ID; END");
		}
		if (oldVersion < 36) {
			// Reports is created here without Period. The version 39 step adds that column, so a
			// database passing through both steps ends with the same columns that onCreate makes.
			db.execSQL("CREATE TABLE Reports (ID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT NOT NULL, Type TEXT NOT NULL,Sign TEXT NOT NULL,Currency TEXT(3) NOT NULL)");
			db.execSQL("CREATE TABLE ReportIDElements (ID INTEGER PRIMARY KEY AUTOINCREMENT, IDReport INTEGER NOT NULL, IDElement INTEGER NOT NULL, Element TEXT(1) NOT NULL, SubElements TEXT(1), FOREIGN KEY (IDReport) REFERENCES Reports(ID))");
			db.execSQL("CREATE TABLE ReportTextElements (ID INTEGER PRIMARY KEY AUTOINCREMENT, IDReport INTEGER NOT NULL, TextElement TEXT NOT NULL, Element TEXT(1) NOT NULL, FOREIGN KEY (IDReport) REFERENCES Reports(ID))");
			db.execSQL("CREATE UNIQUE INDEX ReportsName ON Reports (Name)");
			db.execSQL("CREATE INDEX ReportIDElementsReport ON ReportIDElements (IDReport)");
			db.execSQL("CREATE INDEX ReportTextElementsReport ON ReportTextElements (IDReport)");
			db.execSQL("CREATE UNIQUE INDEX ReportIDElementsElements ON ReportIDElements (IDElement, Element, IDReport)");
			db.execSQL("CREATE UNIQUE INDEX ReportTextElementsElements ON ReportTextElements (TextElement, Element, IDReport)");
			db.execSQL("DROP TRIGGER AccountOnDelete");
			// The delete triggers stop blocking on budget references. They now delete report and
			// budget elements for the removed account, category or project, which matches the
			// triggers in onCreate.
			db.execSQL("CREATE TRIGGER AccountOnDelete BEFORE DELETE ON Accounts FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT IDAccount FROM Transactions WHERE IDAccount = OLD.ID UNION SELECT IDAccount FROM Transfers WHERE IDAccount = OLD.ID); DELETE FROM ReportIDElements WHERE IDElement = OLD.ID AND Element = 'A'; DELETE FROM BudgetElements WHERE IDElement = OLD.ID AND Element = 'A'; DELETE FROM GroupAccounts WHERE IDAccount = OLD.ID; END");
			db.execSQL("DROP TRIGGER CategoriesOnDelete");
			db.execSQL("CREATE TRIGGER CategoryOnDelete BEFORE DELETE ON Categories FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT IDCategory FROM Categories WHERE IDCategory = OLD.ID UNION SELECT IDCategory FROM Splits WHERE IDCategory = OLD.ID UNION SELECT IDCategory FROM Transactions WHERE IDCategory = OLD.ID); DELETE FROM ReportIDElements WHERE IDElement = OLD.ID AND Element = 'C'; DELETE FROM BudgetElements WHERE IDElement = OLD.ID AND Element = 'C'; END");
			db.execSQL("DROP TRIGGER ProjectsOnDelete");
			db.execSQL("CREATE TRIGGER ProjectOnDelete BEFORE DELETE ON Projects FOR EACH ROW BEGIN SELECT RAISE(FAIL, 'error') WHERE EXISTS(SELECT IDProject FROM Projects WHERE IDProject = OLD.ID UNION SELECT IDProject FROM Splits WHERE IDProject = OLD.ID UNION SELECT IDProject FROM Transactions WHERE IDProject = OLD.ID); DELETE FROM ReportIDElements WHERE IDElement = OLD.ID AND Element = 'P'; DELETE FROM BudgetElements WHERE IDElement = OLD.ID AND Element = 'P'; END");
			db.execSQL("CREATE TRIGGER ReportOnDelete BEFORE DELETE ON Reports FOR EACH ROW BEGIN DELETE FROM ReportIDElements WHERE IDReport = OLD.ID; DELETE FROM ReportTextElements WHERE IDReport = OLD.ID; END");
		}
		// A database below 37 records program version 1, and one at exactly 37 records 19.
		// Databases at 38 or above leave the stored value untouched.
		if (oldVersion < 37) {
			FilterSettings.saveProgramVersion(1);
		} else {
			if (oldVersion < 38) {
				FilterSettings.saveProgramVersion(19);
			}
		}
		if (oldVersion < 39) {
			// SQLite needs a default for an added NOT NULL column, so existing rows get 'M0'. The
			// two updates below then override that for specific report types.
			db.execSQL("ALTER TABLE Reports ADD COLUMN Period TEXT NOT NULL DEFAULT 'M0'");
			// The type name is bound as a parameter, so only reports whose Type equals that name
			// change. All other types keep 'M0'.
			db.execSQL("UPDATE Reports SET Period = 'Y0' WHERE Type = ?", new String[]{ReportType.toName(ReportType.MONTHLY_ANALYSIS)});
			db.execSQL("UPDATE Reports SET Period = 'D-35:35' WHERE Type = ?", new String[]{ReportType.toName(ReportType.CASH_FLOW)});
		}
		if (oldVersion < 40) {
			// The view is dropped and recreated with the same definition that onCreate uses.
			// Databases upgraded from below 40 therefore end up with the current view.
			db.execSQL("DROP VIEW ExchangesAll");
			db.execSQL("CREATE VIEW ExchangesAll AS SELECT EX.Date AS Date, EX.CurrencyFrom AS CurrencyFrom, EX.CurrencyTo AS CurrencyTo, EX.Exchange AS Exchange FROM Exchanges EX UNION ALL SELECT EX.Date AS Date, EX.CurrencyTo AS CurrencyFrom, EX.CurrencyFrom AS CurrencyTo, - EX.Exchange AS Exchange FROM Exchanges EX");
		}
		// This runs after every upgrade path, whichever blocks ran. onCreate does not call it.
		DatabaseManager.preload();
	}
}
