package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvelin.cashdroid.controls.ColorRectView;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * Represents the list of available pie slices to be presented in a list view and rendered through the pie legend row
 * layout.
 */
final class PieLegendAdapter extends ArrayAdapter
{
	final ReportPieBaseActivity activity;

	/** Layout inflater to create new view from XML layout files. */
	private LayoutInflater inflater;

	/** Number format to be used for showing total amount strings. */
	private NumberFormat currencyFormat;

	/**
	 * Initializes a new instance of the {@link PieLegendAdapter} class with the specified owner activity and context.
	 * 
	 * @param activity
	 *            report pie base activity
	 * @param context
	 *            application context to use
	 */
	public PieLegendAdapter(final ReportPieBaseActivity activity, final Context context)
	{
		// The resource id is 0 because getView inflates its own legend row layout.
		super(context, 0);

		this.activity = activity;
		// Initialize the layout inflater to be used later on to create view dynamically.
		this.inflater = LayoutInflater.from(context);

		// Initialize the currency format object to be used for displaying amounts with the right currency format.
		this.currencyFormat = NumberFormat.getCurrencyInstance();
	}

	/**
	 * Sets the currency used to format the displayed amounts.
	 * 
	 * @param currencyCode
	 *            code of the currency to be set for displaying amounts
	 */
	protected final void setCurrency(final String currencyCode)
	{
		// Currency.getInstance throws IllegalArgumentException for an unknown code and
		// NullPointerException for null.
		CashUtils.applyCurrencyFormat(this.currencyFormat, Currency.getInstance(currencyCode));
	}

	/**
	 * Gets the adapter item unique identifier at the specified position.
	 * 
	 * @param position
	 *            list position
	 * @return the adapter item unique identifier at the specified position
	 */
	@Override
	public final long getItemId(final int position)
	{
		// The item identifier is actually the row identifier.
		final long id = ((PieSlice)this.getItem(position)).id;
		// A slice with id -2 gets its position plus one instead, so the slice at position 3 yields
		// 4.
		return (id == -2) ? super.getItemId(position) + 1 : id;
	}

	/**
	 * Gets a view that displays the pie slice data at the specified position in the data set.
	 * 
	 * @param position
	 *            the position of the item within the adapter's data set of the item whose view is required
	 * @param convertView
	 *            the old view to reuse, if possible
	 * @param parent
	 *            the parent that the view will eventually be attached to
	 * @return the {@link View} that displays the pie slice data at the specified position in the data set
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		// Get the current class object.
		final PieSlice item = (PieSlice)this.getItem(position);

		// Check if the view needs to be created.
		View view = convertView;
		// A recycled row view is reused when available.
		if (view == null)
		{
			// Inflate the contents of the single row layout.
			view = this.inflater.inflate(R.layout.pie_legend_row, null);
		}

		// Set the amount and label values on the controls.
		ColorRectView colorView = (ColorRectView)view.findViewById(R.id.colorRect);
		TextView labelTextView = (TextView)view.findViewById(R.id.nameText);
		TextView percentTextView = (TextView)view.findViewById(R.id.percentText);
		TextView amountTextView = (TextView)view.findViewById(R.id.amountText);
		colorView.setColor(item.color);
		labelTextView.setText(item.label);
		// Shows two decimals followed by a literal percent sign, so 12.5 becomes "12.50 %". The
		// decimal separator follows the default locale.
		percentTextView.setText(String.format("%.2f %%", item.percent));
		// value is in cents, so 12345 is shown as 123.45 in the current currency format. The
		// percent text is green for positive slices and red otherwise.
		amountTextView.setText(this.currencyFormat.format(MoneyUtils.fromCents(item.value)));

		// Set the color of the percent based on the sign.
		if (item.isPositive)
			percentTextView.setTextColor(0xFF006000);
		else
			percentTextView.setTextColor(0xFFFF0000);

		// Return the view that was created.
		return view;
	}
}
