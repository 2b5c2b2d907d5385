/*
 * Immutable spinner entry that TransactionBaseActivity builds from an account's name, currency,
 * group and closed flag. The key is the name itself, so two accounts with the same name share a
 * key.
 */
package com.pelvelin.cashdroid.source;

/**
 * Account entry of the transaction editors' account spinner. The key is the account name.
 */
final class AccountSpinnerItem
{

  AccountSpinnerItem(TransactionBaseActivity transactionbaseactivity, String name, String currency, String group, boolean closed)
  {
    activity = transactionbaseactivity;
    this.name = name;
    this.key = name;
    this.currency = currency;
    this.group = group;
    this.closed = closed;
  }

  /**
   * ArrayAdapter's default views show this, so items display the account name.
   */
  public final String toString()
  {
    return name;
  }

  public final String name;
  public final String key;
  public final String currency;
  public final String group;
  public final boolean closed;
  final TransactionBaseActivity activity;
}
