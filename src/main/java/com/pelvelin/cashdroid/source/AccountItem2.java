package com.pelvelin.cashdroid.source;

/**
 * Account entry of the transaction editors' account spinner. The key is the account name and
 * special marks a closed account.
 */
final class AccountItem2
{

  AccountItem2(TransactionBaseActivity transactionbaseactivity, String name, String currency, String group, boolean special)
  {
    activity = transactionbaseactivity;
    this.name = name;
    this.key = name;
    this.currency = currency;
    this.group = group;
    this.special = special;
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
  public final boolean special;
  final TransactionBaseActivity activity;
}
