/*
 * Form to create or edit one exchange rate between two currencies on a date. onCreate restores or
 * loads the ExchangeRate, wires the amount field, two currency spinners sharing one adapter and
 * the date spinner, then fills them. Labels showing the rate in both directions are refreshed on
 * text and selection changes. The date goes into the model as soon as it changes, while rate and
 * currencies are copied in by saveFormValues on save and before a configuration change. Saving
 * rejects a zero rate and turns a constraint failure into a duplicate-rate message.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelin.cashdroid.controls.DateSpinner;
import com.pelvelin.cashdroid.controls.DateSpinnerListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity to add/edit an exchange rate.
 */

public class ExchangeActivity extends CashDroidActivity implements TextWatcher, View.OnClickListener,
	View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, DateSpinnerListener
{
	private DateSpinner dateSpinner;
	private EditText amountInput;
	private Spinner fromSpinner;
	private Spinner toSpinner;
	private TextView fromRateText;
	private TextView inverseRateText;
	private TextView toAmountText;
	private TextView toRateText;

	/**
	 * Receives the date directly from onSpinnerChanged; rate and currencies are only copied in by
	 * saveFormValues.
	 */
	private ExchangeRate exchangeModel;

	/**
	 * Saves the state of the controls in the exchange rate data object.
	 */

	private void saveFormValues()
	{
		exchangeModel.setRate(parseAmount());
		// The first three characters of the selected entry are taken as the currency code.
		exchangeModel.setCurrencyFrom(fromSpinner.getSelectedItem().toString().substring(0, 3));
		exchangeModel.setCurrencyTo(toSpinner.getSelectedItem().toString().substring(0, 3));
	}

	/**
	 * Updates the different labels attached to each part of the exchange rate.
	 */

	private void updateRateLabels()
	{
		final String currencyFrom = fromSpinner.getSelectedItem().toString().substring(0, 3);
		final String currencyTo = toSpinner.getSelectedItem().toString().substring(0, 3);
		final BigDecimal rate = parseAmount();
		String rateFrom = "?";
		String rateTo = "?";

		// A zero rate has no inverse, so both computed amounts stay "?".
		if (rate.signum() != 0)
		{
			rateFrom = MoneyUtils.inverseRate(rate).toPlainString();
			rateTo = rate.toPlainString();
		}

		// Labels read "1 FROM" against "rate TO" and "1 TO" against "inverse FROM"; for a rate of
		// 2 from USD to EUR they show 1 USD, 2 EUR, 1 EUR, and MoneyUtils.inverseRate(2) followed
		// by USD.
		fromRateText.setText("1 " + currencyFrom);
		toAmountText.setText(rateTo + " " + currencyTo);
		toRateText.setText("1 " + currencyTo);
		inverseRateText.setText(rateFrom + " " + currencyFrom);
	}

	/**
	 * Parses the {@link BigDecimal} amount entered on the textbox. Returns the value
	 * of the unit if the {@link EditText} doesn't contain a valid value.
	 *
	 * @return {@link BigDecimal} value.
	 */

	private BigDecimal parseAmount()
	{
		try
		{
			final String text = amountInput.getText().toString().trim();
			return MoneyUtils.parseDecimal(text);
		}
		catch (final NumberFormatException e)
		{
			// Any NumberFormatException from parseDecimal yields the unit rate, so unparsable text
			// is shown and saved as the unit rate rather than failing the zero check.
			return MoneyUtils.getUnitRate();
		}
	}

	/**
	 * @see CashDroidActivity#getTitleText()
	 */

	@Override
	protected final CharSequence getTitleText()
	{
		return getText(R.string.exchanges_title);
	}

	/* (non-Javadoc)
	 * @see DateSpinnerListener#onSpinnerChanged(DateSpinner)
	 */

	@Override
	public final void onSpinnerChanged(final DateSpinner dateSpinner)
	{
		// The date is written straight into the model here, which is why saveFormValues never
		// reads it.
		exchangeModel.setDate(dateSpinner.getDate());
	}

	/* (non-Javadoc)
	 * @see TextWatcher#afterTextChanged(Editable)
	 */

	@Override
	public void afterTextChanged(final Editable editable)
	{
		// Fires only while the amount field has focus, because onFocusChange adds and removes this
		// watcher.
		updateRateLabels();
	}

	/* (non-Javadoc)
	 * @see TextWatcher#beforeTextChanged(CharSequence, int, int, int)
	 */

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
	{
	}

	/**
     * Save all data in the model object and DB, or closes on cancel.
     *
     * @see View.OnClickListener#onClick(View)
     */

    @Override
    public void onClick(final View view)
    {
        final int controlId = view.getId();

        if (controlId == R.id.save)
        {
			try
			{
				saveFormValues();

				// A zero rate is rejected before any database work; the outer catch toasts the
				// message and keeps the form open.
				if (exchangeModel.getRate().signum() == 0)
				{
					amountInput.requestFocus();
					throw new UserInterruptedException(R.string.message_invalidRate);
				}

				final SQLiteDatabase database = DatabaseManager.getDatabase();
				// endTransaction in finally rolls back unless setTransactionSuccessful was
				// reached, so a failed save writes nothing.
				database.beginTransaction();

				try
				{
					try
					{
						exchangeModel.save(database);
					}
					catch (final SQLiteConstraintException e)
					{
						// A constraint violation on save is shown as a duplicate exchange rate.
						throw new UserInterruptedException(R.string.message_duplicateExchangeRate);
					}

					database.setTransactionSuccessful();
				}
				finally
				{
					database.endTransaction();
				}

				setResult(RESULT_OK);
				finish();

				// finish only schedules closing, so listeners are still notified of the exchange
				// change.
				ChangeNotifier.notifyType(EntityType.EXCHANGE);
			}
			catch (final UserInterruptedException exception)
			{
				Toast.makeText(this, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
		}
        else if (controlId == R.id.cancel)
        {
            finish();
        }
    }

    /* (non-Javadoc)
     * @see CashDroidActivity#onContentChanged()
     */

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        setClickListener(R.id.save, this);
		setClickListener(R.id.cancel, this);
    }

	/* (non-Javadoc)
	 * @see com.pelvelin.cashdroid.source.CashDroidActivity#onCreate(android.os.Bundle)
	 */

	@Override
	protected void onCreate(final Bundle savedState)
	{
		super.onCreate(savedState);
		setContentView(R.layout.xexchange);

		final SQLiteDatabase database = DatabaseManager.getDatabase();
		long exchangeId;

		// A model retained across a configuration change is used as is; otherwise a non-zero ID
		// extra loads an existing rate and 0 builds a new one.
		exchangeModel = (ExchangeRate)getLastNonConfigurationInstance();

		if (exchangeModel == null)
		{
			exchangeModel = new ExchangeRate();
			exchangeId = getIntent().getLongExtra("ID", 0);

			if (exchangeId != 0)
			{
				exchangeModel.load(database, exchangeId);
			}
			else
			{
				// Each missing currency extra falls back to the value of
				// FilterSettings.getCurrencyOrDefault.
				final String defaultCurrency = FilterSettings.getCurrencyOrDefault();
				final String currencyFrom = getIntent().getStringExtra("CurrencyFrom");
				final String currencyTo = getIntent().getStringExtra("CurrencyTo");

				if (currencyFrom == null)
					exchangeModel.setCurrencyFrom(defaultCurrency);
				else
					exchangeModel.setCurrencyFrom(currencyFrom);

				if (currencyTo == null)
					exchangeModel.setCurrencyTo(defaultCurrency);
				else
					exchangeModel.setCurrencyTo(currencyTo);
			}
		}

		amountInput = (EditText)findViewById(R.id.amount);
		// DigitsKeyListener(false, true) acts as a filter that accepts digits and a decimal point
		// but no sign, so a negative rate can't be typed.
		amountInput.setFilters(new InputFilter[]{new DigitsKeyListener(false , true)});
		// The focus listener attaches the text watcher, so labels follow typing only while the
		// field is edited.
		amountInput.setOnFocusChangeListener(this);
		dateSpinner = (DateSpinner)findViewById(R.id.date_picker);
		dateSpinner.setDateChangeListener(this);

		final List<String> currencies = new ArrayList<>();
		final SpinnerAdapter currencyAdapter = CashUtils.createCurrencyAdapter(this, database, currencies);

		fromSpinner = (Spinner)findViewById(R.id.from);
		// Both spinners share one adapter, so the positions looked up in currencies below apply to
		// either.
		fromSpinner.setAdapter(currencyAdapter);
		fromSpinner.setOnItemSelectedListener(this);

		toSpinner = (Spinner)findViewById(R.id.to);
		toSpinner.setAdapter(currencyAdapter);
		toSpinner.setOnItemSelectedListener(this);

		fromRateText = (TextView)findViewById(R.id.rate_from_label);
		toAmountText = (TextView)findViewById(R.id.rate_to_label);
		toRateText = (TextView)findViewById(R.id.inv_rate_to_label);
		inverseRateText = (TextView)findViewById(R.id.inv_rate_from_label);

		// Set before any text watcher is attached, so no label update fires here; updateRateLabels
		// is called explicitly below.
		amountInput.setText(String.valueOf(exchangeModel.getRate().toPlainString()));

		int currencyIndex = currencies.indexOf(exchangeModel.getCurrencyFrom());
		// A code not found in the list selects the first entry.
		fromSpinner.setSelection(currencyIndex < 0 ? 0 : currencyIndex);

		currencyIndex = currencies.indexOf(exchangeModel.getCurrencyTo());
		toSpinner.setSelection(currencyIndex < 0 ? 0 : currencyIndex);

		dateSpinner.setDate(exchangeModel.getDate());

		updateRateLabels();

		// An existing rate hides the soft keyboard and gives focus to a non-input view; a new one
		// focuses the amount, which through onFocusChange selects its text and attaches the
		// watcher.
		if (exchangeModel.exists())
		{
			hideSoftInputOnEntry();
			findViewById(R.id.avoid_focus).requestFocus();
		}
		else
		{
			amountInput.requestFocus();
		}
	}

	/* (non-Javadoc)
	 * View.OnFocusChangeListener#onFocusChange(View, boolean)
	 */

	@Override
	public void onFocusChange(final View v, final boolean hasFocus)
	{
		if (v == amountInput)
		{
			if (hasFocus)
			{
				// Selecting everything lets typing replace the current rate.
				amountInput.selectAll();
				amountInput.addTextChangedListener(this);
			}
			else
			{
				// Removing the watcher on focus loss keeps it from being registered twice when
				// focus returns.
				amountInput.removeTextChangedListener(this);
			}
		}
	}

	/* (non-Javadoc)
	 * @see AdapterView.OnItemSelectedListener#onItemSelected(AdapterView, View, int, long)
	 */

	@Override
	public void onItemSelected(final AdapterView adapterView, final View view, final int position, final long id)
	{
		// Both spinners report here, and a change to either currency relabels both rate lines.
		if (adapterView == fromSpinner || adapterView == toSpinner)
			updateRateLabels();
	}

	/* (non-Javadoc)
	 * AdapterView.OnItemSelectedListener#onNothingSelected(AdapterView)
	 */

	@Override
	public void onNothingSelected(final AdapterView adapterView)
	{
	}

	/* (non-Javadoc)
	 * @see Activity#onRetainNonConfigurationInstance()
	 */

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Rate and currencies are copied into the model before it is handed on; the date is
		// already there.
		saveFormValues();
		return exchangeModel;
	}

	/* (non-Javadoc)
	 * @see TextWatcher#onTextChanged(CharSequence, int, int, int)
	 */

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
	{
		// Do nothing.
	}
}
