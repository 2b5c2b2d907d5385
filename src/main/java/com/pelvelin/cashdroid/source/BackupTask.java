/*
 * Exports the whole database as one XML document, written through a gzip stream wrapped around
 * CryptoStreams.wrapOutputStream into a temporary file. That file is then copied into the backup
 * folder or uploaded through DropboxSync. doWork opens the stream chain and serializer, brackets
 * all reads with DatabaseManager.register and unregister, and calls the write methods in a fixed
 * order: accounts, groups, categories, projects, exchanges, plain and scheduled transactions,
 * budgets, reports and options. The write methods share the serializer, the per-currency format
 * cache and the progress counters, and writeAccounts fills the name-to-ID map that writeOptions
 * reads later. startBackup only asks for confirmation; it does not build or run a task itself.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.xmlpull.v1.XmlSerializer;

/**
 * Subclasses can change the temp file prefix, the final file name pattern and the post-success
 * hook, while doWork, getTitle and getMessage are final.
 */
public class BackupTask extends BackgroundTask {
	
	/**
	 * Set at construction; when true, doWork authenticates with Dropbox and uploads the file
	 * instead of copying it to the local backup folder.
	 */
	private boolean toCloud;
	/**
	 * Shared four-decimal format for exchange rates, with '.' forced as separator so the output
	 * does not depend on the device locale; for example 1.23456 becomes "1.2346".
	 */
	private DecimalFormat exchangeFormat;
	/**
	 * Cache of one DecimalFormat per currency code, filled lazily by formatAmount and kept for the
	 * task's lifetime.
	 */
	private HashMap formats;
	/**
	 * totalCount is the row count taken in doWork before writing, processedCount grows by one per
	 * exported object in advanceProgress, and their ratio gives the progress percentage.
	 */
	private long totalCount;
	private long processedCount;

	public BackupTask(boolean toCloud) {
		this.toCloud = toCloud;
		formats = new HashMap();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
    	exchangeFormat = new DecimalFormat("#0.0000", symbols);
	}

