/*
 * Stores a picked date on the spinner, then notifies its change listener if one is set.
 */
package com.pelvelin.cashdroid.controls;

import java.util.Date;

/**
 * Invokes listeners when the value on the DateSpinner changes.
 */
final class DateChangeRelay implements DateSelectListener
{
  final DateSpinner spinner;
  
  DateChangeRelay(final DateSpinner spinner)
  {
    this.spinner = spinner;
  }

  public final void onDateSelected(final Date newDate)
  {
    // Stored first so the listener sees the new date.
    spinner.setDate(newDate);
    if (spinner.dateChangeListener != null)
      spinner.dateChangeListener.onSpinnerChanged(spinner);
  }
}
