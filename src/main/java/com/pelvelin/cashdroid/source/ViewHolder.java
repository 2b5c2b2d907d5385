/*
 * Caches the views of one transaction list row, so the adapter can fill them in without looking
 * each one up again. The public fields are set by the code that builds the row; this class only
 * keeps the owning TransactionsBaseActivity.
 */
package com.pelvelin.cashdroid.source;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvelin.cashdroid.controls.ColorRectView;

/**
 * Views of one transaction list row, kept as the row's tag by BaseTransactionAdapter.
 */
final class ViewHolder
{

  ViewHolder(TransactionsBaseActivity transactionsbaseactivity)
  {
    activity = transactionsbaseactivity;
  }

  public ImageView statusIcon;
  public ColorRectView colorOval;
  public TextView dateText;
  public TextView subtitleText;
  public TextView payeeText;
  public TextView categoryText;
  public TextView memoText;
  public TextView amountText;
  public TextView trailingText;
  public ToggleButton toggle;
  final TransactionsBaseActivity activity;
}
