/*
 * Settings screen for Dropbox cloud backup. The account counts as authorized when both
 * "DropboxKey" and "DropboxSecret" are stored, and only then are the deauthorize entry and both
 * backup checkboxes enabled. Authorize starts a DropboxSync session, and every resume calls
 * finishAuthentication. Deauthorize goes through a confirm dialog handled by
 * CloudServicesListener. Changes to either stored value refresh the state, and turning on one
 * backup option while the other is off shows a warning.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

public class PreferenceCloudServicesActivity extends PreferenceBaseActivity implements
		Preference.OnPreferenceClickListener {
	
	private CheckBoxPreference cloudBackupPref, cloudAutoBackupPref;
	private Preference authorizePref, deauthorizePref;
	private DropboxSync cloudSync;
	
	
	private void updateCloudState(SharedPreferences prefs) {
		// One stored value without the other counts as not authorized.
		boolean state = prefs.getString("DropboxKey", null) != null
				&& prefs.getString("DropboxSecret", null) != null;
		authorizePref.setSummary(state ? R.string.authorizedSummary : R.string.notAuthorizedSummary);
		deauthorizePref.setEnabled(state);
		cloudBackupPref.setEnabled(state);
		cloudAutoBackupPref.setEnabled(state);
	}
	
	
	@Override
	protected final CharSequence getSubtitleText() {
		return getString(R.string.cloudServices);
	}
	
	@Override
	protected final void registerPrefListener(
			SharedPreferences prefs
		) {
		super.registerPrefListener(prefs);
		// Runs on every resume, so the state reflects values written while the screen was away.
		updateCloudState(prefs);
	}
	
	@Override
	protected void onCreate(
			final Bundle savedInstanceState
		) {
		super.onCreate(savedInstanceState);
		// The preferences must be added before findPreference can return them.
		addPreferencesFromResource(SizeIds.prefsCloud);

		PreferenceScreen ps = getPreferenceScreen();
		
		authorizePref = ps.findPreference("Authorize");
		authorizePref.setOnPreferenceClickListener(this);
		
		deauthorizePref = ps.findPreference("Deauthorize");
		deauthorizePref.setOnPreferenceClickListener(this);

		cloudBackupPref = (CheckBoxPreference) ps.findPreference("CloudBackup");
		cloudAutoBackupPref = (CheckBoxPreference) ps.findPreference("CloudAutoBackup");
		
        // The same DropboxSync object serves startSession and finishAuthentication.
        cloudSync = new DropboxSync();
        
	}

	@Override
	protected Dialog onCreateDialog(
			int id
		) {
		Dialog dialog;
		switch (id) {
		case 1:
			// Id 1 matches showDialog(1); the activity creates the dialog once and reuses it.
			dialog = Dialogs.createConfirmDialog(this, R.string.deauthorizeTitle, R.string.deauthorizeMessage, new CloudServicesListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
		
	@Override
	public boolean onPreferenceClick(
			Preference preference
		) {
		boolean consumed = true;
		if (preference.getKey().equalsIgnoreCase("Authorize")) {
			cloudSync.startSession(this);
		} else if (preference.getKey().equalsIgnoreCase("Deauthorize")) {
			this.showDialog(1);
		} else {
			// false leaves other preferences to their default click handling.
			consumed = false;
		}
		return consumed;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs after super.onResume, which has already refreshed the state through
		// registerPrefListener.
		cloudSync.finishAuthentication();
	}
	
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key
		) {
		// A key change, as after authorizing or deauthorizing, re-runs updateCloudState.
		if (key.equalsIgnoreCase("DropboxKey") ||
				key.equalsIgnoreCase("DropboxSecret")) {
			updateCloudState(sharedPreferences);
		} else if (key.equalsIgnoreCase("CloudBackup")) {
			if (cloudBackupPref.isChecked() && !cloudAutoBackupPref.isChecked()) {
				// Warn when this option is on but the other backup option is off
				Dialogs.showMessageRes(this, R.string.cloudServices, R.string.cloudBackupWarning);
			}
		} else if (key.equalsIgnoreCase("CloudAutoBackup")) {
			if (cloudAutoBackupPref.isChecked() && !cloudBackupPref.isChecked()) {
				// Warn when this option is on but the other backup option is off
				Dialogs.showMessageRes(this, R.string.cloudServices, R.string.cloudBackupWarning);
			}
		}
	}
}
