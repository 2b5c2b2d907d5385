package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvelin.cashdroid.controls.CustomEditText;
import com.pelvelin.cashdroid.controls.CustomSpinner;
import com.pelvelin.cashdroid.controls.LevelSpinner;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Date;

/** Base class for transaction entry and editing activities.
 */
public abstract class TransactionBaseActivity extends CashDroidActivity implements TextWatcher, View.OnClickListener,
	View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, DecimalCallback, PickerCallback
{
	/** Index of items of reconcile status spinner. */
	private static final int	SPINNER_UNRECONCILED=0, SPINNER_CLEARED=1, SPINNER_RECONCILED=2, SPINNER_VOID=3;
	/** Request code for creating a new category. */
	private static final int	REQUEST_NEW_CATEGORY=3;
	/** Request code for creating a new project. */
	private static final int	REQUEST_NEW_PROJECT=4;
	/** Dialog identifier of calculator. */
	private static final int	DIALOG_CALCULATOR=1;
	
	/** Numeric amount edit field focused for calculator input. */
	CustomEditText	focusedAmountField;
	/** From or To amount was edited by user. */
	protected boolean fromEdited, toEdited;
	/** Tracks first use initiated by user to show hints properly. */
	protected TooltipState hintInfo;
	/** Accounts shown in account spinner. */
	protected SpinnerItemAdapter accountAdapter;
	
	/** From amount text edit box. */
	CustomEditText amountFromField;
	/** From amount currency label. */
	private TextView		labelFromCurrency;
	/** To amount text edit box. */
	CustomEditText amountToField;
	/** To amount currency label. */
	private TextView		labelToCurrency;
	/** Balance amount text view. */
	private TextView		labelBalance;
	/** Account spinner that shows account with currency symbols. */
	private CustomSpinner	accountSpinner;
	/** Category spinner that shows category path. */
	private LevelSpinner	categorySpinner;
	/** Project spinner that shows project path. */
	private LevelSpinner	projectSpinner;
	/** Label for exchange rate. */
	private TextView		labelRate;
	/** From exchange rate value. */
	private TextView		labelRateFrom;
	/** To exchange rate label. */
	private TextView		labelRateTo;
	/** Inverse exchange rate value. */
	private TextView		labelConverted;
	/** Reconcile status spinner for account transactions. */
	private Spinner			statusSpinner;
	/** Balance layout that shows/hides. */
	private LinearLayout	balanceLayout;
	/** Transfer layout that shows/hides. */
	private LinearLayout	transferLayout;
	/** Category layout that shows/hides. */
	private LinearLayout	categoryLayout;
	/** Project layout that shows/hides. */
	private LinearLayout	projectLayout;
	/** Split layout that shows/hides. */
	private LinearLayout	splitLayout;
	/** Transaction memo history combo box. */
	private AutoCompleteTextView memoField;
	/** Transaction type drop-down list box. */
	private Spinner typeSpinner;
	/** Established exchange rate between two currencies. */
	private ExchangeRate exchangeState;
	/** Category picker alert presentation. */
	private CategorySuggestions categoryPicker;
	/**  Project picker alert presentation. */
	private TopLevelProjectPicker projectPicker;
	/** Format for displaying From amount and balance. */
	private DecimalFormat amountFormat;
	/** Format for displaying To amount. */
	private DecimalFormat rateFormat;
	/** Decimal point enables fractional digit entry. */
	private InputFilter[] digitFilters;
	/** No filters are applied while amount field is not focused. */
	private InputFilter[] noFilters;
	/** Activity was created without saved state or resumed. */
	private boolean resumed;
	
	/** Get index of reconcile status in status spinner.
	  * @param status reconcile status.
	  * @return index of status spinner.
	  */
	protected static int statusIndex(ReconcileStatus status)
	{
		// Statuses other than CLEARED, RECONCILED and VOID fall back to the unreconciled index.
		// The SPINNER_ constants must follow the order of the items in the status spinner.
		int index=SPINNER_UNRECONCILED;
		switch(status)
		{
		case CLEARED:
			index=SPINNER_CLEARED;
			break;
		case RECONCILED:
			index=SPINNER_RECONCILED;
			break;
		case VOID:
			index=SPINNER_VOID;
			break;
		default:
			break;
		}
		return index;
	}
	
	/** Handle focus changing for appropriate amount edit box only.
	  * @param view text edit box changing focus.
	  * @param format amount format according to currency.
	  * @param hasFocus field is now focused.
	  */
	private void handleAmountFocus(EditText view, DecimalFormat format, boolean hasFocus)
	{
		// Gaining focus switches the field to plain editable text and losing focus formats it
		// again. The text watcher is attached only while a field is focused, so a setText on the
		// other amount field never marks that field as edited.
		String amountText=view.getText().toString().trim();
		if(hasFocus)
		{
			//Show stored amount as plain amount.
			if(resumed)
			{
				// Skipped after a restore until onResume, so focus events fired while state is
				// restored leave the restored text as it is.
				BigDecimal amount;
				try
				{
					amount=(BigDecimal)format.parse(amountText);
				}
				catch(ParseException e)
				{
					// Unparsable text is shown as zero.
					amount=MoneyUtils.getZeroAmount();
				}
				view.setText(MoneyUtils.formatPlain(amount, format));
				view.selectAll();
			}
			// Added after setText so the plain reformatting does not count as a user edit in
			// afterTextChanged.
			view.addTextChangedListener(this);
			// While editing, input is limited to unsigned digits with one decimal point.
			view.setFilters(digitFilters);
		}
		else
		{
			// Filters and watcher are removed before the formatted text is set. TextView filters
			// also apply to setText, so the digit filter would strip grouping separators, and the
			// watcher would count the reformat as an edit.
			view.setFilters(noFilters);
			view.removeTextChangedListener(this);
			//Show formatted amount.
			if(resumed)
			{
				BigDecimal amount;
				try
				{
					amount=MoneyUtils.parseFormatted(amountText, format);
				}
				catch(NumberFormatException e)
				{
					// Unparsable text becomes zero, and the other field is marked as the one the
					// user entered, so recalculation derives this field from it.
					amount=MoneyUtils.getZeroAmount();
					//Detect field for future application updates.
					if(view==amountFromField)
					{
						fromEdited=false;
						toEdited=true;
					}
					else
					{
						fromEdited=true;
						toEdited=false;
					}
				}
				view.setText(format.format(amount));
			}
			// The rate and the other amount are refreshed whenever editing of an amount ends.
			updateRate();
		}
	}
	
	/** Set text of From amount according to focused text field.
      * @param amount new amount value.
	  */
	private void setAmountFromText(BigDecimal amount)
	{
		// A focused field shows plain digits to match its digit filter. An unfocused field shows
		// the grouped format.
		if(amountFromField.isFocused())
			amountFromField.setText(MoneyUtils.formatPlain(amount, amountFormat));
		else
			amountFromField.setText(amountFormat.format(amount));
	}
	
	/** Get reconcile status from reconcile drop-down index.
	  * @param index index of status spinner.
	  * @return transaction status enum.
	  */
	protected static ReconcileStatus indexToStatus(int index)
	{
		ReconcileStatus status;
		switch(index)
		{
		case SPINNER_CLEARED:
			status=ReconcileStatus.CLEARED;
			break;
		case SPINNER_RECONCILED:
			status=ReconcileStatus.RECONCILED;
			break;
		case SPINNER_VOID:
			status=ReconcileStatus.VOID;
			break;
		default:
			status=ReconcileStatus.UNRECONCILED;
			break;
		}
		return status;
	}
	
	/** Set text of To amount according to focused text field.
     * @param amount new amount value.
	 */
	private void setAmountToText(BigDecimal amount)
	{
		// A null amount is shown as "0.0" while the field is being edited and as empty text
		// otherwise.
		if(amountToField.isFocused())
			amountToField.setText(amount==null? "0.0": MoneyUtils.formatPlain(amount, rateFormat));
		else
			amountToField.setText(amount==null? "": rateFormat.format(amount));
	}
	
	/** Recalculate From or To amount from the other field and the exchange rate.
	  */
	private void recalculateAmounts()
	{
		try
		{
			// If both fields were edited, the amounts fix the rate. If only From was edited, To =
			// From × rate, so 100 at rate 1.25 gives 125. If only To was edited, From = To ÷ rate.
			// If neither was edited, nothing changes. updateRate calls back here only when the
			// fields are not both edited, so the two calls never recurse.
			if(fromEdited && toEdited)
				updateRate();
			else if(fromEdited)
				amountToField.setText(MoneyUtils.formatProduct(getAmountFrom(), exchangeState.getRate(), rateFormat));
			else if(toEdited)
				amountFromField.setText(MoneyUtils.formatQuotient(getAmountTo(), exchangeState.getRate(), amountFormat));
		}
		catch(NumberFormatException error)
		{
			assert false;
		}
	}
	
	/** Get index of sub-class transaction type.
	  * @param item sub-class transaction type.
	  * @return index of matching item in transaction type spinner.
	  */
	protected abstract int itemToIndex(Object item);
	
	/** Get sub-class transaction type by index.
	  * @param index selected index in transaction type spinner.
	  * @return corresponding transaction type.
	  */
	protected abstract Object indexToItem(int index);
	
	/** Handle account selection in account spinner drop-down. Default implementation changes currency of From amount
	  * according to selected account.
	  * @param selected position of selected account.
	  * @param balance new From amount.
	  */
	protected void setAmountForAccount(int selected, BigDecimal balance)
	{
		String currency=accountAdapter.getItem(selected).currency;
		setFromCurrency(currency, balance);
	}
	
	/** Populate accounts and groups into account selection dialog.
	  * @param spinner account drop-down spinner.
	  */
	protected final void populateAccounts(Spinner spinner)
	{
		TransactionAccountPicker dialog=new TransactionAccountPicker(this, spinner);
		// Groups are passed only when the setting is on. The adapter index i lets the dialog map a
		// choice back to a spinner position.
		boolean useGroups=new AppSettings().isUseGroupsToChoose();
		for(int i=0;i<accountAdapter.getCount();i++)
		{
			AccountSpinnerItem item=accountAdapter.getItem(i);
        	dialog.addEntry(item.name, useGroups? item.group: null, i);
		}
		// The spinner must already have a valid selection here.
		dialog.selectByName(accountAdapter.getItem(spinner.getSelectedItemPosition()).name);
	}
	
	/** Set category label from category name or empty path for null value.
	  * @param category category value or null.
	  */
	protected final void setCategory(Category category)
	{
		categorySpinner.setValue(category!=null? category.getPathName(): "");
	}
	
	/** Set project label from project name or empty path for null value.
	  * @param project project value or null.
	  */
	protected final void setProject(Project project)
	{
		projectSpinner.setValue(project!=null? project.getPathName(): "");
	}
	
	/** Store category or project name selected in picker.
	  * @param dialog picker that made the selection.
	  * @param selected selected name.
	  */
	@Override
	public final void onSelected(Object dialog, String selected)
	{
		if(dialog==categoryPicker)
		{
			setCategoryName(selected);
		}
		else if(dialog==projectPicker)
		{
			setProjectName(selected);
		}
	}
	
	/** Set category label from name for submitted category.
	  * @param name category name or null.
	  */
	protected final void setCategoryName(String name)
	{
		categorySpinner.setValue(name==null? "": name);
	}
	
	/** Set precision and text of From amount according to account currency.
	  * @param currency account currency code in ISO 4217.
	  * @param amount new From amount.
      */
	protected void setFromCurrency(String currency, BigDecimal amount)
	{
		CashUtils.applyCurrencyFormat(amountFormat, Currency.getInstance(currency));
		setAmountFromText(amount);
	}
	
	/** Store calculator entered value in focused From or To amount field.
	  * @param calculated calculator result.
	  */
	@Override
	public final void accept(BigDecimal calculated)
	{
		if(focusedAmountField==amountFromField)
			setAmountFromText(calculated);
		else if(focusedAmountField==amountToField)
			setAmountToText(calculated);
		// focusedAmountField must be set before the calculator is shown. Focus returns to the
		// field with its text selected, so further typing replaces it.
		focusedAmountField.requestFocus();
		focusedAmountField.selectAll();
	}
	
	/** Set transaction date.
	  * @param date transaction date.
	  */
	protected final void setDate(Date date)
	{
		exchangeState.setDate(date);
	}
	
	/** Set initial focus depending on if adding a new transaction or editing an existing one.
	  * @param add adding new transaction.
	  */
	protected final void focusFirstField(boolean add)
	{
		if(add)
		{
			//Focus on amount that is common for all transaction types.
			amountFromField.requestFocus();
		}
		else
		{
			//Move focus to hidden view so that no amount field is focused.
			hideSoftInputOnEntry();
			// When an existing transaction is edited, a hidden trap view takes initial focus, so
			// neither amount switches to plain editing. onFocusChange then makes the trap
			// unfocusable, so it takes focus only once.
			View triggerView=findViewById(R.id.focus_trap);
			triggerView.setFocusable(true);
			triggerView.setFocusableInTouchMode(true);
			triggerView.setOnFocusChangeListener(this);				
			triggerView.requestFocus();
		}
	}
	
	/** Set detail layouts visible according to type of transaction.
	  * @param from show transfer layout.
      * @param category show category and project layouts.
      */
	protected final void setDetailVisibility(boolean from, boolean category)
	{
		transferLayout.setVisibility(from? View.VISIBLE: View.GONE);
		categoryLayout.setVisibility(category? View.VISIBLE: View.GONE);
		projectLayout.setVisibility(category? View.VISIBLE: View.GONE);
	}
	
	/** Set content view, load accounts and memos and set up all controls.
	 * @param layoutId layout of the activity.
	 * @param database database to read accounts and memos from.
	 * @return false if there is no account.
	 */
	protected final boolean initialize(int layoutId, SQLiteDatabase database)
	{
		boolean initialized=false;
		setContentView(layoutId);
		accountAdapter=new SpinnerItemAdapter(this, this);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Grouped accounts come first because "GR.ID IS NULL" sorts false before true. They are
		// then ordered by group position and name, then by account position and name. An account
		// counts as closed only for "Y", in any case.
		Cursor cursor=database.rawQuery("SELECT AC.Name, AC.Currency, GR.Name," +
			" AC.Closed" +
			" FROM Accounts AC LEFT JOIN GroupAccounts GA ON AC.ID = GA.IDAccount" +
			" LEFT JOIN Groups GR ON GA.IDGroup = GR.ID" +
			" ORDER BY GR.ID IS NULL, GR.Position, GR.Name, AC.Position, AC.Name", null);
		try
		{
			while(cursor.moveToNext())
				accountAdapter.add(new AccountSpinnerItem(this, cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3).equalsIgnoreCase("Y")));
		}
		finally
		{
			cursor.close();
		}
		// With no accounts nothing else is set up and every control field stays null, so callers
		// must check the result before using them.
		if(accountAdapter.getCount()!=0)
		{
			amountFormat=new DecimalFormat("###,##0.00");
			// BigDecimal parsing keeps amounts exact and makes the BigDecimal cast in
			// handleAmountFocus valid.
			amountFormat.setParseBigDecimal(true);
			rateFormat=new DecimalFormat("###,##0.00");
			rateFormat.setParseBigDecimal(true);
		    // DigitsKeyListener(false, true) allows digits and a decimal point but no sign. The
		    // sign comes from the transaction type.
		    digitFilters=new InputFilter[] { new DigitsKeyListener(false, true) };
			noFilters=new InputFilter[0];
			categoryPicker=new CategorySuggestions(this, this);
			projectPicker=new TopLevelProjectPicker(this, this);
			//Memo history for memo autocomplete.
			ArrayAdapter<String> memoAdapter=new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
			// UNION drops memos that repeat across transactions and splits. Empty memos are
			// excluded and the list is sorted by memo text.
			cursor=database.rawQuery("SELECT Memo FROM Transactions WHERE Memo <> ''" +
				" UNION SELECT Memo FROM Splits WHERE Memo <> ''" +
				" ORDER BY 1", null);
			try
			{
				while(cursor.moveToNext())
					memoAdapter.add(cursor.getString(0));
			}
			finally
			{
				cursor.close();
			}
			exchangeState=new ExchangeRate();
			typeSpinner=(Spinner)findViewById(R.id.transaction_type);
		    typeSpinner.setOnItemSelectedListener(this);
			//Start basic amount text editing.
			amountFromField=(CustomEditText)findViewById(R.id.amount_from);
			amountFromField.setOnFocusChangeListener(this);
			amountFromField.setDrawableClickListener(new AmountFromCalculatorListener(this));
			labelFromCurrency=(TextView)findViewById(R.id.amount_from_label);
			amountToField=(CustomEditText)findViewById(R.id.amount_to);
			amountToField.setOnFocusChangeListener(this);
			amountToField.setDrawableClickListener(new AmountToCalculatorListener(this));
			labelToCurrency=(TextView)findViewById(R.id.amount_to_label);
			labelBalance=(TextView)findViewById(R.id.balance);
			accountSpinner=(CustomSpinner)findViewById(R.id.account);
			accountSpinner.setAdapter(accountAdapter);
			accountSpinner.setOnClickListener(this);
			accountSpinner.setOnItemSelectedListener(this);
			categorySpinner=(LevelSpinner)findViewById(R.id.category);
			categorySpinner.setSeparator(FilterSettings.getSubitemsSeparator());
			categorySpinner.setOnClickListener(this);
			projectSpinner=(LevelSpinner)findViewById(R.id.project);
			projectSpinner.setSeparator(FilterSettings.getSubitemsSeparator());
			projectSpinner.setOnClickListener(this);
			labelRate=(TextView)findViewById(R.id.rate_from_currency);
			labelRateFrom=(TextView)findViewById(R.id.rate_to_amount);
			labelRateTo=(TextView)findViewById(R.id.rate_back_currency);
			labelConverted=(TextView)findViewById(R.id.rate_back_amount);
			memoField=(AutoCompleteTextView)findViewById(R.id.memo);
			memoField.setAdapter(memoAdapter);
			statusSpinner=(Spinner)findViewById(R.id.status);
			statusSpinner.setOnItemSelectedListener(this);
			balanceLayout=(LinearLayout)findViewById(R.id.balance_layout);
			balanceLayout.setOnClickListener(this);
			transferLayout=(LinearLayout)findViewById(R.id.transfer_layout);
			categoryLayout=(LinearLayout)findViewById(R.id.category_layout);
			projectLayout=(LinearLayout)findViewById(R.id.project_layout);
			splitLayout=(LinearLayout)findViewById(R.id.split_layout);
			initialized=true;
		}
		return initialized;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Only the focused amount field carries this watcher, so the focused field is the edited
		// one.
		if(amountFromField.isFocused())
			fromEdited=true;
		else if(amountToField.isFocused())
			toEdited=true;
		// Cross-currency recalculation runs only while both From and To amounts are shown.
		if(isSplitVisible())
			recalculateAmounts();
		updateBalance(true);
	}
	
	/** Select account in drop-down spinner.
	  * @param selected position of selected account.
	  */
	protected final void selectAccount(int selected)
	{
		accountSpinner.setSelection(selected, true);
	}
	
	/** Select account and set To amount in its currency.
	  * @param selected position of selected account.
	  * @param balance new To amount.
	  */
	protected final void selectAccountWithAmount(int selected, BigDecimal balance)
	{
		accountSpinner.setSelection(selected);
		String destinationCurrency=accountAdapter.getItem(selected).currency;
		CashUtils.applyCurrencyFormat(rateFormat, Currency.getInstance(destinationCurrency));
		setAmountToText(balance);
	}
	
	/** Select reconcile status.
	  * @param status status of created or edited transaction.
	  */
	protected final void selectStatus(ReconcileStatus status)
	{
		statusSpinner.setSelection(statusIndex(status));
	}
	
	@Override
	public void beforeTextChanged (CharSequence s, int start, int count, int after) {}
	
	/** Start activity that creates a new category or project with entered name.
	  * @param dialog picker that requested the new item.
	  * @param name entered name.
	  */
	@Override
	public final void onAddNew(Object dialog, String name)
	{
		if(dialog==categoryPicker)
		{
			Intent categoryIntent=new Intent(this, CategoryActivity.class);
			categoryIntent.putExtra("Name", name);
			startActivityForResult(categoryIntent, REQUEST_NEW_CATEGORY);
		}
		else if(dialog==projectPicker)
		{
			Intent projectIntent=new Intent(this, ProjectActivity.class);
			projectIntent.putExtra("Name", name);
			startActivityForResult(projectIntent, REQUEST_NEW_PROJECT);
		}
	}
	
	/** Set label from project name for submitted project.
	  * @param name project name or null.
	  */
	protected final void setProjectName(String name)
	{
		projectSpinner.setValue(name==null? "": name);
	}

	/** Update balance label of currently displayed transaction and show or hide balance layout.
	  * @param needsSuggestion animate visibility change.
	  */
	protected void updateBalance(boolean needsSuggestion)
	{
		//Round to cents.
		BigDecimal amount=getBalanceAmount();
		// The balance is rounded to cents before it is displayed and tested for zero, so a
		// sub-cent remainder counts as balanced.
		long cents=MoneyUtils.toCents(amount);
		labelBalance.setText(amountFormat.format(MoneyUtils.fromCents(cents)));
		if(cents==0)
		{
			if(needsSuggestion)
			{
				View layout=balanceLayout;
				// A fade starts only when visibility would change and the same fade is not already
				// running, so repeated keystrokes do not restart it.
				if(layout.getVisibility()==View.VISIBLE &&
					(layout.getAnimation()==null || !(layout.getAnimation() instanceof FadeOutAnimation)))
					layout.startAnimation(new FadeOutAnimation(layout));
			}
			else
			{
				balanceLayout.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			// A nonzero balance offers the amount hint, which TooltipState decides whether to
			// show.
			hintInfo.showIfNeeded(this, R.string.hint_amount_info);
			if(needsSuggestion)
			{
				View layout=balanceLayout;
				if(layout.getVisibility()!=View.VISIBLE &&
						(layout.getAnimation()==null || !(layout.getAnimation() instanceof FadeInAnimation)))
					layout.startAnimation(new FadeInAnimation(layout));
			}
			else
				balanceLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/** Check if specific transaction type is transfer to target account.
	  * @param item sub-class transaction type.
	  * @return transaction type is transfer to target account.
	  */
	protected abstract boolean isTransferTo(Object item);
	
	/** Set transaction memo to text view.
	  * @param memo transaction memo.
	  */
	protected final void setMemo(String memo)
	{
		memoField.setText(memo);
	}
	
	/** Check if transaction type is considered to be a negative signed amount.
	  * @param item transaction type to be checked.
	  * @return source amount of this type is negative.
	  */
	protected abstract boolean isNegative(Object item);
	
	/** Set layout visibility based on type.
	  */
	protected void updateLayoutVisibility()
	{
		boolean transfer=isTransfer(getSelectedType());
		setDetailVisibility(!transfer, transfer);
	}
	
	/** Select reconcile status in drop-down spinner from transaction status name.
	  * @param status stored status text.
	  */
	protected final void setStatusFromName(String status)
	{
		selectStatus(Transaction.parseStatusCode(status));
	}
	
	/** Check if specific transaction type is transfer.
	  * @param item sub-class transaction type.
	  * @return transaction type is transfer.
	  */
	protected abstract boolean isTransfer(Object item);
	
	/** Update from and to amounts and currency labels for new selection.
	  */
	protected void refreshAmounts()
	{
		String fromCurrency=getCurrencyCode();
		String toCurrency=accountAdapter.getItem(accountSpinner.getSelectedItemPosition()).currency;
		CashUtils.applyCurrencyFormat(amountFormat, Currency.getInstance(fromCurrency));
		CashUtils.applyCurrencyFormat(rateFormat, Currency.getInstance(toCurrency));
		Object type=getSelectedType();
		// Focused fields are not rewritten, so text being typed survives a change of type or
		// account.
		if(!amountFromField.isFocused())
			amountFromField.setText(amountFormat.format(getAmountFrom()));
		// Separate From and To amounts appear only for transfers between different currencies,
		// compared case-insensitively.
		if(isTransfer(type) && !fromCurrency.equalsIgnoreCase(toCurrency))
		{
			if(!amountToField.isFocused())
				amountToField.setText(rateFormat.format(getAmountTo()));
			String fromLabel;
			String toLabel;
			// The sent and received labels swap with the transfer direction.
			if(isTransferTo(type))
			{
				fromLabel=getString(R.string.amount_sent_format);
				toLabel=getString(R.string.amount_received_format);
			}
			else
			{
				fromLabel=getString(R.string.amount_received_format);
				toLabel=getString(R.string.amount_sent_format);
			}
			labelFromCurrency.setText(String.format(fromLabel, CashUtils.currencySymbol(fromCurrency)));
			labelToCurrency.setText(String.format(toLabel, CashUtils.currencySymbol(toCurrency)));
			splitLayout.setVisibility(View.VISIBLE);
			// The currency pair is set before updateRate, so the rate lookup uses the new pair.
			exchangeState.setCurrencyFrom(fromCurrency);
			exchangeState.setCurrencyTo(toCurrency);
			updateRate();
		}
		else
		{
			labelFromCurrency.setText(String.format(getString(R.string.amount_format),
				CashUtils.currencySymbol(fromCurrency)));
			splitLayout.setVisibility(View.GONE);
		}
	}
	
	/** Select type by matching sub-class item.
	  * @param item type for matching found item.
	  */
	protected final void selectType(Object item)
	{
		typeSpinner.setSelection(itemToIndex(item));
	}
	
	/** Get payee for category suggestions.
	  * @return transaction payee.
	  */
	protected abstract String getPayee();
	
	/** Get signed From amount according to type.
	  * @param item current type of newly created or edited transaction.
	  * @return From amount, negated for negative types.
	  */
	protected final BigDecimal signedAmount(Object item)
	{
		BigDecimal amount=getAmountFrom();
		// Amounts are entered unsigned, and negative types are negated here.
		return isNegative(item)? amount.negate(): amount;
	}
	
	/** Get balance amount shown in balance layout.
	  * @return balance amount.
	  */
	protected abstract BigDecimal getBalanceAmount();
	
	/** Get rest amount of incomplete transaction.
	  * @return rest amount.
	  */
	protected abstract BigDecimal getRestAmount();
	
	/** Get currency code of From amount.
	  * @return currency code.
	  */
	protected abstract String getCurrencyCode();
	
	/** Assign rest amount to From amount field.
	  */
	protected void fillRestAmount()
	{
		//Rest amount goes to From amount.
		if(!amountFromField.isFocused())
			amountFromField.requestFocus();
		// Focusing first attaches the watcher and filters, so the setText below counts as a From
		// edit and refreshes the balance. Plain text matches how a focused field is displayed.
		assert amountFromField.isFocused();
		amountFromField.setText(MoneyUtils.roundToFormat(getRestAmount(), amountFormat).toPlainString());
		amountFromField.selectAll();
		hintInfo.markSeen();
	}
	
	/** Update and display rate value according to From or To amount modified by user.
	  */
	protected final void updateRate()
	{
		if(fromEdited && toEdited)
		{
			BigDecimal amountFrom=getAmountFrom();
			BigDecimal amountTo=getAmountTo();
			// A zero on either side keeps the previous rate instead of dividing by zero.
			if(amountFrom.signum()!=0 && amountTo.signum()!=0)
				exchangeState.setRate(MoneyUtils.ratio(amountTo, amountFrom));
		}
		else
		{
			// If the fields are not both edited, a stored rate is looked up in the database and
			// the other amount is recomputed from it.
			exchangeState.findExisting(DatabaseManager.getDatabase());
			recalculateAmounts();
		}
		BigDecimal rate=exchangeState.getRate();
		// The rate is shown both ways, as 1 From = rate To and 1 To = inverse From. A rate of 1.25
		// shows an inverse of 0.8.
		labelRate.setText("1 " + exchangeState.getCurrencyFrom());
		labelRateFrom.setText(rate.toPlainString() + " " + exchangeState.getCurrencyTo());
		labelRateTo.setText("1 " + exchangeState.getCurrencyTo());
		labelConverted.setText(MoneyUtils.inverseRate(rate).toPlainString() + " " + exchangeState.getCurrencyFrom());
	}
	
	/** Focus on amount field.
	  */
	protected final void focusAmountField()
	{
		amountFromField.requestFocus();
	}
	
	/** Check if split From and To amounts section is currently visible.
	  * @return split section visible.
	  */
	protected final boolean isSplitVisible()
	{
		return splitLayout.getVisibility()==View.VISIBLE;
	}
	
	/** Get transaction type currently selected in drop-down spinner.
	  * @return currently selected type.
	  */
	protected final Object getSelectedType()
	{
		return indexToItem(typeSpinner.getSelectedItemPosition());
	}
	
	/** Get entered From amount.
	  * @return From amount edit field value.
	  */
	protected final BigDecimal getAmountFrom()
	{
		return MoneyUtils.parseInput(amountFromField, amountFormat);
	}
	
	@Override
	protected void onActivityResult(int request, int response, Intent intent)
	{
		switch(request)
		{
		case REQUEST_NEW_CATEGORY:
			// The name is taken only when the child activity returned OK with data. Reloading the
			// picker makes the new item selectable.
			if(response==RESULT_OK && intent!=null)
			{
				setCategoryName(intent.getStringExtra("Name"));
				categoryPicker.reload();
			}
			break;
		case REQUEST_NEW_PROJECT:
			if(response==RESULT_OK && intent!=null)
			{
				setProjectName(intent.getStringExtra("Name"));
				projectPicker.reload();
			}
			break;
		default:
			super.onActivityResult(request, response, intent);
		}
	}
	
	@Override
	public void onClick(View view)
	{
		int id=view.getId();
		if(id==R.id.balance_layout)
			fillRestAmount();
		else if(id==R.id.account)
		{
			populateAccounts(accountSpinner);
		}
		else if(id==R.id.category)
		{
			categoryPicker.suggestCategories(MoneyUtils.nullToEmpty(categorySpinner.getValue()), getPayee(),
				memoField.getText().toString());
		}
		else if(id==R.id.project)
		{
			projectPicker.parseSelection(MoneyUtils.nullToEmpty(projectSpinner.getValue()));
		}
		else if(id==R.id.cancel)
		{
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle saved)
	{
		super.onCreate(saved);
		hintInfo=new TooltipState("TransactionHintAmountInfo");
		hintInfo.restoreState(saved);
		// resumed stays false through a restore until onResume runs.
		resumed=saved==null;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
		case DIALOG_CALCULATOR:
			dialog=new CalculatorDialog(this, this);
			break;
		default:
			dialog=super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		int id=view.getId();
		if(id==R.id.focus_trap)
		{
			if(hasFocus)
			{
				// The trap becomes unfocusable once it has focus, so it cannot take focus back
				// later.
				view.setFocusable(false);
			}
		}
		else if(id==R.id.amount_from)
			handleAmountFocus(amountFromField, amountFormat, hasFocus);
		else if(id==R.id.amount_to)
			handleAmountFocus(amountToField, rateFormat, hasFocus);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		int parentId=parent.getId();
		if(parentId==R.id.transaction_type)
		{
			updateLayoutVisibility();
			refreshAmounts();
		}
		else if(parentId==R.id.account)
		{
			refreshAmounts();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch(id)
		{
		case DIALOG_CALCULATOR:
			CalculatorDialog calculator=(CalculatorDialog)dialog;
			// The calculator starts from the value of the focused amount field.
			if(focusedAmountField==amountFromField)
				calculator.setValue(getAmountFrom());
			else if(focusedAmountField==amountToField)
				calculator.setValue(getAmountTo());
			break;
		}
		super.onPrepareDialog(id, dialog);
	}
	
	/** Track control variable.
	 */
	@Override
	protected void onResume()
	{
		// From now on, focus changes reformat the amount text.
		resumed=true;
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle saved)
	{
		super.onSaveInstanceState(saved);
		hintInfo.saveState(saved);
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	/** Get entered To amount.
	  * @return To amount edit field value.
	  */
	protected final BigDecimal getAmountTo()
	{
		return MoneyUtils.parseInput(amountToField, rateFormat);
	}
	
	/** Get selected account name.
	  * @return account name of currently selected account.
	  */
	protected final String getSelectedAccount()
	{
		return accountSpinner.getSelectedItem().toString();
	}
	
	/** Get entered category name.
	  * @return category name that was chosen or entered.
	  */
	protected final String getCategoryName()
	{
		return categorySpinner.getValue();
	}
	
	/** Get displayed project name.
	  * @return project name.
	  */
	protected final String getProjectName()
	{
		return projectSpinner.getValue();
	}
	
	/** Get entered memo text.
	  * @return transaction memo.
	  */
	protected final String getMemoText()
	{
		return memoField.getText().toString();
	}
	
	/** Get reconcile status of visible transaction.
	  * @return selected status from spinner.
	  */
	protected final ReconcileStatus getSelectedStatus()
	{
		return indexToStatus(statusSpinner.getSelectedItemPosition());
	}
	
	/** Get stored text of selected reconcile status.
	  * @return status text.
	  */
	protected final String getStatusName()
	{
		return Transaction.statusCode(getSelectedStatus());
	}
}
