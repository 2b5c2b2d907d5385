/*
 * Transaction list adapter in which null items act as section separators. A null item gets the
 * list_separator layout and its own view type, is disabled, has id 0 and is never bound. A
 * non-null item is a TransactionListItem whose running balance is the trailing text, whose
 * reminder flag marks it flagged, and whose due flag and repetition drive the base adapter's icon
 * and date colors.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.view.View;

final class TransactionListAdapter
  extends BaseTransactionAdapter
{
  public TransactionListAdapter(TransactionsActivity transactionsactivity, Context context)
  {
    super(transactionsactivity, context);
    this.activity = transactionsactivity;
  }

  /**
   * The cast of a null record is legal, so separator rows return false here and skip binding.
   */
  protected final boolean shouldBind(TransactionRecord transactionrecord, View view)
  {
    return (TransactionListItem)transactionrecord != null;
  }

  protected final boolean isOutflow(TransactionRecord transactionrecord)
  {
    // Occurrence rows of a schedule get the outflow date colors in the base adapter.
    return ((TransactionListItem)transactionrecord).repetition > 0;
  }

  protected final String getTrailingText(TransactionRecord transactionrecord)
  {
    // The running balance is formatted with the adapter's current currency.
    return formatAmount(((TransactionListItem)transactionrecord).balance);
  }

  protected final boolean isFlagged(TransactionRecord transactionrecord)
  {
    return ((TransactionListItem)transactionrecord).reminderDue;
  }

  /**
   * Separators get a fixed layout, and transactions get the base layout.
   */
  protected final int getLayoutId(TransactionRecord transactionrecord)
  {
    TransactionListItem transactionListitem = (TransactionListItem)transactionrecord;
    return transactionListitem != null ? super.getLayoutId(transactionListitem) : R.layout.list_separator;
  }

  protected final boolean isDue(TransactionRecord transactionrecord)
  {
    // Due rows show the header icon in the base adapter.
    return ((TransactionListItem)transactionrecord).due;
  }

  public final long getItemId(int i)
  {
    TransactionListItem transactionListitem = (TransactionListItem)getItem(i);
    // Separators report id 0 instead of throwing on a null item.
    return transactionListitem == null ? 0L : transactionListitem.id;
  }

  /**
   * Two types keep separator and transaction layouts from being recycled into each other: type 0
   * is a transaction and type 1 a separator.
   */
  public final int getViewTypeCount()
  {
    return 2;
  }

  public final int getItemViewType(int i)
  {
    return getItem(i) != null ? 0 : 1;
  }

  public final boolean isEnabled(int i)
  {
    // Separators are not clickable.
    return getItem(i) != null;
  }

  final TransactionsActivity activity;
}
