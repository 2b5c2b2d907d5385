/*
 * Spinner counterpart of the action bar navigation listener: a selected position becomes the
 * activity's selected account, its id is stored in the activity's intent under "ID", and the
 * transactions are reloaded.
 */
package com.pelvelin.cashdroid.source;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class AccountSelectionListener
  implements android.widget.AdapterView.OnItemSelectedListener
{
  AccountSelectionListener(TransactionsActivity transactionsactivity)
  {
    this.activity = transactionsactivity;
  }

  public final void onItemSelected(AdapterView adapterview, View view, int position, long id)
  {
    Intent intent = this.activity.getIntent();
    this.activity.selectedAccount = ((AccountDropdownItem)this.activity.accountAdapter.getItem(position));
    intent.putExtra("ID", this.activity.selectedAccount.id);
    this.activity.reloadTransactions();
  }

  /**
   * Losing the selection leaves the current account and the intent extra unchanged.
   */
  public final void onNothingSelected(AdapterView adapterview)
  {
  }

  final TransactionsActivity activity;
}
