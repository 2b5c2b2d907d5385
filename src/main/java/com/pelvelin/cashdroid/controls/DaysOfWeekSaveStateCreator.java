package com.pelvelin.cashdroid.controls;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds DaysOfWeekSpinner.SaveState objects from a Parcel when view state is restored.
 */
final class DaysOfWeekSaveStateCreator implements Parcelable.Creator
{
  public final Object createFromParcel(final Parcel source)
  {
    return new DaysOfWeekSpinner.SaveState(source);
  }

  public final Object[] newArray(final int size)
  {
    return new DaysOfWeekSpinner.SaveState[size];
  }
}
