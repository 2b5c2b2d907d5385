/*
 * Callback run after the days of week selection is confirmed.
 */
package com.pelvelin.cashdroid.controls;

public interface OnDaysChangedListener
{
  void onDaysChanged();
}
