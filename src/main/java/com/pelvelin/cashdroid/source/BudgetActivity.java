/*
 * Edits one budget, loaded by the ID extra or new when the ID is 0. Saving copies the form into
 * the Budget, checks name and amount, and writes it inside a database transaction before returning
 * RESULT_OK. The Budget object survives recreation through onRetainNonConfigurationInstance, which
 * copies the form in first. While focused, the amount field swaps between formatted text and a
 * plain number; inputReady blocks this swap until setup is finished.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelin.cashdroid.controls.DateSpinner;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

public class BudgetActivity extends CashDroidActivity
	implements View.OnClickListener, View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener {
	
	/**
	 * False until onResume, or set early for a new budget; while false, amount focus changes keep
	 * the text as it is.
	 */
	private boolean inputReady;
	
	private DecimalFormat amountFormat;
	/**
	 * Applied only while the amount field has focus; allows a sign and a decimal point.
	 */
	private InputFilter[] digitsFilters;
	/**
	 * Applied when the amount field loses focus, so formatted text with grouping separators is not
	 * blocked.
	 */
	private InputFilter[] noFilters;
	
	private EditText nameInput;
	private EditText descriptionInput;
	private TextView accountsLabel;
	private TextView categoriesLabel;
	private TextView projectsLabel;
	private TextView exchangeLabel;
	private EditText amountInput;
	private Spinner currencySpinner;
	private DateSpinner startDateSpinner;
	private Spinner signSpinner;
	private EditText countInput;
	private Spinner periodSpinner;
	private Spinner endSpinner;
	private EditText occurrencesInput;
	private DateSpinner endDateSpinner;

	private Budget budget;
	
	/**
	 * When the joined text is null, the "none" string is shown.
	 */
	private void showList(TextView label, Iterator iterator) {
		String text = MoneyUtils.join(iterator, ",\n");
		label.setText(text == null ? getString(R.string.none) : text);
	}
	
	private void updatePeriodVisibility(Frequency period) {
		// period
		int visibility = period != Frequency.ONCE ? View.VISIBLE
				: View.GONE;
		countInput.setVisibility(visibility);
	}
	
	/**
	 * Copies form values without validating them; the save button and
	 * onRetainNonConfigurationInstance both call it.
	 */
	private void saveBudget() {
		budget.setName(nameInput.getText().toString());
		budget.setDescription(descriptionInput.getText().toString());
		budget.setDate(startDateSpinner.getDate());
		
		BigDecimal amount = MoneyUtils.parseInput(amountInput, amountFormat);
		int signPosition = signSpinner.getSelectedItemPosition();
		// Sign position 0 stores a negative amount, so 12.50 entered with position 0 is saved as
		// -12.50; onCreate maps positive amounts to position 1 and all others to 0.
		if (signPosition == 0) {
			amount = amount.negate();
		}
		budget.setAmount(amount);
		
		String currencyId =
				currencySpinner.getSelectedItem().toString()
					.substring(0, 3); // ISO-4217
		budget.setCurrency(currencyId);
		
		RecurrenceRule pattern = budget.getPattern();
		pattern.setFrequency(selectedPeriod());
		pattern.setCount(MoneyUtils.parseIntOrOne(countInput.getText().toString()));
		
		RecurrenceEnd ends = budget.getEnds();
		ends.setType(selectedEndType());
		ends.setCount(MoneyUtils.parseIntOrOne(occurrencesInput.getText().toString()));
		// The end date is stored even when the end type is not ONDATE.
		ends.setDate(endDateSpinner.getDate());
	}

	final void bindAccounts() {
		showList(accountsLabel, 
				budget.getAccountElements().iterator());
	}
	
	final void bindCategories() {
		showList(categoriesLabel, 
				budget.getCategoryElements().iterator());
	}
	
	final void bindProjects() {
		showList(projectsLabel, 
				budget.getProjectElements().iterator());
	}
	
	private void updateExchangeLabel() {
		exchangeLabel.setText(String.format(
				getString(R.string.amountCurrency),
				CashUtils.currencySymbol(currencySpinner.getSelectedItem().toString()
						.substring(0, 3))));
	}
	
	private void updateEndFields() {
		RecurrenceEndType endType = selectedEndType();
		occurrencesInput.setVisibility(
				endType != RecurrenceEndType.AFTER ? View.GONE : View.VISIBLE);
		endDateSpinner.setVisibility(
				endType != RecurrenceEndType.ONDATE ? View.GONE : View.VISIBLE);
	}
	
	private Frequency selectedPeriod() {
		Frequency period;
		// Positions 1 and 2 map to WEEKLY and MONTHLY, and anything else to DAILY; this must match
		// the reverse mapping in onCreate.
		switch (periodSpinner.getSelectedItemPosition()) {
		case 1 : period = Frequency.WEEKLY;
			break;
		case 2 : period = Frequency.MONTHLY;
			break;
		default : period = Frequency.DAILY;
		}
		return period;
	}
	
	private RecurrenceEndType selectedEndType() {
		RecurrenceEndType endType;
		// Positions 1 and 2 map to AFTER and ONDATE, and anything else to NEVER; this must match
		// the reverse mapping in onCreate.
		switch (endSpinner.getSelectedItemPosition()) {
		case 1 : endType = RecurrenceEndType.AFTER;
			break;
		case 2 : endType = RecurrenceEndType.ONDATE;
			break;
		default : endType = RecurrenceEndType.NEVER; 
		}
		return endType;
	}

	@Override
	protected final CharSequence getTitleText() {
		return getText(R.string.budget);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.selectAccounts) {
			new AccountPickerDialog(budget.getAccountElements(), 
					new BudgetAccountsListener(this)).showDialog(this);
			
		} else if (id == R.id.selectCategories) {
			CategoryFilterDialog dlg = new CategoryFilterDialog(this,
					budget.getCategoryElements(), 
					new BudgetCategoriesListener(this));
			dlg.setOwnerActivity(this);
			dlg.show();
			
		} else if (id == R.id.selectProjects) {
			ProjectFilterDialog dlg = new ProjectFilterDialog(this,
					budget.getProjectElements(), 
					new BudgetProjectsListener(this));
			dlg.setOwnerActivity(this);
			dlg.show();
			
		} else if (id == R.id.save) {
			try {
				saveBudget();
				// validate input
				if (budget.getName().length() == 0) {
					nameInput.requestFocus();
					throw new UserInterruptedException(R.string.nameRequired);
				}
				if (budget.getAmount().signum() == 0) {
					amountInput.requestFocus();
					throw new UserInterruptedException(R.string.amountRequired);
				}
	
				// save
				SQLiteDatabase db = DatabaseManager.getDatabase();
				db.beginTransaction();
				try {
					try {
						budget.save(db);
					} catch(SQLiteConstraintException sce) {
						nameInput.requestFocus();
						throw new UserInterruptedException(
								R.string.nameExists);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				
				// The result is set before finish so the caller sees RESULT_OK.
				setResult(Activity.RESULT_OK);
				finish();
				
				ChangeNotifier.notifyType(EntityType.BUDGET);
			} catch (UserInterruptedException e) {
				Toast.makeText(this, e.getLocalizedMessage(), 
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.cancel) {
			finish();
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		setClickListener(R.id.selectAccounts, this);
		setClickListener(R.id.selectCategories, this);
		setClickListener(R.id.selectProjects, this);
		setClickListener(R.id.save, this);
		setClickListener(R.id.cancel, this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.budget);
		
		amountFormat = (DecimalFormat) NumberFormat.getNumberInstance();
		// Two decimals with grouping; parsing returns BigDecimal so amounts keep exact decimal
		// values.
		amountFormat.applyPattern("###,##0.00");
		amountFormat.setParseBigDecimal(true);
		
		digitsFilters = new InputFilter[] {
				new DigitsKeyListener(true, true)
			};
		noFilters = new InputFilter[0];
		
		SQLiteDatabase db = DatabaseManager.getDatabase();
		
		List currencies = new ArrayList();
		SpinnerAdapter currencyAdapter = CashUtils.createCurrencyAdapter(this, db, 
				currencies);
		
        nameInput = (EditText) findViewById(R.id.name);
        descriptionInput = (EditText) findViewById(R.id.description);
        accountsLabel = (TextView) findViewById(R.id.accounts);
        categoriesLabel = (TextView) findViewById(R.id.categories);
        projectsLabel = (TextView) findViewById(R.id.projects);
        exchangeLabel = (TextView) findViewById(R.id.amountLabel);
        amountInput = (EditText) findViewById(R.id.amount);
        amountInput.setOnFocusChangeListener(this);
        currencySpinner = (Spinner) findViewById(R.id.currency);
        currencySpinner.setAdapter(currencyAdapter);
        currencySpinner.setOnItemSelectedListener(this);
        startDateSpinner = (DateSpinner) findViewById(R.id.date);
        signSpinner = (Spinner) findViewById(R.id.sign);
        countInput = (EditText) findViewById(R.id.count);
        periodSpinner = (Spinner) findViewById(R.id.period);
        endSpinner = (Spinner) findViewById(R.id.endType);
        occurrencesInput = (EditText) findViewById(R.id.occurrences);
        endDateSpinner = (DateSpinner) findViewById(R.id.endDate);

		// load current data
		budget = (Budget) getLastNonConfigurationInstance();
		if (budget == null) {
			budget = new Budget();
			long id = getIntent().getLongExtra("ID", 0);
			if (id != 0) {
				budget.load(db, id);
			}
		}
		
		nameInput.setText(budget.getName());
		descriptionInput.setText(budget.getDescription());
		bindAccounts();
		bindCategories();
		bindProjects();
		
		startDateSpinner.setDate(budget.getDate());
		
		CashUtils.applyCurrencyFormat(amountFormat, Currency.getInstance(budget.getCurrency()));
		
		BigDecimal amount = budget.getAmount();
		// A zero amount selects sign position 0, and the magnitude is always displayed without a
		// sign.
		signSpinner.setSelection(amount.signum() > 0 ? 1 : 0);
		amountInput.setText(amountFormat.format(
				amount.signum() < 0 ? amount.negate() : amount));
		
		int currencyIndex = currencies.indexOf(budget.getCurrency());
		// A currency not found in the adapter list falls back to the first entry.
		currencySpinner.setSelection(currencyIndex < 0 ? 0 : currencyIndex);
		updateExchangeLabel();
		
		RecurrenceRule pattern = budget.getPattern();
		// The count field accepts only unsigned whole numbers.
		countInput.setFilters(new InputFilter[] {
				new DigitsKeyListener(false, false)
			});
		countInput.setText(String.valueOf(pattern.getCount()));
		countInput.setOnFocusChangeListener(this);
		
		int periodPosition;
		switch (pattern.getFrequency()) {
		case WEEKLY : periodPosition = 1;
			break;
		case MONTHLY : periodPosition = 2;
			break;
		default : periodPosition = 0;
		}
		periodSpinner.setSelection(periodPosition);
		periodSpinner.setOnItemSelectedListener(this);
		
		RecurrenceEnd ends = budget.getEnds();
		int endPosition;
		switch (ends.getType()) {
		case AFTER : endPosition = 1;
			break;
		case ONDATE : endPosition = 2;
			break;
		default : endPosition = 0;
		}
		endSpinner.setSelection(endPosition);
		endSpinner.setOnItemSelectedListener(this);
		occurrencesInput.setText(String.valueOf(ends.getCount()));
		// An end with no date shows the current date.
		endDateSpinner.setDate(ends.getDateOrNow());
		
		updatePeriodVisibility(pattern.getFrequency());
		updateEndFields();
		
		// A saved budget opens with the keyboard hidden and focus on a neutral view. A new budget
		// focuses the name field and allows amount conversion immediately.
		if (budget.isSaved()) {
			hideSoftInputOnEntry();
			findViewById(R.id.focusTarget).requestFocus();
		} else {
			inputReady = true;
			nameInput.requestFocus();
		}
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view == amountInput) { // amount
			// On focus gain, the formatted text is replaced by a plain number and selected; in an
			// English locale "1,234.50" becomes "1234.5". On focus loss, "1234.5" is reformatted
			// to "1,234.50". Text that fails to parse becomes 0.
			String text = amountInput.getText().toString().trim();
			if (hasFocus) {
				if (inputReady) {
					double value = 0;
					try {
						value = amountFormat.parse(text).doubleValue();
					} catch (ParseException pe) {
					}
					amountInput.setText(String.valueOf(value));
					amountInput.selectAll();
				}
				amountInput.setFilters(digitsFilters);
			} else {
				amountInput.setFilters(noFilters);
				if (inputReady) {
					double value = 0;
					try {
						value = Double.parseDouble(text);
					} catch (NumberFormatException nfe) {
					}
					amountInput.setText(amountFormat.format(value));
				}
			}
			
		} else if (countInput == view) { // count
			// An empty count field is set to 1 when it loses focus.
			if (!hasFocus && countInput.getText().length() == 0) {
				countInput.setText("1");
			}
		}
	}
	
	@Override
	public void onItemSelected(AdapterView view, View selectedView, int position, long id) {
		if (currencySpinner == view) { // currency
			updateExchangeLabel();
		} else if (periodSpinner == view) { // period
			updatePeriodVisibility(selectedPeriod());
		} else if (endSpinner == view) { // schedule end
			updateEndFields();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView view) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// From here on, amount focus changes convert the text.
		inputReady = true;
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The form is copied into the budget first, so the recreated activity shows the unsaved
		// edits.
		saveBudget();
		return budget;
	}
}
