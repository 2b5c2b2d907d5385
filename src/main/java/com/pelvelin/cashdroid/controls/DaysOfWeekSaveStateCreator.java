package com.pelvelin.cashdroid.controls;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds DaysOfWeekSaveState objects from a Parcel when view state is restored.
 */
final class DaysOfWeekSaveStateCreator implements Parcelable.Creator
{
  public final Object createFromParcel(final Parcel source)
  {
    return new DaysOfWeekSaveState(source);
  }

  public final Object[] newArray(final int size)
  {
    return new DaysOfWeekSaveState[size];
  }
}
