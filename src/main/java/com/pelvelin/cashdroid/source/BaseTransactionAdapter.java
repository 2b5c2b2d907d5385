/*
 * Binds transaction records to list rows and leaves the choices a subclass can vary to protected
 * hooks: row layout, whether to bind, due, flagged and outflow state, subtitle, memo, trailing
 * text and the toggle. getView inflates a row only when none is recycled. It caches the child
 * views in a holder stored in the view's tag and rewrites every field on every call, so recycled
 * rows carry nothing stale. The amount currency is set through setCurrency, and the "today" key
 * used for date colors is refreshed in notifyDataSetChanged.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvelin.cashdroid.controls.ColorRectView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;

public class BaseTransactionAdapter extends ArrayAdapter
{
  public BaseTransactionAdapter(TransactionsBaseActivity transactionsbaseactivity, Context context)
  {
    // The resource id is 0 because getView always inflates its own layout from getLayoutId.
    super(context, 0);
    this.activity = transactionsbaseactivity;
    this.inflater = LayoutInflater.from(context);
    // Day and month go on the first line and the year on the second, for example "05 Mar" above
    // the year.
    this.dateFormat = new SimpleDateFormat("dd MMM\nyyyy");
    // Starts with the default locale's currency; setCurrency later changes this shared format for
    // all rows bound afterward.
    this.amountFormat = NumberFormat.getCurrencyInstance();
  }

  public long getItemId(int i)
  {
    return ((TransactionRecord)getItem(i)).id;
  }

  public View getView(int i, View view, ViewGroup viewgroup)
  {
    TransactionRecord transactionRecord = (TransactionRecord)getItem(i);

    // Only a view with no recycled instance is inflated with getLayoutId, so subclasses using
    // several layouts must also report view types to stop rows from being recycled into the wrong
    // layout.
    if (view == null) {
      view = this.inflater.inflate(getLayoutId(transactionRecord), null);
    }

    // When a subclass declines to bind, the view is returned before any holder lookup, which lets
    // rows such as separators use layouts without these child views.
    if (!shouldBind(transactionRecord, view))
      return view;

    // The holder is built once per inflated view; toggle visibility is set only then, so
    // isToggleVisible must not change for a view's lifetime.
    ViewHolder viewholder = (ViewHolder)view.getTag();
    if (viewholder == null)
    {
      viewholder = new ViewHolder(this.activity);
      viewholder.statusIcon = ((ImageView)view.findViewById(R.id.statusIcon));
      viewholder.colorOval = ((ColorRectView)view.findViewById(R.id.colorView));
      viewholder.dateText = ((TextView)view.findViewById(R.id.dateText));
      viewholder.subtitleText = ((TextView)view.findViewById(R.id.subtitleText));
      viewholder.payeeText = ((TextView)view.findViewById(R.id.payeeText));
      viewholder.categoryText = ((TextView)view.findViewById(R.id.categoryText));
      viewholder.memoText = ((TextView)view.findViewById(R.id.memoText));
      viewholder.amountText = ((TextView)view.findViewById(R.id.amountText));
      viewholder.trailingText = ((TextView)view.findViewById(R.id.trailingText));
      viewholder.toggle = ((ToggleButton)view.findViewById(R.id.toggleButton));
      viewholder.toggle.setVisibility(isToggleVisible() ? View.VISIBLE : View.GONE);
      view.setTag(viewholder);
    }

    // Icon priority is due, then flagged, then reconcile status; a status other than cleared,
    // reconciled or void hides the icon.
    boolean showStatus = true;
    if (isDue(transactionRecord)) {
      viewholder.statusIcon.setImageResource(R.drawable.header_icon);
    } else if (isFlagged(transactionRecord)) {
      viewholder.statusIcon.setImageResource(R.drawable.flag_icon);
    } else {
      switch (transactionRecord.status) {
      case CLEARED:
        viewholder.statusIcon.setImageResource(R.drawable.cleared_icon);
        break;
      case RECONCILED:
        viewholder.statusIcon.setImageResource(R.drawable.reconciled_icon);
        break;
      case VOID:
        viewholder.statusIcon.setImageResource(R.drawable.void_icon);
        break;
      default:
        showStatus = false;
        break;
      }

    }

    viewholder.statusIcon.setVisibility(showStatus ? View.VISIBLE : View.GONE);
    // A color of 0 means none; INVISIBLE rather than GONE keeps the oval's space, so rows stay
    // aligned.
    if (transactionRecord.color != 0)
    {
      viewholder.colorOval.setColor(transactionRecord.color);
      viewholder.colorOval.setVisibility(View.VISIBLE);
    }
    else
    {
      viewholder.colorOval.setVisibility(View.INVISIBLE);
    }
    // todayKey is set in notifyDataSetChanged, which must run before rows are bound; a record date
    // that compares greater than it is treated as future.
    boolean isFuture = todayKey.compareTo(transactionRecord.date) < 0;

    viewholder.dateText.setText(dateFormat.format(MoneyUtils.parseDate(transactionRecord.date)));
    // Outflow rows are blue when future and red otherwise; other rows are magenta when future and
    // a fixed dark color otherwise.
    if (isOutflow(transactionRecord))
      viewholder.dateText.setTextColor(isFuture ? Color.BLUE : Color.RED);
    else
      viewholder.dateText.setTextColor(isFuture ? Color.MAGENTA : -14540254);

    String subtitle = getSubtitle(transactionRecord);
    if ((subtitle != null) && (subtitle.length() > 0)) {
      viewholder.subtitleText.setText(subtitle);
      viewholder.subtitleText.setVisibility(View.VISIBLE);
    } else {
      viewholder.subtitleText.setVisibility(View.GONE);
    }
    if ((transactionRecord.payee != null) && (transactionRecord.payee.length() > 0)) {
      viewholder.payeeText.setText(transactionRecord.payee);
      viewholder.payeeText.setVisibility(View.VISIBLE);
    } else {
      viewholder.payeeText.setVisibility(View.GONE);
    }
    viewholder.categoryText.setText(transactionRecord.category);
    String memo = getMemo(transactionRecord);
    if ((memo != null) && (memo.length() > 0)) {
      viewholder.memoText.setText(memo);
      viewholder.memoText.setVisibility(View.VISIBLE);
    } else {
      viewholder.memoText.setVisibility(View.GONE);
    }
    // The strike-through flag is both set and cleared because a recycled view may still carry it
    // from a void row.
    if (transactionRecord.status == ReconcileStatus.VOID)
      viewholder.amountText.setPaintFlags(viewholder.amountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    else {
      viewholder.amountText.setPaintFlags(viewholder.amountText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }
    viewholder.amountText.setText(formatAmount(transactionRecord.amount));
    // The text color follows the sign of the amount, as chosen by MoneyUtils.signColor.
    viewholder.amountText.setTextColor(MoneyUtils.signColor(transactionRecord.amount));
    String trailing = getTrailingText(transactionRecord);
    if ((trailing != null) && (trailing.length() > 0)) {
      // A trailing space is appended to non-empty trailing text before it is shown.
      viewholder.trailingText.setText(new StringBuilder(String.valueOf(trailing)).append(" ").toString());
      viewholder.trailingText.setVisibility(View.VISIBLE);
    } else {
      viewholder.trailingText.setVisibility(View.GONE);
    }
    bindToggle(viewholder.toggle, transactionRecord);
    return view;
  }

  /**
   * Subclasses returning a different layout must keep the child ids getView looks up unless
   * shouldBind returns false for those rows.
   */
  protected int getLayoutId(TransactionRecord transactionrecord)
  {
    return R.layout.transaction_item;
  }

  protected String getMemo(TransactionRecord transactionrecord)
  {
    return null;
  }

  protected String getSubtitle(TransactionRecord transactionrecord)
  {
    return null;
  }

  protected String getTrailingText(TransactionRecord transactionrecord)
  {
    return null;
  }

  protected boolean isFlagged(TransactionRecord transactionrecord)
  {
    return false;
  }

  /**
   * Uses the adapter's currency format, so results follow the latest setCurrency call.
   */
  protected final String formatAmount(BigDecimal bigdecimal)
  {
    return MoneyUtils.formatAmount(bigdecimal, this.amountFormat);
  }

  protected boolean isDue(TransactionRecord transactionrecord)
  {
    return false;
  }

  protected boolean shouldBind(TransactionRecord transactionrecord, View view)
  {
    return true;
  }

  /**
   * Currency.getInstance needs a valid ISO 4217 code and throws IllegalArgumentException
   * otherwise; only rows bound afterward show the new currency.
   */
  protected final void setCurrency(String s)
  {
    CashUtils.applyCurrencyFormat(this.amountFormat, Currency.getInstance(s));
  }

  protected boolean isOutflow(TransactionRecord transactionrecord)
  {
    return false;
  }

  /**
   * The super call runs first and the date key is refreshed after it, so a list that stays open
   * across midnight recolors future rows on its next change notification.
   */
  public void notifyDataSetChanged()
  {
    super.notifyDataSetChanged();
    this.todayKey = MoneyUtils.formatDate(Calendar.getInstance()
      .getTime());
  }

  protected void bindToggle(ToggleButton togglebutton, TransactionRecord transactionrecord)
  {
  }

  protected boolean isToggleVisible()
  {
    return false;
  }

  private LayoutInflater inflater;
  private SimpleDateFormat dateFormat;
  /**
   * The current date in the same string form as record dates, compared as text to mark future
   * rows.
   */
  private String todayKey;
  private NumberFormat amountFormat;
  final TransactionsBaseActivity activity;
}
