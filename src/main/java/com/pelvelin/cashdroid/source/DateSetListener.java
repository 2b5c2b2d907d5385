/*
 * Reacts to a picked date by opening the reconcile screen for the selected account. It passes the
 * account's id, name and currency and the chosen date as extras, and starts the screen for a
 * result with request code 1.
 */
package com.pelvelin.cashdroid.source;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;

import java.util.Date;

final class DateSetListener
  implements DatePickerDialog.OnDateSetListener
{
  DateSetListener(TransactionsActivity transactionsactivity)
  {
    this.activity = transactionsactivity;
  }

  public final void onDateSet(DatePicker datepicker, int year, int month, int day)
  {
    Intent intent = new Intent(this.activity.getBaseContext(), AccountReconcileActivity.class);
    intent.putExtra("AccountID", this.activity.selectedAccount.id);
    intent.putExtra("AccountName", this.activity.selectedAccount.name);
    intent.putExtra("AccountCurrency", this.activity.selectedAccount.currency);
    // The deprecated Date constructor takes the year minus 1900 and a zero-based month; DatePicker
    // months are zero-based as well, so month passes unchanged.
    intent.putExtra("Date", new Date(year - 1900, month, day));
    this.activity.startActivityForResult(intent, 1);
  }

  final TransactionsActivity activity;
}
