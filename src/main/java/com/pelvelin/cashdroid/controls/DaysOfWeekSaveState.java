/*
 * Saved view state that adds the selected days of the week to the parent state, as an Integer
 * array written and read as a Serializable after the parent's data.
 */
package com.pelvelin.cashdroid.controls;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class DaysOfWeekSaveState extends View.BaseSavedState {
	Integer[] days;

	DaysOfWeekSaveState(Parcel input) {
		super(input);
		days = (Integer[])input.readSerializable();
	}
	public DaysOfWeekSaveState(Parcelable state) {
		super(state);
	}
	public static final Parcelable.Creator CREATOR = new DaysOfWeekSaveStateCreator();
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeSerializable(days);
	}
}
