/*
 * Reads per-widget settings from the private "Widgets" preferences file, keyed "Elements_" plus
 * the widget id; an unset widget yields an empty string.
 */
package com.pelvelin.cashdroid.source;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetPrefs {

	protected SharedPreferences prefs;

	public WidgetPrefs() {
		this(CashDroidApplication.getAppContext());
	}

	public WidgetPrefs(Context context) {
		prefs = context.getSharedPreferences("Widgets", Context.MODE_PRIVATE);
	}

	public final String getElement(int appId) {
		return prefs.getString("Elements_" + Integer.toString(appId), "");
	}
}