	/**
	 * Builds the format for a currency on first use, with no grouping and exactly as many fraction
	 * digits as Currency reports for the code: for EUR (2 digits), 1234.5 gives "1234.50", and for
	 * JPY (0 digits), 1234 gives "1234". Currency.getInstance throws IllegalArgumentException for
	 * an unknown code, and doWork does not catch it.
	 */
	private String formatAmount(String currencyCode, BigDecimal amount) {
		DecimalFormat format = (DecimalFormat)formats.get(currencyCode);
    	if (format == null) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            format = new DecimalFormat("#0.00", symbols);
            int fractionDigits = Currency.getInstance(currencyCode).getDefaultFractionDigits();
            format.setMinimumFractionDigits(fractionDigits);
            format.setMaximumFractionDigits(fractionDigits);
            formats.put(currencyCode, format);
    	}
    	return format.format(amount);
	}
	
	/**
	 * Only asks for confirmation here; the backup itself is started by StartBackupAction once the
	 * dialog is confirmed. The prompt text depends on the cloud setting, and without storage only
	 * a toast is shown.
	 */
	public static void startBackup(Activity activity, TaskListener listener) {
		if (CashUtils.isStorageAvailable()) {
			// determine confirmation message resource
			AppSettings settings = new AppSettings();
			// The same setting picks both the prompt text and the toCloud flag handed to
			// StartBackupAction, so the prompt and the backup target agree.
			boolean cloudBackup = settings.isCloudBackup();
			int messageId = cloudBackup ? R.string.msgBackupCloud : R.string.msgBackupXML;
			// start the backup task from the dialog callback method
			String title = activity.getString(R.string.btnBackup);
			Dialogs.showConfirm(activity, title, activity.getString(messageId), new StartBackupAction(listener, cloudBackup));
		} else {
			Toast.makeText(activity, R.string.msgStorageNotAvailable, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Writes each group with its member account names as nested Account elements, and writes
	 * Position only when it is above zero; this writer is static and reports no progress.
	 */
	private static void writeGroups(SQLiteDatabase db, XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "Groups");
		Cursor cursor = db.rawQuery("SELECT ID, Name, Position FROM Groups ORDER BY Name", null);
		try {
			while (cursor.moveToNext()) {
				serializer.startTag(null, "Group");
				serializer.attribute(null, "Name", cursor.getString(1));
				if (cursor.getInt(2) > 0)
					serializer.attribute(null, "Position", cursor.getString(2));
				// One query per group, with the group ID bound as a parameter; the inner cursor is
				// closed in its own finally, so a serializer IOException does not leave it open.
				Cursor list = db.rawQuery("SELECT AC.Name FROM GroupAccounts GA, Accounts AC WHERE GA.IDGroup = ? AND GA.IDAccount = AC.ID", new String[]{cursor.getString(0)});
				try {
					while (list.moveToNext()) {
						serializer.startTag(null, "Account");
						serializer.attribute(null, "Name", list.getString(0));
						serializer.endTag(null, "Account");
					}
				}
				finally {
					list.close();
				}
				serializer.endTag(null, "Group");
			}
		}
		finally {
			cursor.close();
		}
		serializer.endTag(null, "Groups");
	}
	
	/**
	 * Writes one element per transaction. condition is spliced into the WHERE clause, so "IS"
	 * selects rows without a schedule (SC.ID IS NULL) and "IS NOT" selects scheduled ones; rootTag
	 * and itemTag name the wrapper and per-row elements. Each row carries at most one of Transfer,
	 * Splits or Category, tested in that order.
	 */
	private void writeTransactions(SQLiteDatabase db, XmlSerializer serializer, String rootTag, String itemTag, String condition) throws IOException, InterruptedException {
		BigDecimal amount, amountTo, amountSplit;
		StringBuilder sql = new StringBuilder();
		// Column indexes used below: 0 transaction ID, 2 transfer ID, 3 and 4 account name and
		// currency, 5 date, 6 payee, 7 and 8 category and project paths, 9 amount, 10 to 12 target
		// account, currency and amount, 13 and 14 statuses, 15 first split ID, 16 memo, 17 to 20
		// schedule pattern, skipped, ends and notification.
		sql.append("SELECT TS.ID, CA.ID, TR.ID, AC.Name, AC.Currency, TS.Date, TS.Payee, ");
		// Names are flattened with one level of parent, so a child Food under parent Home reads
		// "Home:Food", and a top-level one keeps its bare name.
		sql.append("CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END, ");
		sql.append("CASE WHEN PP.Name IS NULL THEN PR.Name ELSE PP.Name || ':' || PR.Name END, TS.Amount, ");
		sql.append("TA.Name, TA.Currency, TR.Amount, TS.Status, TR.Status, ");
		sql.append("(SELECT SP.ID FROM Splits SP WHERE TS.ID = SP.IDTransaction LIMIT 1), ");
		sql.append("TS.Memo, SC.Pattern, SC.Skipped, SC.Ends, SC.Notification ");
		sql.append("FROM Transactions TS ");
		sql.append("LEFT JOIN Categories CA ON TS.IDCategory = CA.ID LEFT JOIN Categories CP ON CA.IDCategory = CP.ID ");
		// Only the transfer attached to the transaction itself is joined; transfers with IDSplit
		// set belong to splits and are read by the split query instead.
		sql.append("LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND TR.IDSplit IS NULL LEFT JOIN Accounts TA ON TR.IDAccount = TA.ID ");
		sql.append("LEFT JOIN Projects PR ON TS.IDProject = PR.ID LEFT JOIN Projects PP ON PR.IDProject = PP.ID ");
		sql.append("LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction, Accounts AC ");
		sql.append("WHERE TS.IDAccount = AC.ID AND SC.ID ").append(condition).append(" NULL ORDER BY 1");
		serializer.startTag(null, rootTag);
		Cursor item = db.rawQuery(sql.toString(), null);
		try {
			while (item.moveToNext()) {
				serializer.startTag(null, itemTag);
				serializer.attribute(null, "Account", item.getString(3));
				serializer.attribute(null, "Date", item.getString(5));
				// Amounts are stored as cents; the row's account currency in column 4 decides how
				// many decimals are printed.
				amount = MoneyUtils.fromCents(item.getLong(9));
				serializer.attribute(null, "Amount", formatAmount(item.getString(4), amount));
				// An empty status is left out of the element.
				if (item.getString(13).length() > 0)
					serializer.attribute(null, "Status", item.getString(13));
				// A non-null pattern marks a schedule row, and Ends and Notification are only
				// looked at then. XmlSerializer accepts attributes only before any child content,
				// so every attribute is written ahead of the Payee element.
				if (!item.isNull(17)) {
					serializer.attribute(null, "Pattern", item.getString(17));
					if (!item.isNull(19))
						serializer.attribute(null, "Ends", item.getString(19));
					if (!item.isNull(20))
						serializer.attribute(null, "Notification", item.getString(20));
				}
				if (!item.isNull(6) && item.getString(6).length() > 0) {
					serializer.startTag(null, "Payee");
					serializer.text(item.getString(6));
					serializer.endTag(null, "Payee");
				}
				// A transfer missing from the left join reads as 0 here, so this branch runs only
				// for real transfers. Example: amount -50.00 with target amount 50.00 sums to
				// zero, so the target amount is omitted; -50.00 against 45.00 in another currency
				// writes Amount "45.00" in the target account's currency.
				if (item.getLong(2) > 0) {
					serializer.startTag(null, "Transfer");
					serializer.attribute(null, "Account", item.getString(10));
					amountTo = MoneyUtils.fromCents(item.getLong(12));
					if (amount.add(amountTo).signum() != 0) {
						serializer.attribute(null, "Amount", formatAmount(item.getString(11), amountTo));
					}
					if (!item.isNull(14) && item.getString(14).length() > 0)
						serializer.attribute(null, "Status", item.getString(14));
					serializer.endTag(null, "Transfer");
					// Transfers still carry a Project element, but never a Category element.
					if (!item.isNull(8)) {
						serializer.startTag(null, "Project");
						serializer.text(item.getString(8));
						serializer.endTag(null, "Project");
					}
				} else if (item.getLong(15) > 0) {
					serializer.startTag(null, "Splits");
					// Split columns: 0 split ID, 1 transfer ID, 2 category path, 3 project path, 4
					// amount, 5 to 8 target account, currency, amount and status, 9 memo; ordering
					// by split ID keeps the output order stable.
					Cursor list = db.rawQuery("SELECT SP.ID, TR.ID, CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END, CASE WHEN PP.Name IS NULL THEN PR.Name ELSE PP.Name || ':' || PR.Name END, SP.Amount, TA.Name, TA.Currency, TR.Amount, TR.Status, SP.Memo FROM Splits SP LEFT JOIN Categories CA ON SP.IDCategory = CA.ID LEFT JOIN Categories CP ON CA.IDCategory = CP.ID LEFT JOIN Transfers TR ON SP.ID = TR.IDSplit LEFT JOIN Accounts TA ON TR.IDAccount = TA.ID LEFT JOIN Projects PR ON SP.IDProject = PR.ID LEFT JOIN Projects PP ON PR.IDProject = PP.ID WHERE SP.IDTransaction = ? ORDER BY 1", new String[]{String.valueOf(item.getLong(0))});
					try {
						while (list.moveToNext()) {
							serializer.startTag(null, "Split");
							amountSplit = MoneyUtils.fromCents(list.getLong(4));
							// Split amounts are formatted with the parent transaction's account
							// currency (item column 4).
							serializer.attribute(null, "Amount", formatAmount(item.getString(4), amountSplit));
							if (list.getLong(1) > 0) {
								serializer.startTag(null, "Transfer");
								serializer.attribute(null, "Account", list.getString(5));
								amountTo = MoneyUtils.fromCents(list.getLong(7));
								// Same rule as for the transaction's own transfer: the target
								// amount is written only when it is not the exact negative of the
								// split amount.
								if (amountSplit.add(amountTo).signum() != 0) {
									serializer.attribute(null, "Amount", formatAmount(list.getString(6), amountTo));
								}
								if (!list.isNull(8) && list.getString(8).length() > 0)
									serializer.attribute(null, "Status", list.getString(8));
								serializer.endTag(null, "Transfer");
							} else if (!list.isNull(2)) {
								serializer.startTag(null, "Category");
								serializer.text(list.getString(2));
								serializer.endTag(null, "Category");
							}
							if (!list.isNull(3)) {
								serializer.startTag(null, "Project");
								serializer.text(list.getString(3));
								serializer.endTag(null, "Project");
							}
							if (!list.isNull(9) && list.getString(9).length() > 0) {
								serializer.startTag(null, "Memo");
								serializer.text(list.getString(9));
								serializer.endTag(null, "Memo");
							}
							serializer.endTag(null, "Split");
						}
					}
					finally {
						list.close();
					}
					serializer.endTag(null, "Splits");
				} else {
					if (!item.isNull(7)) {
						serializer.startTag(null, "Category");
						serializer.text(item.getString(7));
						serializer.endTag(null, "Category");
						}
					if (!item.isNull(8)) {
						serializer.startTag(null, "Project");
						serializer.text(item.getString(8));
						serializer.endTag(null, "Project");
					}
				}
				// Memo and Skipped come after the type-specific children in every branch; Skipped
				// comes from the left-joined Schedules table, so it is null for rows without a
				// schedule.
				if (!item.isNull(16) && item.getString(16).length() > 0) {
					serializer.startTag(null, "Memo");
					serializer.text(item.getString(16));
					serializer.endTag(null, "Memo");
				}
				if (!item.isNull(18) && item.getString(18).length() > 0) {
					serializer.startTag(null, "Skipped");
					serializer.text(item.getString(18));
					serializer.endTag(null, "Skipped");
				}
				serializer.endTag(null, itemTag);
				// Progress advances once per transaction after its element is closed, and this
				// call is also where a cancellation stops the export.
				advanceProgress();
			}
		}
		finally {
			item.close();
		}
		serializer.endTag(null, rootTag);
	}

	/**
	 * Besides writing each account, stores name to ID in accounts for writeOptions; because the
	 * key is the name, two accounts with the same name leave only the one read last in the map.
	 */
	private void writeAccounts(SQLiteDatabase db, XmlSerializer serializer, Map accounts) throws IOException, InterruptedException {
		serializer.startTag(null, "Accounts");
		Cursor cursor = db.rawQuery("SELECT ID, Name, Type, Currency, Position, Closed, Description FROM Accounts ORDER BY Name", null);
		try {
			while (cursor.moveToNext()) {
				accounts.put(cursor.getString(1), cursor.getLong(0));
				serializer.startTag(null, "Account");
				serializer.attribute(null, "Name", cursor.getString(1));
				serializer.attribute(null, "Type", cursor.getString(2));
				serializer.attribute(null, "Currency", cursor.getString(3));
				if (cursor.getInt(4) > 0)
					serializer.attribute(null, "Position", cursor.getString(4));
				// Closed is written for every account, unlike Position and Description.
				serializer.attribute(null, "Closed", cursor.getString(5));
				if (cursor.getString(6).length() > 0) {
					serializer.startTag(null, "Description");
					serializer.text(cursor.getString(6));
					serializer.endTag(null, "Description");
				}
				serializer.endTag(null, "Account");
				advanceProgress();
			}
		}
		finally {
			cursor.close();
		}
		serializer.endTag(null, "Accounts");
	}
	
	/**
	 * Writes settings as attributes of Options and leaves out any value equal to the one compared
	 * against here: US dates on, UTF8 encodings, overtake 14, ACTUAL budget visibility, ":"
	 * separator and UNRECONCILED view kind. It needs the map that writeAccounts filled, so it must
	 * run after it.
	 */
	private static void writeOptions(Map accounts, XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "Options");
		AppSettings settings = new AppSettings();
		String currency = settings.getDefaultCurrency();
		if (currency.length() > 0)
			serializer.attribute(null, "DefaultCurrency", currency);
		String storage = settings.getDefaultStorage();
		if (storage.length() > 0)
			serializer.attribute(null, "DefaultStorage", storage);
		if (settings.isCloudBackup())
			serializer.attribute(null, "CloudBackup", "true");
		if (settings.isCloudAutoBackup())
			serializer.attribute(null, "CloudAutoBackup", "true");
		// import options
		if (!settings.isQifImportUsDates())
			serializer.attribute(null, "QIFImportUSDates", "false");
		// The comparison ignores case, so "utf8" is left out, while "UTF-8" with a hyphen does not
		// match and is written.
		if (!settings.getQifImportEncoding().equalsIgnoreCase("UTF8"))
			serializer.attribute(null, "QIFImportEncoding", settings.getQifImportEncoding());
		if (!settings.isCsvImportUsDates())
			serializer.attribute(null, "CSVImportUSDates", "false");
		if (!settings.getCsvImportEncoding().equalsIgnoreCase("UTF8"))
			serializer.attribute(null, "CSVImportEncoding", settings.getCsvImportEncoding());
		// scheduler overtake
		int overtake = settings.getSchedulerOvertake();
		if (overtake != 14)
			serializer.attribute(null, "SchedulerOvertake", String.valueOf(overtake));
		// budgets visibility
		BudgetPeriod visibility = settings.getBudgetsVisibility();
		if (visibility != BudgetPeriod.ACTUAL)
			serializer.attribute(null, "BudgetsVisibility", FilterSettings.rangeToString(visibility));
		// The separator goes into a child element; it and the ViewKind children follow all
		// attributes, as XmlSerializer requires.
		String separator = settings.getSubitemsSeparator();
		if (separator.length() > 0 && !separator.equals(":")) {
			serializer.startTag(null, "SubitemsSeparator");
			serializer.text(separator);
			serializer.endTag(null, "SubitemsSeparator");
		}
		// account-specific options
		for (Iterator i = accounts.keySet().iterator(); i.hasNext();) {
			String account = (String)i.next();
			ViewKind filter = settings.getViewKind((Long)accounts.get(account));
			if (filter != ViewKind.UNRECONCILED) {
				serializer.startTag(null, "ViewKind");
				serializer.attribute(null, "Account", account);
				serializer.attribute(null, "Value", FilterSettings.filterToString(filter));
				serializer.endTag(null, "ViewKind");
			}
		}
		serializer.endTag(null, "Options");
	}

	/**
	 * Color keeps only the low 24 bits and prints them in hex with a 0x prefix, so 0xFF336699
	 * becomes "0x336699" and 0 becomes "0x0".
	 */
	private void writeCategories(SQLiteDatabase db, XmlSerializer serializer) throws IOException, InterruptedException {
		serializer.startTag(null, "Categories");
		Cursor cursor = db.rawQuery("SELECT CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END, CA.Color FROM Categories CA LEFT JOIN Categories CP ON CA.IDCategory = CP.ID ORDER BY 1", null);
		try {
			while (cursor.moveToNext()) {
				serializer.startTag(null, "Category");
				serializer.attribute(null, "Name", cursor.getString(0));
				serializer.attribute(null, "Color", String.format("%#x", cursor.getInt(1) & 0xFFFFFF));
				serializer.endTag(null, "Category");
				advanceProgress();
			}
		}
		finally {
			cursor.close();
		}
		serializer.endTag(null, "Categories");
	}
	
	/**
	 * Writes each project by its parent path, sorted by that path, with one progress step per
	 * project.
	 */
	private void writeProjects(SQLiteDatabase db, XmlSerializer serializer) throws IOException, InterruptedException {
		serializer.startTag(null, "Projects");
		Cursor cursor = db.rawQuery("SELECT CASE WHEN PP.Name IS NULL THEN PR.Name ELSE PP.Name || ':' || PR.Name END FROM Projects PR LEFT JOIN Projects PP ON PR.IDProject = PP.ID ORDER BY 1", null);
		try {
			while (cursor.moveToNext()) {
				serializer.startTag(null, "Project");
				serializer.attribute(null, "Name", cursor.getString(0));
				serializer.endTag(null, "Project");
				advanceProgress();
			}
		}
		finally {
			cursor.close();
		}
		serializer.endTag(null, "Projects");
	}

	/**
	 * Rates are read as doubles and rounded to four decimals by exchangeFormat.
	 */
	private void writeExchanges(SQLiteDatabase db, XmlSerializer serializer) throws IOException, InterruptedException {
		serializer.startTag(null, "Exchanges");
		Cursor item = db.rawQuery("SELECT Date, CurrencyFrom, CurrencyTo, Exchange FROM Exchanges ORDER BY 1", null);
		try {
			while (item.moveToNext()) {
				serializer.startTag(null, "Exchange");
				serializer.attribute(null, "Date", item.getString(0));
				serializer.attribute(null, "From", item.getString(1));
				serializer.attribute(null, "To", item.getString(2));
				serializer.attribute(null, "Exchange", exchangeFormat.format(item.getDouble(3)));
				serializer.endTag(null, "Exchange");
				advanceProgress();
			}
		}
		finally {
			item.close();
		}
		serializer.endTag(null, "Exchanges");
	}

	/**
	 * For each budget, runs three queries bound to the budget ID, one each for accounts ('A'),
	 * categories ('C') and projects ('P'). A wrapper element appears only when its query returns a
	 * row, because moveToFirst guards each do-while.
	 */
	private void writeBudgets(SQLiteDatabase db, XmlSerializer xmlSerializer) throws IOException, InterruptedException {
		xmlSerializer.startTag(null, "Budgets");
		Cursor budget = db.rawQuery("SELECT ID, Name, Currency, Amount, Date, Pattern, Ends, Description FROM Budgets ORDER BY 1", null);
		try {
			while (budget.moveToNext()) {
				xmlSerializer.startTag(null, "Budget");
				xmlSerializer.attribute(null, "Name", budget.getString(1));
				xmlSerializer.attribute(null, "Currency", budget.getString(2));
				// The budget amount is formatted in the budget's own currency.
				xmlSerializer.attribute(null, "Amount", formatAmount(budget.getString(2), MoneyUtils.fromCents(budget.getLong(3))));
				xmlSerializer.attribute(null, "Date", budget.getString(4));
				if (!budget.isNull(5)) {
					xmlSerializer.attribute(null, "Pattern", budget.getString(5));
					if (!budget.isNull(6))
						xmlSerializer.attribute(null, "Ends", budget.getString(6));
				}
				if (!budget.isNull(7) && budget.getString(7).length() > 0) {
					xmlSerializer.startTag(null, "Description");
					xmlSerializer.text(budget.getString(7));
					xmlSerializer.endTag(null, "Description");
				}
				String[] filter = new String[]{String.valueOf(budget.getLong(0))};
				Cursor list = db.rawQuery("SELECT AC.Name FROM BudgetElements BE, Accounts AC WHERE BE.IDBudget = ? AND BE.Element = 'A' AND BE.IDElement = AC.ID", filter);
				try {
					if (list.moveToFirst()) {
						xmlSerializer.startTag(null, "Accounts");
						do {
							xmlSerializer.startTag(null, "Account");
							xmlSerializer.attribute(null, "Name", list.getString(0));
							xmlSerializer.endTag(null, "Account");
						} while (list.moveToNext());
						xmlSerializer.endTag(null, "Accounts");
					}
				}
				finally {
					list.close();
				}
				list = db.rawQuery("SELECT BE.IDElement,  BE.SubElements, CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END FROM BudgetElements BE LEFT JOIN Categories CA ON BE.IDElement = CA.ID LEFT JOIN Categories CP ON CA.IDCategory = CP.ID WHERE BE.IDBudget = ? AND BE.Element = 'C'", filter);
				try {
					if (list.moveToFirst()) {
						xmlSerializer.startTag(null, "Categories");
						do {
							xmlSerializer.startTag(null, "Category");
							// An IDElement below zero stands for transfers and zero for none;
							// neither matches a category row, so a Type attribute is written
							// instead. Only positive IDs get Name, plus IncludeSubelements when
							// SubElements is "Y" in any case.
							if (list.getLong(0) < 0)
								xmlSerializer.attribute(null, "Type", "Transfer");
							else if (list.getLong(0) == 0)
								xmlSerializer.attribute(null, "Type", "None");
							else {
								xmlSerializer.attribute(null, "Name", list.getString(2));
								if (!list.isNull(1) && list.getString(1).equalsIgnoreCase("Y"))
									xmlSerializer.attribute(null, "IncludeSubelements", "Y");
							}
							xmlSerializer.endTag(null, "Category");
						} while (list.moveToNext());
						xmlSerializer.endTag(null, "Categories");
					}
				}
				finally {
					list.close();
				}
				list = db.rawQuery("SELECT BE.IDElement, BE.SubElements, CASE WHEN PP.Name IS NULL THEN PR.Name ELSE PP.Name || ':' || PR.Name END FROM BudgetElements BE LEFT JOIN Projects PR ON BE.IDElement = PR.ID LEFT JOIN Projects PP ON PR.IDProject = PP.ID WHERE BE.IDBudget = ? AND BE.Element = 'P'", filter);
				try {
					if (list.moveToFirst()) {
						xmlSerializer.startTag(null, "Projects");
						do {
							xmlSerializer.startTag(null, "Project");
							// Projects have no transfer entry, so only zero is treated specially
							// here.
							if (list.getLong(0) == 0)
								xmlSerializer.attribute(null, "Type", "None");
							else {
								xmlSerializer.attribute(null, "Name", list.getString(2));
								if (!list.isNull(1) && list.getString(1).equalsIgnoreCase("Y"))
									xmlSerializer.attribute(null, "IncludeSubelements", "Y");
							}
							xmlSerializer.endTag(null, "Project");
						} while (list.moveToNext());
						xmlSerializer.endTag(null, "Projects");
					}
				}
				finally {
					list.close();
				}
				xmlSerializer.endTag(null, "Budget");
				advanceProgress();
			}
		}
		finally {
			budget.close();
		}
		xmlSerializer.endTag(null, "Budgets");
	}

	/**
	 * Same layout as writeBudgets with five lists per report: payee texts ('E') and currency codes
	 * ('R') from ReportTextElements, and accounts ('A'), categories ('C') and projects ('P') from
	 * ReportIDElements.
	 */
	private void writeReports(SQLiteDatabase db, XmlSerializer serializer) throws IOException, InterruptedException {
		serializer.startTag(null, "Reports");
		Cursor report = db.rawQuery("SELECT ID, Name, Type, Period, Sign, Currency FROM Reports ORDER BY 1", null);
		try {
			while (report.moveToNext()) {
				serializer.startTag(null, "Report");
				serializer.attribute(null, "Name", report.getString(1));
				serializer.attribute(null, "Type", report.getString(2));
				serializer.attribute(null, "Period", report.getString(3));
				serializer.attribute(null, "Sign", report.getString(4));
				serializer.attribute(null, "Currency", report.getString(5));
				String[] filter = new String[]{String.valueOf(report.getLong(0))};
				Cursor list = db.rawQuery("SELECT RI.TextElement FROM ReportTextElements RI WHERE RI.IDReport = ? AND RI.Element = 'E'", filter);
				try {
					if (list.moveToFirst()) {
						serializer.startTag(null, "Payees");
						do {
							serializer.startTag(null, "Payee");
							serializer.attribute(null, "Name", list.getString(0));
							serializer.endTag(null, "Payee");
						} while (list.moveToNext());
						serializer.endTag(null, "Payees");
					}
				}
				finally {
					list.close();
				}
				list = db.rawQuery("SELECT AC.Name FROM ReportIDElements RI, Accounts AC WHERE RI.IDReport = ? AND RI.Element = 'A' AND RI.IDElement = AC.ID", filter);
				try {
					if (list.moveToFirst()) {
						serializer.startTag(null, "Accounts");
						do {
							serializer.startTag(null, "Account");
							serializer.attribute(null, "Name", list.getString(0));
							serializer.endTag(null, "Account");
						} while (list.moveToNext());
						serializer.endTag(null, "Accounts");
					}
				}
				finally {
					list.close();
				}
				list = db.rawQuery("SELECT RI.IDElement, RI.SubElements, CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END FROM ReportIDElements RI LEFT JOIN Categories CA ON RI.IDElement = CA.ID LEFT JOIN Categories CP ON CA.IDCategory = CP.ID WHERE RI.IDReport = ? AND RI.Element = 'C'", filter);
				try {
					if (list.moveToFirst()) {
						serializer.startTag(null, "Categories");
						do {
							serializer.startTag(null, "Category");
							// The sign of IDElement has the same meaning as in writeBudgets: below
							// zero is Transfer, zero is None.
							if (list.getLong(0) < 0)
								serializer.attribute(null, "Type", "Transfer");
							else if (list.getLong(0) == 0)
								serializer.attribute(null, "Type", "None");
							else {
								serializer.attribute(null, "Name", list.getString(2));
								if (!list.isNull(1) && list.getString(1).equalsIgnoreCase("Y"))
									serializer.attribute(null, "IncludeSubelements", "Y");
							}
							serializer.endTag(null, "Category");
						} while (list.moveToNext());
						serializer.endTag(null, "Categories");
					}
				}
				finally {
					list.close();
				}
				list = db.rawQuery("SELECT RI.IDElement, RI.SubElements, CASE WHEN PP.Name IS NULL THEN PR.Name ELSE PP.Name || ':' || PR.Name END FROM ReportIDElements RI LEFT JOIN Projects PR ON RI.IDElement = PR.ID LEFT JOIN Projects PP ON PR.IDProject = PP.ID WHERE RI.IDReport = ? AND RI.Element = 'P'", filter);
				try {
					if (list.moveToFirst()) {
						serializer.startTag(null, "Projects");
						do {
							serializer.startTag(null, "Project");
							if (list.getLong(0) == 0)
								serializer.attribute(null, "Type", "None");
							else {
								serializer.attribute(null, "Name", list.getString(2));
								if (!list.isNull(1) && list.getString(1).equalsIgnoreCase("Y"))
									serializer.attribute(null, "IncludeSubelements", "Y");
							}
							serializer.endTag(null, "Project");
						} while (list.moveToNext());
						serializer.endTag(null, "Projects");
					}
				}
				finally {
					list.close();
				}
				list = db.rawQuery("SELECT RI.TextElement FROM ReportTextElements RI WHERE RI.IDReport = ? AND RI.Element = 'R'", filter);
				try {
					if (list.moveToFirst()) {
						serializer.startTag(null, "Currencies");
						do {
							serializer.startTag(null, "Currency");
							serializer.attribute(null, "Code", list.getString(0));
							serializer.endTag(null, "Currency");
						} while (list.moveToNext());
						serializer.endTag(null, "Currencies");
					}
				}
				finally {
					list.close();
				}
				serializer.endTag(null, "Report");
				advanceProgress();
			}
		}
		finally {
			report.close();
		}
		serializer.endTag(null, "Reports");
	}
	
	/**
	 * The check comes before counting, so a cancellation throws InterruptedException out through
	 * doWork, whose finally blocks still unregister the database and delete the temp file. The
	 * product is taken in long before the cast: 50 of 250 gives 5000 / 250 = 20 percent.
	 */
	private void advanceProgress() throws InterruptedException {
		if (isInterrupted())
			throw new InterruptedException();
		processedCount++;
		setProgressValue((int)(processedCount * 100 / totalCount));
	}

	@Override
	protected final void doWork() throws InterruptedException {
		File temp;
		FileOutputStream fileStream;
		OutputStream outputStream;
		XmlSerializer serializer;
		GZIPOutputStream gzipStream;
		DropboxSync sync = null;
		try {
			// if we're going to the cloud, first authenticate with Dropbox
			if (toCloud) {
				sync = new DropboxSync();
				sync.authenticate();
				// Both Dropbox calls happen before any local file exists, so a Dropbox failure
				// here ends the task with a message and leaves nothing to clean up.
				sync.deleteAll();
			}
			// One timestamp serves both the date attribute and the file name, so they agree.
			Date backupDate = Calendar.getInstance().getTime();
			// The temp file is created in the app folder; both deleteOnExit and the finally below
			// remove it.
			temp = File.createTempFile(getFileNamePrefix(), null, CashUtils.getAppFolder());
			try {
				temp.deleteOnExit();
				// initialize the stream
				fileStream = new FileOutputStream(temp);
				outputStream = new BufferedOutputStream(fileStream, 16384);
				// Stream chain from the serializer outward: GzipBestOutputStream, the stream
				// returned by CryptoStreams.wrapOutputStream, a 16 KB buffer, then the file.
				gzipStream = new GzipBestOutputStream(this, CryptoStreams.wrapOutputStream(outputStream));
				serializer = Xml.newSerializer();
				serializer.setOutput(gzipStream, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "CashDroid");
				// lock the database
				DatabaseManager.register(this);
				try {
					// Every query in the export uses this one handle while the task is registered.
					SQLiteDatabase db = DatabaseManager.getDatabase();
					// write information about the backup
					serializer.attribute(null, "date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(backupDate));
					serializer.attribute(null, "database", String.valueOf(db.getVersion()));
					serializer.attribute(null, "program", CashDroidApplication.getVersionName());
					// we'll need the total count of exported objects to provide progress feedback
					Cursor cursor = db.rawQuery("SELECT SUM(Count) FROM (SELECT Count(*) AS Count FROM Transactions UNION ALL SELECT Count(*) AS Count FROM Categories UNION ALL SELECT Count(*) AS Count FROM Projects UNION ALL SELECT Count(*) AS Count FROM Accounts UNION ALL SELECT Count(*) AS Count FROM Groups UNION ALL SELECT Count(*) AS Count FROM Exchanges UNION ALL SELECT Count(*) AS Count FROM Budgets UNION ALL SELECT Count(*) AS Count FROM Reports)", null);
					try {
						if (cursor.moveToFirst())
							totalCount = cursor.getLong(0);
						else
							totalCount = 0;
					}
					finally {
						cursor.close();
					}
					// Reset here so that each run counts from zero.
					processedCount = 0;
					// write backup objects
					Map accounts = new HashMap();
					// The order of these calls is the element order in the file, and writeAccounts
					// must fill accounts before writeOptions reads it.
					writeAccounts(db, serializer, accounts);
					writeGroups(db, serializer);
					writeCategories(db, serializer);
					writeProjects(db, serializer);
					writeExchanges(db, serializer);
					writeTransactions(db, serializer, "Transactions", "Transaction", "IS");
					writeTransactions(db, serializer, "Schedules", "Scheduler", "IS NOT");
					writeBudgets(db, serializer);
					writeReports(db, serializer);
					writeOptions(accounts, serializer);
				}
				finally {
					// unlock the database
					DatabaseManager.unregister(this);
				}
				serializer.endTag(null, "CashDroid");
				serializer.endDocument();
				// flush pushes the serializer's output into the gzip stream, and finish writes the
				// gzip trailer; only after that are the streams closed and the file complete for
				// copying or upload.
				serializer.flush();
				gzipStream.finish();
				gzipStream.close();
				outputStream.close();
				// copy or upload the temporary file
				String fileName;
				// getDateFormat turns the backup time into the file name, so two backups on the
				// same day get the same name.
				SimpleDateFormat format = new SimpleDateFormat(getDateFormat());
				fileName = format.format(backupDate);
				// sync is only set when toCloud is true.
				if (sync == null)
					CashUtils.copyFile(temp, new File(CashUtils.getFolderPath() + fileName));
				else
					sync.upload(temp, fileName);
			}
			finally {
				// Runs on success and failure alike, so the temp file is removed whether or not
				// the copy or upload worked.
				temp.delete();
			}
			// Reached only on success; on any caught exception, onBackupDone does not run.
			onBackupDone();
		} catch (IOException e) {
			showMessage(e.getLocalizedMessage());
		} catch (com.dropbox.client2.exception.DropboxUnlinkedException e) {
			showResMessage(R.string.msgDropboxServiceError);
		} catch (com.dropbox.client2.exception.DropboxException e) {
			showFormattedMessage(R.string.msgDropboxCommunicationError, e.getLocalizedMessage());
		}
	}
	
	/**
	 * Used only for the temporary file; the final name comes from getDateFormat.
	 */
	protected String getFileNamePrefix() {
		return "Backup";
	}
	
	/**
	 * doWork passes this pattern to SimpleDateFormat, and the quoted parts are copied literally.
	 */
	protected String getDateFormat() {
		// file name made of "Backup ", the date and ".cdb"
		return "'Backup 'yyyy-MM-dd'.cdb'";
	}
	/**
	 * Called only after the file has been copied or uploaded and the temp file deleted.
	 */
	protected void onBackupDone() {
		// may be overriden by subclasses
	}

	@Override
	protected final CharSequence getTitle() {
		// Title and message are read through the application context, so no Activity is needed.
		return CashDroidApplication.getAppContext().getText(R.string.titleBackup);
	}

	@Override
	protected final CharSequence getMessage() {
		return CashDroidApplication.getAppContext().getText(R.string.msgBackupWait);
	}

}
