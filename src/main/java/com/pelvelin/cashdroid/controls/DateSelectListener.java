package com.pelvelin.cashdroid.controls;

import java.util.Date;

/**
 * Indicates the interface that the date picker expects to
 * interact with when selecting new dates.
 */
public interface DateSelectListener
{
  /**
   * Handles the event of a new date being selected.
   *
   * @param newDate The selected date.
   */
  void onDateSelected(final Date newDate);
}
