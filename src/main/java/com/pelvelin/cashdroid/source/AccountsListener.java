package com.pelvelin.cashdroid.source;

/**
 * Turns the chosen action into a picker and passes it to onTaskStart.
 */
final class AccountsListener
  implements StringCallback
{
  AccountsListener(AccountsActivity accountsactivity)
  {
    this.activity = accountsactivity;
  }

  public final void onChosen(String action)
  {
    this.activity.onTaskStart(this.activity.createPicker(action));
  }

  final AccountsActivity activity;
}
