/*
 * Saved view state that adds the level spinner's string value to the parent state, written and
 * read as a plain string after the parent's data.
 */
package com.pelvelin.cashdroid.controls;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class LevelSpinnerState extends View.BaseSavedState {
	String value;

	LevelSpinnerState(Parcel input) {
		super(input);
		value = input.readString();
	}
	public LevelSpinnerState(Parcelable state) {
		super(state);
	}
	public static final Parcelable.Creator CREATOR = new LevelSpinnerStateCreator();
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(value);
	}
}
