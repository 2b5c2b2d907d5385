/*
 * Rebuilds LevelSpinnerState objects from a parcel and creates typed arrays of them, as the
 * CREATOR field requires.
 */
package com.pelvelin.cashdroid.controls;

import android.os.Parcel;
import android.os.Parcelable;

final class LevelSpinnerStateCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel input) { return new LevelSpinnerState(input); }
	public final Object[] newArray(int size) { return new LevelSpinnerState[size]; }
}
