/*
 * Handles action bar list navigation by making the chosen entry the activity's selected account,
 * storing its id in the activity's intent under "ID", and reloading the transactions.
 */
package com.pelvelin.cashdroid.source;

import android.content.Intent;

final class AccountNavigationListener
  implements android.app.ActionBar.OnNavigationListener
{
  AccountNavigationListener(TransactionsActivity transactionsactivity)
  {
    this.activity = transactionsactivity;
  }

  public final boolean onNavigationItemSelected(int position, long id)
  {
    Intent intent = this.activity.getIntent();
    this.activity.selectedAccount = ((AccountDropdownItem)this.activity.accountAdapter.getItem(position));
    // Writing into the activity's own intent keeps the account choice in the intent it was started
    // with.
    intent.putExtra("ID", this.activity.selectedAccount.id);
    this.activity.reloadTransactions();
    // Returning true marks the navigation event as handled.
    return true;
  }

  final TransactionsActivity activity;
}
