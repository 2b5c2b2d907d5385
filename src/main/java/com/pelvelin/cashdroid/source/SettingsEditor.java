/*
 * Stages preference changes on one SharedPreferences.Editor taken from the inherited prefs;
 * nothing is saved until commit. Most setters remove the key instead of storing its default value,
 * so saved preferences hold only non-default entries. Callers in the same package may also write
 * through editor directly.
 */
package com.pelvelin.cashdroid.source;

import android.content.SharedPreferences;
import android.os.Environment;

import java.util.Date;
import java.util.Iterator;

public final class SettingsEditor extends AppSettings {
	SharedPreferences.Editor editor;

	public SettingsEditor() {
		// Uses the prefs set up by the AppSettings no-argument constructor.
		editor = prefs.edit();
	}

	public SettingsEditor(SharedPreferences prefs) {
		super(prefs);
		editor = this.prefs.edit();
	}

	void setAutoBackupDate(Date date) {
		editor.putString("AutoBackupDate", MoneyUtils.formatDate(date));
	}

	void setAutoBackupChanges(Date date) {
		editor.putString("AutoBackupChanges", MoneyUtils.formatDate(date));
	}

	public final void setReminderTime(int hourOfDay, int minute) {
		// E.g. 9 and 5 give "09:05", while 8 and 0 give "08:00", which removes the key.
		String time = String.format("%02d:%02d",
				new Object[] { Integer.valueOf(hourOfDay),
						Integer.valueOf(minute) });
		// Remove preference if the value is default
		if (time.equalsIgnoreCase("08:00"))
			editor.remove("SchedulerReminderTime");
		else
			editor.putString("SchedulerReminderTime", time);

	}

	public final void setViewKind(long sourceID, ViewKind kind) {
		// One key per source, e.g. source 42 uses "ViewKind_42"; UNRECONCILED removes it, matching
		// parseFilter's result for a missing value.
		String sourceKey = "ViewKind_" + sourceID;
		if (kind == ViewKind.UNRECONCILED)
			editor.remove(sourceKey);
		else
			editor.putString(sourceKey, FilterSettings.filterToString(kind));
	}

	public final void setProgramVersion(int versionCode) {
		editor.putInt("ProgramVersionCode", versionCode);
	}

	public final void setBudgetsVisibility(BudgetPeriod range) {
		if (range == BudgetPeriod.ACTUAL)
			editor.remove("BudgetsVisibility");
		else
			editor.putString("BudgetsVisibility", FilterSettings
					.rangeToString(range));
	}

	public final void removePrefsMatching(String filter) {
		// Keys come from the saved preferences, not pending edits, and must match the whole regex;
		// e.g. "ViewKind_.*" stages removal of every per-source view kind.
		for (Iterator i = prefs.getAll().keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (key.matches(filter))
				editor.remove(key);
		}
	}

	public final void setShowClosed(boolean showClosed) {
		if (showClosed)
			editor.putBoolean("ShowClosed", showClosed);
		else
			editor.remove("ShowClosed");
	}
	
	/**
	 * Returns false if the write to storage fails.
	 */
	public final boolean commit() {
		return editor.commit();
	}

	public final void setDefaultCurrency(String currency) {
		if (currency == null || currency.length() == 0)
			editor.remove("DefaultCurrency");
		else
			editor.putString("DefaultCurrency", currency);
	}

	public final void setCloudBackup(boolean cloudBackup) {
		if (cloudBackup)
			editor.putBoolean("CloudBackup", cloudBackup);
		else
			editor.remove("CloudBackup");
	}

	public final void setDefaultStorage(String defaultStorage) {
		// The external storage root counts as the default, compared ignoring case.
		if (defaultStorage == null || defaultStorage.length() == 0
				|| defaultStorage.equalsIgnoreCase(Environment.getExternalStorageDirectory().getPath()))
			editor.remove("DefaultStorage");
		else
			editor.putString("DefaultStorage", defaultStorage);			
	}

	public final void setCloudAutoBackup(boolean cloudAutoBackup) {
		if (cloudAutoBackup)
			editor.putBoolean("CloudAutoBackup", cloudAutoBackup);
		else
			editor.remove("CloudAutoBackup");			
	}

	public final void setSubitemsSeparator(String pref) {
		if (pref.equals(":"))
			editor.remove("SubitemsSeparator");
		else
			editor.putString("SubitemsSeparator", pref);			
	}

	public final void setQifImportUsDates(boolean pref) {
		if (pref)
			editor.remove("QIFImportUSDates");
		else
			editor.putBoolean("QIFImportUSDates", pref);			
	}

	public final void setDropboxKey(String dropboxKey) {
		// Whitespace-only values count as empty, but non-blank values are stored untrimmed.
		if (dropboxKey == null || dropboxKey.trim().length() == 0)
			editor.remove("DropboxKey");
		else
			// Save in preferences
			editor.putString("DropboxKey", dropboxKey);
	}

	public final void setDropboxSecret(String dropboxSecret) {
		if (dropboxSecret == null || dropboxSecret.trim().length() == 0)
			editor.remove("DropboxSecret");
		else
			// Save in preferences
			editor.putString("DropboxSecret", dropboxSecret);
	}

	public final void setQifImportEncoding(String text) {
		// Null or "UTF8" in any case removes the key.
		if (text == null || text.equalsIgnoreCase("UTF8"))
			editor.remove("QIFImportEncoding");
		else
			editor.putString("QIFImportEncoding", text);			
	}

	public final void setCsvImportEncoding(String text) {
		if (text == null || text.equalsIgnoreCase("UTF8"))
			editor.remove("CSVImportEncoding");
		else
			editor.putString("CSVImportEncoding", text);			
	}

	public final void setSchedulerOvertake(String value) {
		if (value == null)
			editor.remove("SchedulerOvertake");
		else {
			// Non-numeric text throws NumberFormatException before anything is staged; 14 counts
			// as the default and removes the key.
			int ovt = Integer.valueOf(value);
			if (ovt == 14)
				editor.remove("SchedulerOvertake");
			else
				editor.putInt("SchedulerOvertake", ovt);
		}
	}

}
