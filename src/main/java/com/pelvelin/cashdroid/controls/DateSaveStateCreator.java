package com.pelvelin.cashdroid.controls;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds DateSaveState objects from a Parcel when view state is restored.
 */
final class DateSaveStateCreator implements Parcelable.Creator
{
  public final Object createFromParcel(final Parcel source)
  {
    return new DateSaveState(source);
  }

  public final Object[] newArray(final int size)
  {
    return new DateSaveState[size];
  }
}
