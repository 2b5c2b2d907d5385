/*
 * Text preference whose value is stored as an int: the shown text is read back from the stored int
 * and saved text is parsed into one. -1 stands in when there is no stored value or no default.
 */
package com.pelvelin.cashdroid.source;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class IntEditTextPreference extends EditTextPreference {

	public IntEditTextPreference(Context context) {
		super(context);
	}
	
	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public IntEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// The default passed in is ignored; a missing key reads as -1 and is shown as "-1".
		SharedPreferences prefs = getSharedPreferences();
		return String.valueOf(prefs.getInt(getKey(), -1));
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Reads the XML default as an int, or -1 if it is absent.
		return a.getInt(index, -1);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the stored int is used; otherwise the default must be an Integer for
		// this cast to succeed.
		String resolvedValue = restoreValue ? getPersistedString(getText()) : String.valueOf((Integer) defaultValue); 
		setText(resolvedValue);
	}

	@Override
	protected boolean persistString(String value) {
		// Empty or non-numeric text is not stored, so the stored value stays.
		try {
			// "42" is stored as the int 42.
			return persistInt(Integer.valueOf(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
