package com.pelvelin.cashdroid.source;

/**
 * Turns the chosen action into a picker and passes it to handleClick.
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
    this.activity.handleClick(this.activity.createPicker(action));
  }

  final AccountsActivity activity;
}
