/*
 * Saved view state that adds a date to the parent state, written and read as a Serializable after
 * the parent's data.
 */
package com.pelvelin.cashdroid.controls;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.Date;

class DateSaveState extends View.BaseSavedState {
	Date date;

	public DateSaveState(Parcelable state) { super(state); }
	DateSaveState(Parcel input) { 
		super(input);
		date = (Date)input.readSerializable();
	}

	public static final Parcelable.Creator CREATOR = new DateSaveStateCreator();
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeSerializable(date);
	}
}
