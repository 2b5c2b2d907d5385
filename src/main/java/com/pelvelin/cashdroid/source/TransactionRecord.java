/*
 * Fields a transaction list row displays. The status starts as UNRECONCILED, a color of 0 means no
 * color mark is drawn, and the date string is compared as text against today's key by the base
 * adapter.
 */
package com.pelvelin.cashdroid.source;

import java.math.BigDecimal;

public class TransactionRecord
{
  protected TransactionRecord(TransactionsBaseActivity transactionsbaseactivity)
  {
    this.activity = transactionsbaseactivity;
    this.status = ReconcileStatus.UNRECONCILED;
  }

  public long id;
  public int color;
  public String date;
  public ReconcileStatus status;
  public String category;
  public String payee;
  public BigDecimal amount;
  final TransactionsBaseActivity activity;
}
