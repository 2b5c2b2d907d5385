/*
 * Callback that receives the DateSpinner after its date has changed.
 */
package com.pelvelin.cashdroid.controls;

public interface DateSpinnerListener
{
  void onSpinnerChanged(final DateSpinner spinner);
}
