/*
 * Static helpers that read settings through new AppSettings instances, convert view kinds and
 * budget periods to and from the names stored in preferences, and decide when auto-backup is due.
 * As a ChangeListener it stamps today's date under AutoBackupChanges whenever types change, and
 * isAutoBackupDue compares that date with the last backup date.
 */
package com.pelvelin.cashdroid.source;

import java.util.Calendar;
import java.util.Currency;
import java.util.EnumSet;
import java.util.Locale;

public final class FilterSettings implements ChangeListener {

	/**
	 * Get the view mode for source.
	 */
	public static ViewKind getViewKind(long sourceID) {
		return new AppSettings().getViewKind(sourceID);
	}

	public static ViewKind parseFilter(String text) {
		// Matching ignores case; null, "Unreconciled" and any unknown name all give UNRECONCILED,
		// e.g. "lastmonth" gives LAST_MONTH and "Weekly" gives UNRECONCILED.
		return text == null ? ViewKind.UNRECONCILED :
		(text.compareToIgnoreCase("All") == 0 ? ViewKind.ALL
		: (text.compareToIgnoreCase("CurrentMonth") == 0 ? ViewKind.CURRENT_MONTH
				:
				// Unknown view kinds reset to Unreconciled - default
				(text.compareToIgnoreCase("LastMonth") == 0 ? ViewKind.LAST_MONTH
						: ViewKind.UNRECONCILED)));
	}

	public static String rangeToString(BudgetPeriod range) {
		String text;
		switch (range) {
		case ALL:
			text = "All";
			break;
		case CURRENT_MONTH:
			text = "CurrentMonth";
			break;
		case CURRENT_YEAR:
			text = "CurrentYear";
			break;
		case NEXT_MONTH:
			text = "NextMonth";
			break;
		case NEXT_YEAR:
			text = "NextYear";
			break;
		case LAST_MONTH:
			text = "LastMonth";
			break;
		case LAST_YEAR:
			text = "LastYear";
			break;
		// ACTUAL falls to this default, giving "Actual", which parseRange maps back to ACTUAL like
		// any unknown text.
		default:
			text = "Actual";
		}
		return text;
	}

	public static String filterToString(ViewKind kind) {
		String text;
		switch (kind) {
		case UNRECONCILED:
			text = "Unreconciled";
			break;
		case CURRENT_MONTH:
			text = "CurrentMonth";
			break;
		case LAST_MONTH:
			text = "LastMonth";
			break;
		// ALL and any kind not listed above are written as "All".
		default:
			text = "All";
		}
		return text;
	}

	/**
	 * Save the program version code to settings.
	 */
	public static void saveProgramVersion(int versionCode) {
		SettingsEditor settings = new SettingsEditor();
		settings.setProgramVersion(versionCode);
		settings.commit();
	}

	public static BudgetPeriod parseRange(String text) {
		// Null or unrecognized text gives ACTUAL, the same value
		// SettingsEditor.setBudgetsVisibility stores by removing the key.
		return text == null ? BudgetPeriod.ACTUAL
				: (text.compareToIgnoreCase("All") == 0 ? BudgetPeriod.ALL
						: (text.compareToIgnoreCase("CurrentMonth") == 0 ? BudgetPeriod.CURRENT_MONTH
								: (text.compareToIgnoreCase("CurrentYear") == 0 ? BudgetPeriod.CURRENT_YEAR
										: (text
												.compareToIgnoreCase("NextMonth") == 0 ? BudgetPeriod.NEXT_MONTH
												: (text
														.compareToIgnoreCase("NextYear") == 0 ? BudgetPeriod.NEXT_YEAR
														: (text
																.compareToIgnoreCase("LastMonth") == 0 ? BudgetPeriod.LAST_MONTH
																: (text
																		.compareToIgnoreCase("LastYear") == 0 ? BudgetPeriod.LAST_YEAR
																		: BudgetPeriod.ACTUAL)))))));
	}

	// ChangeListener members ----------------------------------------
	public void onChanged() {
	}

	public void onTypesChanged(EnumSet types) {
		// Writes the key directly on the editor; setAutoBackupChanges stages the same key in the
		// same date format.
		SettingsEditor pref = new SettingsEditor();
		// Record modification time for Auto-Backup
		pref.editor.putString("AutoBackupChanges", MoneyUtils
				.formatDate(CashUtils.getToday().getTime()));
		pref.commit();
	}

	public static String getLocaleCurrency() {
		String currency = "USD";
		try {
			// Currency.getInstance throws IllegalArgumentException for a locale without a
			// supported country, leaving USD.
			currency = Currency.getInstance(Locale.getDefault())
					.getCurrencyCode();
		} catch (IllegalArgumentException e) {
		}
		return currency;
	}

	public static String getCurrencyOrDefault() {
		String currency = (new AppSettings()).getDefaultCurrency();
		// An empty stored currency means none was chosen, so the locale's currency is used.
		return currency.length() != 0 ? currency : getLocaleCurrency();
	}

	public static boolean isShowClosed() {
		return (new AppSettings()).isShowClosed();
	}
	
	public static String getSubitemsSeparator() {
		return (new AppSettings()).getSubitemsSeparator();
	}

	public static BudgetPeriod getBudgetsVisibility() {
		return (new AppSettings()).getBudgetsVisibility();
	}

	public static boolean isAutoBackupDue() {
		boolean result = false;
		AppSettings pref = new AppSettings();
		int overtake = AppSettings.getAutoBackupFrequency(pref);
		if (overtake > 0) {
			Calendar biggest = Calendar.getInstance();
			Calendar smallest = Calendar.getInstance();
			biggest.setTime(AppSettings.getAutoBackupDate(pref));
			smallest.setTime(pref.getAutoBackupChanges());
			// Due when the last backup date plus the frequency in days is not after the last
			// change; e.g. a backup on the 1st with frequency 7 gives the 8th, so a change dated
			// the 8th or later makes it due. A frequency of 0 or less never makes it due.
			biggest.add(Calendar.DATE, overtake);
			result = !biggest.after(smallest);
		}
		return result;
	}

	public static boolean isCloudBackup() {
		return (new AppSettings()).hasDropboxCredentials();
	}

	public static boolean isCloudAutoBackup() {
		return (new AppSettings()).isCloudAutoBackup();
	}
}
