/*
 * Plain mutable holder of an account's name, ID and currency for a dropdown adapter. It keeps a
 * reference to the TransactionsActivity that created it.
 */
package com.pelvelin.cashdroid.source;

final class AccountDropdownItem
{

  AccountDropdownItem(TransactionsActivity transactionsactivity)
  {
    activity = transactionsactivity;
  }

  /**
   * ArrayAdapter's default views show this, so items display the account name.
   */
  public final String toString()
  {
    return name;
  }

  public String name;
  public long id;
  public String currency;
  final TransactionsActivity activity;
}
