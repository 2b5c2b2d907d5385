/*
 * A spinner that shows a colon-separated string value, with each colon replaced by a chosen
 * separator for display only. getValue returns the value as set, colons included. Only the value
 * is kept across instance-state saves, not the separator.
 */
package com.pelvelin.cashdroid.controls;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

public class LevelSpinner extends TextSpinner {
	private String value;
	private String separator;
	
	public LevelSpinner(Context context) {
		super(context);
	}
    public LevelSpinner(Context context, AttributeSet attrs) {
    	super(context, attrs);
	}
    public LevelSpinner(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
	}

	private void refresh() {
		String newValue = value;
		// Example: value "a:b" with separator " / " shows "a / b"; a null separator shows the
		// value unchanged.
		if ((value != null) && (separator != null))
			newValue = value.replace(":", separator);
		setText(newValue);
	}
	public final void setValue(String val) {
		value = val;
		refresh();
	}
	public final String getValue() {
		return value;
	}
	public final void setSeparator(String newSeparator) {
		separator = newSeparator;
		refresh();
	}

	@Override
	public void onRestoreInstanceState(Parcelable passedState) {
		LevelSpinnerState state = (LevelSpinnerState) passedState;
		super.onRestoreInstanceState(state.getSuperState());
		if (state.value != null)
			setValue(state.value);
	}
	@Override
	public Parcelable onSaveInstanceState() {
		LevelSpinnerState state = new LevelSpinnerState(super.onSaveInstanceState());
		state.value = value;
		return state;
	}
}
