package com.pelvelin.cashdroid.source;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Date;

/**
 * Stores and defines a set of read-only Cash Droid program settings, based on SharedPreferences.
 */
public class AppSettings
{
	// This is how preferences files are referred in the Cash Droid code.
	private static final String STORAGE = "CashDroid";

	// This is the preferences storage engine.
	protected SharedPreferences prefs;

	/**
	 * Initializes a new instance of the {@link AppSettings} class with the application context.
	 */
	public AppSettings()
	{
		// Uses the application-wide context, so settings can be read where no Activity is at hand.
		this(CashDroidApplication.getAppContext());
	}

	/**
	 * Initializes a new instance of the {@link AppSettings} class with the specified application context.
	 * 
	 * @param context
	 *            application context
	 */
	public AppSettings(final Context context)
	{
		// Every instance built from a context reads the same "CashDroid" preferences file.
		this(context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE));
	}

	/**
	 * Initializes a new instance of the {@link AppSettings} class with the specified preferences storage engine.
	 * 
	 * @param prefs
	 *            preferences storage engine
	 */
	public AppSettings(final SharedPreferences prefs)
	{
		// Any SharedPreferences instance can be passed in. There is no null check, so a null value
		// fails only on the first read.
		this.prefs = prefs;
	}

	/**
	 * Gets the automatic backup frequency stored in the specified settings.
	 * 
	 * @param settings
	 *            settings to read from
	 * @return the automatic backup frequency
	 */
	static int getAutoBackupFrequency(final AppSettings settings)
	{
		// The frequency is stored as text, so it is parsed here. A missing key gives 0, and a
		// non-numeric value throws NumberFormatException.
		return Integer.valueOf(settings.prefs.getString("AutoBackupFrequency", "0"));
	}

	/**
	 * Gets the last automatic backup date stored in the specified settings.
	 * 
	 * @param settings
	 *            settings to read from
	 * @return the last automatic backup date
	 */
	static Date getAutoBackupDate(final AppSettings settings)
	{
		// When no backup date was ever stored, the value is 1800-01-01, which is earlier than any
		// real backup.
		return MoneyUtils.parseDate(settings.prefs.getString("AutoBackupDate", "1800-01-01"));
	}

	/**
	 * Gets the open account transaction view.
	 * 
	 * @param accountId
	 *            account unique identifier
	 * @return the open account transaction view
	 */
	public final ViewKind getViewKind(final long accountId)
	{
		// The key is per account, so account 42 is read from "ViewKind_42". Accounts with no
		// stored view default to "Unreconciled".
		final String key = "ViewKind_" + String.valueOf(accountId);
		return FilterSettings.parseFilter(this.prefs.getString(key, "Unreconciled"));
	}

	/**
	 * Gets the default program currency to use.
	 * 
	 * @return the default program currency
	 */
	public final String getDefaultCurrency()
	{
		return this.prefs.getString("DefaultCurrency", "");
	}

	/**
	 * Gets the program application language to use.
	 * 
	 * @return the program application language to use
	 */
	public final String getDefaultLanguage()
	{
		return this.prefs.getString("DefaultLanguage", "");
	}

	/**
	 * Gets the default external storage folder to use.
	 * 
	 * @return the default external storage folder to use
	 */
	public final String getDefaultStorage()
	{
		String result = this.prefs.getString("DefaultStorage", "");
		// A stored folder is returned only while it still exists, is a directory and is writable.
		// Otherwise the result is the empty string, the same as when nothing is set.
		if (result.length() > 0)
		{
			final File file = new File(result);
			if (!(file.exists() && file.isDirectory() && file.canWrite()))
				result = "";
		}
		return result;
	}

	/**
	 * Gets a value indicating whether to always show closed accounts.
	 * 
	 * @return <b>true</b> to show closed accounts, otherwise <b>false</b>
	 */
	public final boolean isShowClosed()
	{
		return this.prefs.getBoolean("ShowClosed", false);
	}

	/**
	 * Gets a value indicating whether groups are to be used when choosing items.
	 * 
	 * @return <b>true</b> to use groups when choosing items, otherwise <b>false</b>
	 */
	public final boolean isUseGroupsToChoose()
	{
		return this.prefs.getBoolean("UseGroupsToChoose", false);
	}

	/**
	 * Gets the default separator string between parent and sub-items.
	 * 
	 * @return the default separator string between parent and sub-items
	 */
	public final String getSubitemsSeparator()
	{
		return this.prefs.getString("SubitemsSeparator", ":");
	}

	/**
	 * Gets the preference font size.
	 * 
	 * @return the preference font size in percent
	 */
	public final int getFontSize()
	{
		// The percentage is stored as text, for example "100". A non-numeric value throws
		// NumberFormatException.
		return Integer.valueOf(this.prefs.getString("FontSize", "100"));
	}

	/**
	 * Gets the budgets visibility setting.
	 * 
	 * @return the budgets visibility setting
	 */
	public final BudgetPeriod getBudgetsVisibility()
	{
		return FilterSettings.parseRange(this.prefs.getString("BudgetsVisibility", "Actual"));
	}

	/**
	 * Gets a value indicating whether QIF transaction dates are in US format.
	 * 
	 * @return <b>true</b> if QIF transaction dates are in US format, otherwise <b>false</b>
	 */
	public final boolean isQifImportUsDates()
	{
		// When the setting was never stored, QIF dates are taken as US format.
		return this.prefs.getBoolean("QIFImportUSDates", true);
	}

	/**
	 * Gets the QIF import file encoding.
	 * 
	 * @return the QIF import file encoding
	 */
	public final String getQifImportEncoding()
	{
		return this.prefs.getString("QIFImportEncoding", "UTF8");
	}

	/**
	 * Gets a value indicating whether CSV transaction dates are in US format.
	 * 
	 * @return <b>true</b> if CSV transaction dates are in US format, otherwise <b>false</b>
	 */
	public final boolean isCsvImportUsDates()
	{
		return this.prefs.getBoolean("CSVImportUSDates", true);
	}

	/**
	 * Gets the CSV import file encoding.
	 * 
	 * @return the CSV import file encoding
	 */
	public final String getCsvImportEncoding()
	{
		return this.prefs.getString("CSVImportEncoding", "UTF8");
	}

	/**
	 * Gets a value indicating whether the backup is to be encrypted.
	 * 
	 * @return <b>true</b> if the backup is to be encrypted, otherwise <b>false</b>
	 */
	public final boolean isBackupEncrypted()
	{
		return this.prefs.getBoolean("BackupEncrypted", false);
	}

	/**
	 * Gets the backup encryption password.
	 * 
	 * @return the backup encryption password.
	 */
	public final String getBackupPassword()
	{
		return this.prefs.getString("BackupPassword", "");
	}

	/**
	 * Gets the last date the application database was automatically backup up after any change.
	 * 
	 * @return the last date the application database was automatically backup up after any change
	 */
	protected final Date getAutoBackupChanges()
	{
		return MoneyUtils.parseDate(this.prefs.getString("AutoBackupChanges", "1800-01-01"));
	}

	/**
	 * Gets the cloud backup provider Dropbox key.
	 * 
	 * @return the cloud backup provider Dropbox key
	 */
	public final String getDropboxKey()
	{
		// The default is null rather than empty so that hasDropboxCredentials can tell an unset
		// key from a set one.
		return this.prefs.getString("DropboxKey", null);
	}

	/**
	 * Gets the cloud backup provider Dropbox secret.
	 * 
	 * @return the cloud backup provider Dropbox secret
	 */
	public final String getDropboxSecret()
	{
		return this.prefs.getString("DropboxSecret", null);
	}

	/**
	 * Gets a value indicating whether Dropbox credentials have been configured.
	 * 
	 * @return <b>true</b> if Dropbox credentials have been configured, otherwise <b>false</b>
	 */
	public final boolean hasDropboxCredentials()
	{
		// Both values must be non-null. An empty string still counts as configured.
		return (getDropboxKey() != null) && (getDropboxSecret() != null);
	}

	/**
	 * Gets a value indicating whether the user has chosen to use cloud backups.
	 * 
	 * @return <b>true</b> if the user has chosen to use cloud backups, otherwise <b>false</b>
	 */
	public final boolean isCloudBackup()
	{
		// The CloudBackup flag is ignored unless both Dropbox credentials are present.
		return hasDropboxCredentials() && this.prefs.getBoolean("CloudBackup", false);
	}

	/**
	 * Gets a value indicating whether the user has chosen to use automatic cloud backups.
	 * 
	 * @return <b>true</b> if the user has chosen to use automatic cloud backups, otherwise <b>false</b>
	 */
	public final boolean isCloudAutoBackup()
	{
		// The CloudAutoBackup flag likewise counts only when credentials exist.
		return hasDropboxCredentials() && this.prefs.getBoolean("CloudAutoBackup", false);
	}

	/**
	 * Gets the application lock program PIN.
	 * 
	 * @return the application lock program PIN
	 */
	public final String getLockPin()
	{
		return this.prefs.getString("LockPin", "");
	}

	/**
	 * Gets the application time interval after which the program PIN is requested to re-enter the program.
	 * 
	 * @return the application time interval after which the program PIN is requested
	 */
	public final int getLockTimeoutMillis()
	{
		// Return the lock timeout in milliseconds.
		return Integer.valueOf(this.prefs.getString("LockTimeout", "300")) * 1000;
	}

	/**
	 * Gets the number of days to overtake in the schedule transactions window.
	 * 
	 * @return the number of days to overtake in the schedule transactions window
	 */
	public final int getSchedulerOvertake()
	{
		// Unlike the other numeric settings, this one is stored as an int. getInt throws
		// ClassCastException if the value was written as a string.
		return this.prefs.getInt("SchedulerOvertake", 14);
	}

	/**
	 * Gets the daily time for executing the scheduler and inform the user of overdue scheduled transactions.
	 * 
	 * @return the daily time for executing the scheduler and inform the user of overdue scheduled transactions
	 */
	public final Date getSchedulerReminderTime()
	{
		// When unset, the reminder time defaults to 08:00.
		return MoneyUtils.parseTime(this.prefs.getString("SchedulerReminderTime", "08:00"));
	}

	/**
	 * Gets the previous program version code.
	 * 
	 * @return the previous program version code.
	 */
	public final int getProgramVersionCode()
	{
		// Returns 0 when no version code has been stored yet.
		return this.prefs.getInt("ProgramVersionCode", 0);
	}
}
