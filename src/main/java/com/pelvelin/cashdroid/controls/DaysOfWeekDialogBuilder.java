/*
 * Builds a multi-choice dialog listing seven weekdays for a DaysOfWeekSpinner. The constructor
 * fills a working checked-state array from the spinner's selectedDays and hands it to the dialog,
 * and checkbox clicks update only that array. Pressing OK replaces the spinner's selectedDays with
 * the checked days, refreshes its text and notifies its change listener. Any other button
 * dismisses the dialog without changing the spinner.
 */
package com.pelvelin.cashdroid.controls;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

final class DaysOfWeekDialogBuilder extends AlertDialog.Builder
                                    implements DialogInterface.OnClickListener,
                                               DialogInterface.OnMultiChoiceClickListener
{
  private boolean[] selected;
  final DaysOfWeekSpinner spinner;

  /**
   * Initializes a new DaysOfWeekDialogBuilder instance.
   *
   * @param spinner The spinner whose selected days are edited.
   */
  public DaysOfWeekDialogBuilder(final DaysOfWeekSpinner spinner)
  {
    super(spinner.getContext());
    selected = new boolean[7];
    this.spinner = spinner;
    DateFormatSymbols dfs = new DateFormatSymbols();
    String[] dowValues = dfs.getWeekdays();
    List<String> values = new ArrayList<String>();
    for (int i = 0; i < 7; i++)
    {
      int day = spinner.toDayOfWeek(i);
      selected[i] = spinner.selectedDays.contains(day);
      // Labels come from the locale's weekday names, indexed by the value toDayOfWeek returns.
      values.add(dowValues[day]);
    }

    setTitle(spinner.getPrompt());
    setMultiChoiceItems(values.toArray(new CharSequence[values.size()]),
                        selected, this);
    setPositiveButton(android.R.string.ok, this);
    setNegativeButton(android.R.string.cancel, this);
  }

  public final void onClick(final DialogInterface dialog, final int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      // Cleared first so days unchecked in the dialog are dropped.
      spinner.selectedDays.clear();
      for (int i = 0; i < selected.length; i++)
      {
        if (selected[i])
          spinner.selectedDays.add(spinner.toDayOfWeek(i));
      }
      spinner.updateText();

      if (spinner.changeListener != null)
        spinner.changeListener.onDaysChanged();
    }
    else
      dialog.dismiss();
  }

  public final void onClick(final DialogInterface dialog, final int which,
                            final boolean isChecked)
  {
    // which is the list position, matching the index used for selected.
    selected[which] = isChecked;
  }
}
