package com.pelvelin.cashdroid.source;

import java.math.BigDecimal;

/**
 * List row that adds a running balance, the occurrence number of a schedule (0 for a past row),
 * and due and reminder flags to a record.
 */
final class TransactionListItem extends TransactionRecord
{

  private TransactionListItem(TransactionsActivity transactionsactivity)
  {
    super(transactionsactivity);
    this.activity = transactionsactivity;
  }

  TransactionListItem(TransactionsActivity transactionsactivity, byte ignored)
  {
    this(transactionsactivity);
  }

  final TransactionsActivity activity;
  public BigDecimal balance;
  public int repetition;
  public boolean due;
  public boolean reminderDue;
}
