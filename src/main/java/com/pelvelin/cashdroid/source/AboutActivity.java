/*
 * Builds its screen in code instead of from a layout: a single padded TextView shows the app name,
 * a space and CashDroidApplication's version name. The title bar shows the name alone.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The app's name and version.
 */
public final class AboutActivity extends CashDroidActivity {

	@Override
	protected CharSequence getTitleText() {
		return getText(R.string.appName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(16, 16, 16, 16);
		text.setText(getString(R.string.appName) + " " + CashDroidApplication.getVersionName());
		setContentView(text);
	}
}
