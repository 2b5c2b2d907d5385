package com.pelvelin.cashdroid.source;

import java.math.BigDecimal;

/**
 * List row that adds a running balance, a split count, and reconciled and scheduled flags to a
 * record.
 */
final class TransactionListItem extends TransactionRecord
{

  private TransactionListItem(TransactionsActivity transactionsactivity)
  {
    super(transactionsactivity);
    this.activity9 = transactionsactivity;
  }

  TransactionListItem(TransactionsActivity transactionsactivity, byte ignored)
  {
    this(transactionsactivity);
  }

  final TransactionsActivity activity9;
  public BigDecimal balance;
  public int splitCount;
  public boolean reconciled;
  public boolean scheduled;
}
