package com.pelvelin.cashdroid.controls;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

final class DatePickerListener
    implements DatePickerDialog.OnDateSetListener
{
  final DatePickerHost owner;
  private final DateSelectListener listener;
  
  /**
   * Initializes a new instance of the DatePickerListener class.
   * 
   * @param listener The DateSelectListener that will be invoked
   * when a new date is chosen.
   */
  DatePickerListener(final DatePickerHost owner,
                     final DateSelectListener listener)
  {
    super();
    this.owner = owner;
    this.listener = listener;
  }

  public final void onDateSet(final DatePicker view, final int year,
                              final int monthOfYear, final int dayOfMonth)
  {
    // Starts from the current time, so the hour, minute and seconds stay those of the moment the
    // date is set.
    final Calendar c = Calendar.getInstance();
    c.set(Calendar.YEAR, year);
    // DatePicker months and Calendar.MONTH are both zero-based, so no conversion is needed.
    c.set(Calendar.MONTH, monthOfYear);
    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    listener.onDateSelected(c.getTime());
  }
}
