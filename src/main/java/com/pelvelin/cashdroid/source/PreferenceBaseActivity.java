/*
 * Base for the settings screens: it makes every screen use one shared preferences file, sets up
 * the action bar or legacy title, and ties the screens into the PIN lock lifecycle. It registers
 * with LockActivity on create, starts the lock timeout on pause, checks it on resume and
 * unregisters on destroy. It listens for preference changes only while resumed.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

public abstract class PreferenceBaseActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
	public SharedPreferences getSharedPreferences(
			String name, int mode
		) {
		// Whatever name is asked for, the single "CashDroid" file is used, so all screens share
		// one store.
		return super.getSharedPreferences("CashDroid", mode);
	}
	
	protected CharSequence getSubtitleText() {
		return null;
	}
	/**
	 * Subclasses override this to refresh their own state too; it runs on every resume.
	 */
	protected void registerPrefListener(
			SharedPreferences prefs
		) {
        prefs.registerOnSharedPreferenceChangeListener(this);
    }
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			CashDroidActivity.setupActionBar(this, false);
		} else {
			// Older platforms install the custom title layout here, after the content view, once
			// setContentView has requested the feature.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xdialog);
			findViewById(R.id.title_custom).setVisibility(View.GONE);
		}
		
		CashDroidActivity.setHeaderText(this, getString(R.string.appName), getSubtitleText());
	}

	@Override
	protected void onCreate(
			Bundle savedInstanceState
		) {
		super.onCreate(savedInstanceState);
		CashDroidApplication.applyLocaleAndFontScale();
		LockActivity.registerActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		LockActivity.unregisterActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(
			final MenuItem item
		) {
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		// The timeout starts as the screen pauses, so a later resume of any registered activity
		// can check it.
		LockActivity.startLockTimeout();
		super.onPause();
		this.getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		// Registered before super.onResume and removed in onPause, so change callbacks arrive only
		// while the screen is in front.
		registerPrefListener(this.getPreferenceScreen().getSharedPreferences());
		super.onResume();
		// May open the lock screen over this one if the timeout has run out.
		LockActivity.checkLock(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Remember that this must be called before setContentView
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		// The given layout id is ignored; every screen uses R.layout.preferences.
		super.setContentView(R.layout.preferences);
	}
}
