/*
 * Supplies account entries to a navigation dropdown. The closed selector shows the activity's
 * action title above the selected account's name, and the open list uses the built-in dropdown row
 * layout passed to the base constructor.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class AccountDropdownAdapter extends
  ArrayAdapter
{

  public AccountDropdownAdapter(TransactionsActivity transactionsactivity, Context context)
  {
    super(context, android.R.layout.simple_spinner_dropdown_item);
    this.activity = transactionsactivity;
    this.inflater = LayoutInflater.from(context);
  }

  public final View getView(int position, View view, ViewGroup viewgroup)
  {
    // Inflation happens only when no view is recycled, but both texts are rewritten on every call
    // because the title comes from the activity and can change.
    if (view == null)
      view = this.inflater.inflate(R.layout.navigation_item, null);
    ((TextView)view.findViewById(R.id.actionTitle)).setText(this.activity.getActionTitle());
    ((TextView)view.findViewById(R.id.accountName)).setText(((AccountDropdownItem)getItem(position)).name);
    return view;
  }

  final TransactionsActivity activity;
  private LayoutInflater inflater;
}
