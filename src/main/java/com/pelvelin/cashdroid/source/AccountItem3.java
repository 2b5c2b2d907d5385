package com.pelvelin.cashdroid.source;

final class AccountItem3
{

  private AccountItem3(TransactionsActivity transactionsactivity)
  {
    activity = transactionsactivity;
  }

  /**
   * The byte argument only selects this constructor.
   */
  AccountItem3(TransactionsActivity transactionsactivity, byte ignored)
  {
    this(transactionsactivity);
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
