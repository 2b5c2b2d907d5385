/*
 * Adds write access to the widget settings. Puts and removes are buffered in one
 * SharedPreferences.Editor and reach storage only when commit() is called, which returns whether
 * the write succeeded.
 */
package com.pelvelin.cashdroid.source;

import android.content.Context;
import android.content.SharedPreferences;

public final class WidgetPrefsEditor extends WidgetPrefs {

	private SharedPreferences.Editor editor;

	public WidgetPrefsEditor() {
		super();
		editor = prefs.edit();
	}

	public WidgetPrefsEditor(Context context) {
		super(context);
		editor = prefs.edit();
	}	

	public final void removeElement(int appId) {
		editor.remove("Elements_" + Integer.toString(appId));
	}

	public final void putElement(int appId, String value) {
		editor.putString("Elements_" + Integer.toString(appId), value);
	}

	public final boolean commit() {
		return editor.commit();
	}
}
