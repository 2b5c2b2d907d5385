/*
 * Lets the user edit one money transaction, either single or scheduled, as an expense, income or
 * transfer with optional splits. onCreate gets the Transaction from the instance kept across a
 * configuration change, from the database by ID, or as a new one, then finds the views, and
 * loadTransaction copies the model into them. Edits stay in the views until updateTransaction
 * copies them back, before a save and before the instance is kept. Splits are edited in
 * TransactionSplitActivity under request code 2, and onActivityResult writes the result into the
 * split list and its row view. isSignFlipped reconciles the stored amount's sign with the selected
 * kind.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvelin.cashdroid.controls.CustomSpinner;
import com.pelvelin.cashdroid.controls.DateSpinner;
import com.pelvelin.cashdroid.controls.DateSpinnerListener;
import com.pelvelin.cashdroid.controls.DaysOfWeekSpinner;
import com.pelvelin.cashdroid.controls.OnDaysChangedListener;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;

public class TransactionActivity extends TransactionBaseActivity
    implements TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener,
               DateSpinnerListener, OnDaysChangedListener, PickerCallback
{
	private TextView titleView;
	private DateSpinner dateSpinner;
	private AutoCompleteTextView payeeView;
	private Spinner categorySpinner;
	private TextView categoryLabel;
	private EditText amountView;
	private Spinner repetitionSpinner;
	private DaysOfWeekSpinner daysOfWeekSpinner;
	private Spinner reminderSpinner;
	private Spinner endTypeSpinner;
	private EditText endCountView;
	private DateSpinner endDateSpinner;
	private RelativeLayout bottomLayout;
	
	CustomSpinner accountSpinner;
	private LinearLayout mainLayout;	
	private LinearLayout weeklyLayout;
	private LinearLayout onceLayout;
	
	LinearLayout splitToggleLayout;
	LinearLayout splitsLayout;
	LinearLayout endLayout;
	
	/**
	 * The model the views edit. It is kept across configuration changes through
	 * onRetainNonConfigurationInstance, so it may hold unsaved edits.
	 */
	private Transaction transaction;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        SQLiteDatabase database = DatabaseManager.getDatabase();
        
        // initialize sets the content view, so the view lookups further down depend on it
        // returning true first.
        if (initialize(R.layout.transaction, database) == false)
        {
            Toast.makeText(TransactionActivity.this, R.string.cannotOpenTransaction, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        
        Intent intent = getIntent();
        // Non-null only after a configuration change, when onRetainNonConfigurationInstance has
        // already copied the view state into it. The database load is then skipped, and
        // loadTransaction rebuilds the views from it.
        transaction = (Transaction)getLastNonConfigurationInstance();
        
        if (transaction == null)
        {
	        transaction = new Transaction();
	
	        long id = intent.getLongExtra("ID", 0L);
	    	
	        if (id != 0L) //existing transaction to view
	        {
	        	// startNew, convertToOccurrence and createSchedule each reshape the loaded record,
	        	// so they must run after load.
	        	transaction.load(database, id);
	    		
	    		if (intent.getBooleanExtra("MakeCopy", false))
	    		{
	            	//create a copy of an existing transaction
	    			transaction.startNew();
	    		}
	    		else if (intent.getBooleanExtra("MakeTransaction", false))
	    		{
	    			transaction.convertToOccurrence(intent.getIntExtra("Repetition", 1));
	    		}
	            else if (intent.getBooleanExtra("MakeRepetition", false))
	            {
	            	transaction.createSchedule();	            	
	            }

                fromEdited = true;
                toEdited = true;
	        }
	        else //new transaction
	        {
	        	String date = intent.getStringExtra("Date");
	        	
	        	if (date != null)
	        		transaction.setDate(date);
	        	
	        	// A new transaction starts from the account whose ID is passed in. With no ID it
	        	// uses the adapter's default item, looked up by name.
	        	Account account = new Account();
	        	
	        	transaction.setAccount(account);
	        	
	        	id = intent.getLongExtra("AccountID", 0L);
	        	
	        	if (id > 0)
	        	{
	        		account.load(database, id);
	        	}
	        	else
	        	{
	                account.setName(accountAdapter.findDefaultItem().name); //Name
	                account.loadByName(database);
	        	}

	            if (intent.getBooleanExtra("MakeRepetition", false))
	            {
	            	transaction.createSchedule();	            	
	            }
	        }
        }
        
        accountAdapter.removeStaleItems(transaction.getDefaultExchange(), transaction.getExchange());
    	
        //hide 'save and new' for existing transactions and ones derived from another
        if (transaction.isPersisted()
        		|| intent.getBooleanExtra("MakeCopy", false)
        		|| intent.getBooleanExtra("MakeTransaction", false)
        		|| intent.getBooleanExtra("MakeRepetition", false))
        {
        	findViewById(R.id.saveAndNewButton).setVisibility(View.GONE);
        }

    	ArrayAdapter<String> suggestionAdapter = new ArrayAdapter<String>(
    			this, android.R.layout.simple_dropdown_item_1line);
    	
        // Fills the payee suggestions with each distinct non-empty payee already stored, sorted by
        // name. The cursor is closed in finally even if reading a row throws.
        Cursor rows = database.rawQuery(
        	"SELECT DISTINCT Payee FROM Transactions WHERE Payee <> '' ORDER BY Payee",
            null);
        
        try
    	{
    		while (rows.moveToNext())
    		{
    			suggestionAdapter.add(rows.getString(0));
    		}
    	}
    	finally
    	{
    		rows.close();
    	}

    	accountSpinner = (CustomSpinner)findViewById(R.id.accountSpinner);
        accountSpinner.setAdapter(accountAdapter);
        accountSpinner.setOnClickListener(this);
        accountSpinner.setOnItemSelectedListener(this);

        titleView = (TextView)findViewById(R.id.titleText);
    	
        dateSpinner = (DateSpinner)findViewById(R.id.dateSpinner);
        dateSpinner.setDateChangeListener(this);
        
        payeeView = (AutoCompleteTextView)findViewById(R.id.payeeText);
        payeeView.setAdapter(suggestionAdapter);

        categorySpinner = (Spinner)findViewById(R.id.categorySpinner);
        categorySpinner.setOnItemSelectedListener(this);
        
        categoryLabel = (TextView)findViewById(R.id.categoryLabel);
    	
        amountView = (EditText)findViewById(R.id.amountText);
        
        repetitionSpinner = (Spinner)findViewById(R.id.repetitionSpinner);
        daysOfWeekSpinner = (DaysOfWeekSpinner)findViewById(R.id.daysOfWeekSpinner);
        // Weekday buttons start on the locale's first day of the week.
        daysOfWeekSpinner.setFirstDayOfWeek(Calendar.getInstance().getFirstDayOfWeek());
        daysOfWeekSpinner.setDaysChangeListener(this);
        
        reminderSpinner = (Spinner)findViewById(R.id.reminderSpinner);
        endTypeSpinner = (Spinner)findViewById(R.id.endTypeSpinner);
        endCountView = (EditText)findViewById(R.id.endCountText);
        endDateSpinner = (DateSpinner)findViewById(R.id.endDateSpinner);
        
        mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
        weeklyLayout = (LinearLayout)findViewById(R.id.weeklyLayout);
        onceLayout = (LinearLayout)findViewById(R.id.onceLayout);
        splitToggleLayout = (LinearLayout)findViewById(R.id.splitToggleLayout);

        splitsLayout = (LinearLayout)findViewById(R.id.splitsLayout);
        endLayout = (LinearLayout)findViewById(R.id.endLayout);
        
        bottomLayout = (RelativeLayout)findViewById(R.id.bottomLayout);

        // Must run after every view above is assigned, since it writes the model into them.
        loadTransaction(savedInstanceState);
        
        updateBalance(false);

        //open account picker
        if (intent.getBooleanExtra("SelectAccount", false))
        {
        	// The extra is removed so the picker does not open again when the activity is
        	// recreated with the same intent.
        	intent.removeExtra("SelectAccount");

	        // Posted so the click runs once the spinner is laid out, not during onCreate.
	        accountSpinner.post(new ClickTransactionRunnable(this));
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		// Request code 2 is the one openSplitEditor uses to start the split editor.
		case 2:
			switch (resultCode)
			{
			case RESULT_OK:
				if (data != null)
				{
					hintInfo.restoreState(data);
					
					int index = data.getIntExtra("Index", -1);
					
					TransactionEntry split;
					TransactionRowView row;
					
					// With no "Index", as for a new split or a copied one, a split and its row are
					// appended. Otherwise the existing split is updated in place, and its row
					// comes from the split's data.
					if (index < 0)
					{
						split = transaction.getSplits().addNewSplit();
						row = new TransactionRowView(this, this, split);
						splitsLayout.addView(row);
					}
					else
					{
						split = transaction.getSplits().get(index);
						row = (TransactionRowView)split.getData();
					}

					// The editor works in the sign shown on screen. Amounts coming back are
					// negated whenever the stored sign disagrees with the selected kind, so they
					// match the transaction's stored sign.
					boolean signFlipped = isSignFlipped((TransactionKind)getSelectedType());

					BigDecimal amount = (BigDecimal)data.getSerializableExtra("AmountFrom");
					
					if (amount != null)
					{
						if (signFlipped)
						{
							amount = amount.negate();
						}
					}
					else
					{
						// A missing amount is stored as zero, never as null.
						amount = MoneyUtils.getZeroAmount();
					}
					
					split.setAmount(amount);
					
					split.parseExchange(data.getStringExtra("AccountTo")); //Account
					
					// A split with no target account after parsing is a category split. Otherwise
					// it is a transfer, and it also takes the target amount and status.
					if (split.getExchange() == null) //split to category
					{
						split.parseCategory(data.getStringExtra("Category")); //Name
					}
					else //transfer
					{
						if (data.hasExtra("AmountTo"))
						{
							amount = (BigDecimal)data.getSerializableExtra("AmountTo");
							
							if (amount == null)
								amount = MoneyUtils.getZeroAmount();
							else if (signFlipped)
								amount = amount.negate();
							
							split.setAltAmount(amount);
						}
						else
						{
							// Clears the target amount when the editor sent none, so an earlier
							// value does not linger.
							split.setAltAmount(null);
						}

						split.parseStatus(data.getStringExtra("StatusTo")); //SplitStatus
					}
					
					split.parseProject(data.getStringExtra("Project")); //Name
					
					split.setNote(data.getStringExtra("Memo"));
					
					updateLayoutVisibility();
					
					refreshSplitRows();
					updateBalance(false);
					
					row.requestFocus();
					// The runnable gets whether the row is new. It is posted so it runs after the
					// new row is laid out.
					row.post(new ScrollToSplitRunnable(this, row, index < 0));
				}
				break;
			// The two user result codes only record the hint state: shown, or completed.
			case RESULT_FIRST_USER:
				hintInfo.markShown();
				break;
			case RESULT_FIRST_USER + 1:
				hintInfo.markCompleted();
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		int parentId = parent.getId();
		
		if (parentId == R.id.accountSpinner)
		{
			// A change of account can change the currency, so amounts and the split rows are
			// redrawn.
			refreshAmounts();
		}
		else if (parentId == R.id.repetitionSpinner) //show / hide repetition views
		{
			updateRepetitionViews(getRepetition());
		}
		else if (parentId == R.id.endTypeSpinner) //show / hide reoccurence end views
		{
			updateEndViews();
		}
		else
		{
			super.onItemSelected(parent, view, position, id);
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (amountView != v)
		{
			super.onFocusChange(v, hasFocus);
		}
		else
		{
			// Only the interval field gets this listener, and only for a scheduled transaction.
			// Leaving it empty resets it to 1, which matches parseIntOrOne's fallback.
			if (hasFocus == false)
			{
				if (amountView.getText().length() == 0)
				{
					amountView.setText("1");
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		
		if (viewId == R.id.accountSpinner) //show account picker
		{
			populateAccounts(accountSpinner);
		}
		else if (viewId == R.id.addSplitButton) //add split
		{
			openSplitEditor(null, false);
		}
		else if (viewId == R.id.saveButton || viewId == R.id.saveAndNewButton) //save transaction, save and open a new one
		{
			try
			{
				// Copies the views into the model first, so the balance check below sees the
				// current splits and amount.
				updateTransaction();
				
				// Compares whole cents, so a leftover below one cent is not treated as unbalanced.
				// For example, a total of 100.00 with splits of 60.00 leaves 40.00, which is 4000
				// cents, so the save stops, the amount field gets focus and a toast shows.
				if (MoneyUtils.toCents(getBalanceAmount()) != 0L)
				{
					focusAmountField();
					throw new UserInterruptedException(R.string.unbalancedSplits);
				}
				
				SQLiteDatabase database = DatabaseManager.getDatabase();
				
				// The save runs in one database transaction. endTransaction in finally commits
				// only if setTransactionSuccessful was reached, so a failing save leaves nothing
				// half written.
				database.beginTransaction();
				try
				{
					transaction.save(database);
					database.setTransactionSuccessful();
				}
				finally
				{
					database.endTransaction();
				}
				
				if (viewId == R.id.saveAndNewButton)
				{
					// The next entry starts with the same source account and date.
					Intent intent = new Intent(this, TransactionActivity.class);
					intent.putExtra("AccountID", transaction.getDefaultExchange().getId());
					intent.putExtra("Date", transaction.getDateString());
					startActivity(intent);
				}

				setResult(RESULT_OK);
				finish();
				
				// Listeners are told about single transactions, scheduled ones or both, depending
				// on what was saved.
				EnumSet<EntityType> types = EnumSet.noneOf(EntityType.class);
				
				if (transaction.isNotScheduled())
					types.add(EntityType.TRANSATION);
				
				if (transaction.isScheduled())
					types.add(EntityType.SCHEDULED);
				
				ChangeNotifier.notifyTypes(types);
			}
			catch (final UserInterruptedException e)
			{
				Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			super.onClick(v);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		TransactionContextInfo contextInfo = (TransactionContextInfo)item.getMenuInfo();

        int itemId = item.getItemId();
        
		// Removing a split changes the balance. Copying opens the editor with copySplit true, so
		// its result comes back as a new split.
		if (itemId == R.id.removeSplitItem)
        {
        	removeSplit(contextInfo.split);
        }
        else if (itemId == R.id.copySplitItem)
        {
        	openSplitEditor(contextInfo.split, true);
        }
        else
        {
        	return super.onContextItemSelected(item);
        }

		return true;
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();

		// onContentChanged runs each time the content view is set, so the listeners are attached
		// to the newly created buttons.
		setClickListener(R.id.addSplitButton, this);
		setClickListener(R.id.saveButton, this);
		setClickListener(R.id.saveAndNewButton, this);
		setClickListener(R.id.extraButton, this);
	}
	
	@Override
	protected final int itemToIndex(Object item)
	{
		// Position in the type selector: 0 expense, 1 income, 2 transfer. Any other value falls to
		// 0, and indexToItem is the exact inverse.
		switch ((TransactionKind)item)
		{
		default:
		case EXPENSE:
			return 0;
		case INCOME:
			return 1;
		case TRANSFER:
			return 2;
		}
	}

	@Override
	protected final Object indexToItem(int index)
	{
		switch (index)
		{
		default:
		case 0:
			return TransactionKind.EXPENSE;
		case 1:
			return TransactionKind.INCOME;
		case 2:
			return TransactionKind.TRANSFER;
		}
	}

	@Override
	protected final CharSequence getTitleText()
	{
		// The header is set in loadTransaction through setHeaderText, which chooses between the
		// scheduled and the plain title.
		return "";
	}

	private static boolean isTransferKind(TransactionKind transactionKind)
	{
		return transactionKind == TransactionKind.TRANSFER;
	}

	private static boolean isOutflowKind(TransactionKind transactionKind)
	{
		// Expense and transfer both count as outflow. Only income does not.
		return transactionKind != TransactionKind.INCOME;
	}
	
	@Override
	protected final boolean isTransferTo(Object item)
	{
		return (TransactionKind)item == TransactionKind.TRANSFER;
	}
	
	@Override
	protected final boolean isNegative(Object item)
	{
		return isOutflowKind((TransactionKind)item);
	}

	@Override
	protected final boolean isTransfer(Object item)
	{
		return isTransferKind((TransactionKind)item);
	}
	
	/**
	 * True when the stored amount's sign disagrees with the kind. A stored -50 with EXPENSE gives
	 * true XOR true, so it is not flipped. A stored +50 with EXPENSE gives false XOR true, so it
	 * is flipped. A zero amount counts as non-negative, so it is flipped for expense and transfer.
	 */
	private boolean isSignFlipped(TransactionKind transactionKind)
	{
		boolean signFlipped;
		
		boolean negativeAmount = isNegativeAmount();

		if (negativeAmount ^ isOutflowKind(transactionKind))
			signFlipped = true;
		else
			signFlipped = false;
		
		return signFlipped;
	}
	
	@Override
	protected final void updateLayoutVisibility()
	{
		TransactionKind transactionKind = (TransactionKind)getSelectedType();
        
        boolean transfer = isTransferKind(transactionKind);
        
		titleView.setText(transfer ? 
				R.string.transferTitle : R.string.categoryTitle);

		// The split list is shown only for a non-transfer that has splits. Otherwise the split
		// toggle row is shown instead.
		boolean splitsExist = transaction.getSplits().size() > 0;
		
		splitToggleLayout.setVisibility(transfer || splitsExist == false ? View.VISIBLE : View.GONE);
		splitsLayout.setVisibility(transfer || splitsExist == false ? View.GONE : View.VISIBLE);
        
		//dynamic label
        int labelId = transfer ? R.string.transferPrompt : R.string.categoryPrompt;
        
        categorySpinner.setPromptId(labelId);
        categoryLabel.setText(labelId);
        
        bottomLayout.setVisibility(transfer ? View.GONE : View.VISIBLE);
        
        // Detail fields are hidden for transfers and whenever splits exist, since the splits then
        // carry category, project and memo.
        setDetailVisibility(transfer == true || splitsExist ? false : true, transfer);
	}

	@Override
	protected final void refreshAmounts()
	{
		super.refreshAmounts();
		
		refreshSplitRows();
	}

	@Override
	protected final String getPayee()
	{
		return payeeView.getText().toString();
	}

	/**
	 * Copies every view value into the transaction, in view order. It is called before saving and
	 * before the instance is kept.
	 */
	private void updateTransaction()
	{
        transaction.setPayee(getPayee());
        
        Schedule schedule = transaction.getSchedule();
        
        if (schedule != null)
        {
	        RecurrenceRule recurrence = schedule.getRecurrence();
	        recurrence.setFrequency(getRepetition());
	        recurrence.setWeekdays(daysOfWeekSpinner.getDays());
	        // For a scheduled transaction the amount field holds the interval count. Bad or empty
	        // text becomes 1.
	        recurrence.setCount(MoneyUtils.parseIntOrOne(amountView.getText().toString()));

	        RecurrenceEnd ends = schedule.getEnds();
	        ends.setType(getEndType());
	        ends.setCount(Integer.valueOf(MoneyUtils.parseIntOrOne(endCountView.getText().toString())));
	        ends.setDate(endDateSpinner.getDate());

	        Integer notification;
	        
	        int selectedItemPosition = reminderSpinner.getSelectedItemPosition();
	        
	        // Reminder position 0 means no reminder. Position n stores n - 1, so position 3 stores
	        // 2.
	        if (selectedItemPosition != 0)
	            notification = selectedItemPosition - 1;
	        else
	        	notification = null;
	        
	        schedule.setNotification(notification);
        }

        TransactionKind transactionKind = (TransactionKind)getSelectedType();
    	
    	// Splits are negated before the new amount is set, while the sign check still compares
    	// against the old stored amount.
    	if (isSignFlipped(transactionKind))
    	{
    		transaction.getSplits().negateAll();
    	}

		transaction.setAmount(signedAmount(transactionKind));
        transaction.setAccount(new Account().setName(accountSpinner.getSelectedItem().toString())); //Name

        if (isTransferKind(transactionKind))
        {
            // A transfer stores a separate target amount only when isSplitVisible is true.
            transaction.setAltAmount(isSplitVisible() ? getAmountTo() : null);
            transaction.setExchange(new Account().setName(getSelectedAccount())); //Name
        }
        else
        {
        	// A non-transfer keeps a category and clears the target account.
        	transaction.parseCategory(getCategoryName()); //Name
        	transaction.setExchange(null);
        }
        
        transaction.parseProject(getProjectName()); //Name
        transaction.setTransactionStatus(getTransactionStatus());
        transaction.setStatus(getSelectedStatus());
        transaction.setNote(getMemoText()); //Memo
	}
	
	@Override
	protected final BigDecimal getBalanceAmount()
	{
		// With splits, the balance is the shown amount minus the split total, taken in the stored
		// sign. For example, shown 100 with a non-negative stored amount and splits totalling 60
		// gives 100 + (-60) = 40. With no splits it is always zero, so saving is never blocked.
		SplitList splits = transaction.getSplits();
		
		return splits.size() > 0 ?
				getAmountFrom().add(isNegativeAmount() ? splits.getTotalAmount() : splits.getTotalAmount().negate()) :
				MoneyUtils.getZeroAmount();
	}
	
	@Override
    protected final BigDecimal getRestAmount()
	{
    	//transaction amount - balance amount
    	return getAmountFrom().subtract(getBalanceAmount());
	}
	
    @Override
	protected final void setAmountForAccount(int which, BigDecimal balanceAmount)
	{
    	// The spinner is moved first so the base class works on the newly selected account.
    	accountSpinner.setSelection(which);

		super.setAmountForAccount(which, balanceAmount);
	}

	@Override
	protected final String getCurrencyCode()
	{
		// Currency of the account selected in the source spinner.
		AccountSpinnerItem item = accountAdapter.getItem(accountSpinner.getSelectedItemPosition());
		
		return item.currency;
	}

	private void updateRepetitionViews(Frequency repetition)
    {
        // ONCE hides the interval count and the onceLayout views. The weekday picker shows only
        // for WEEKLY.
        boolean singleDate = repetition == Frequency.ONCE;
        boolean weekly = repetition == Frequency.WEEKLY;
        
        amountView.setVisibility(singleDate ? View.GONE : View.VISIBLE);
        weeklyLayout.setVisibility(weekly ? View.VISIBLE : View.GONE);
        onceLayout.setVisibility(singleDate ? View.GONE : View.VISIBLE);
    }

    private void updateEndViews()
    {
    	RecurrenceEndType endType = getEndType();
        
    	// NEVER hides both end fields.
    	endCountView.setVisibility(endType == RecurrenceEndType.AFTER ? View.VISIBLE : View.GONE);
    	endDateSpinner.setVisibility(endType == RecurrenceEndType.ONDATE ? View.VISIBLE : View.GONE);
    }

    private void removeSplit(TransactionEntry split)
    {
		transaction.getSplits().remove(split);
		splitsLayout.removeView((TransactionRowView)split.getData());
		
		// When the last split goes, its values move back to the main fields. A category split
		// restores category, project and memo. A transfer split turns the entry into a transfer to
		// that split's account.
		if (transaction.getSplits().size() == 0)
		{
			if (split.getExchange() == null) //category
			{
				setCategory(split.getCategory());
				setProject(split.getProject());
				setMemo(split.getNote());
			}
			else //transfer
			{
				selectType(TransactionKind.TRANSFER);
				selectAccount(accountAdapter.indexOfKey(split.getExchange().getName()));
			}
		}

		updateLayoutVisibility();
		// Both calls run for every removal, not only the last, so layout and balance follow the
		// shorter list.
		updateBalance(true);
    }
    
    /**
     * When copySplit is true no "Index" is sent, so the result is added as a new split and this
     * split's amount is not added to the rest.
     */
    void openSplitEditor(TransactionEntry editSplit, boolean copySplit)
    {
    	// amountRest is the signed transaction amount minus the split total, in the shown sign.
    	// For example, 100 with splits totalling 60 gives 40. Editing, not copying, a split of 20
    	// adds it back, giving 60, since that split's share is being re-entered.
    	SplitList splits = transaction.getSplits();
    	
        Intent intent = new Intent(this, TransactionSplitActivity.class);
        
        intent.putExtra(hintInfo.getKey(), hintInfo.getState());
    	
    	intent.putExtra("Payee", getPayee());
        intent.putExtra("Date", MoneyUtils.formatDate(transaction.getDate()));
        intent.putExtra("AccountFrom", accountSpinner.getSelectedItem().toString());
        
        TransactionKind transactionKind = (TransactionKind)getSelectedType();
        
    	boolean signFlipped = isSignFlipped(transactionKind);
    	
        BigDecimal amountRest = signedAmount(transactionKind).add(
        		signFlipped ? splits.getTotalAmount() : splits.getTotalAmount().negate());

        BigDecimal amountFrom;
        int amountFromSign;
        
        if (editSplit != null) //edit split
        {
        	// The split's stored amount is turned into the shown sign, the same way
        	// onActivityResult turns it back.
        	amountFrom = signFlipped ? editSplit.getAmount().negate() : editSplit.getAmount();
			
			amountFromSign = amountFrom.signum();
			
            if (editSplit.getExchange() != null) //Exchange
            {
	            intent.putExtra("AccountTo", editSplit.getExchange().getName()); //Name
	            intent.putExtra("AmountTo", signFlipped && editSplit.getAltAmount() != null ? editSplit.getAltAmount().negate() : editSplit.getAltAmount());
	            intent.putExtra("StatusTo", editSplit.getStatusName()); //SplitStatus
            }
            else if (editSplit.getCategory() != null) //Category
            {
	            intent.putExtra("Category", editSplit.getCategory().getPathName()); //Name

	            // A category split has no status of its own here, so the editor gets the
	            // transaction's status.
	            intent.putExtra("StatusTo", Transaction.statusCode(getTransactionStatus()));
            }

            if (editSplit.getProject() != null) //Project
            {
            	intent.putExtra("Project", editSplit.getProject().getPathName()); //Name
            }

            intent.putExtra("Memo", editSplit.getNote());

            if (copySplit == false)
            {
	            // Only an edit sends "Index". A copy or a new split has none, so onActivityResult
	            // appends it.
	            intent.putExtra("Index", splits.indexOf(editSplit));
				amountRest = amountRest.add(amountFrom);
            }
        }
        else //new split
        {
        	amountFrom = MoneyUtils.getZeroAmount();
			
			// A new split starts at zero, so its expected sign comes from the kind: -1 for
			// outflow, 1 for income.
			amountFromSign = isOutflowKind(transactionKind) ? -1 : 1;
            
            // The first split is prefilled with the main category and project, which then move
            // into the split list.
            if (splits.size() == 0)
            {
	            intent.putExtra("Category", getCategoryName()); //Name
	            intent.putExtra("Project", getProjectName()); //Name
            }
            
            intent.putExtra("StatusTo", Transaction.statusCode(getTransactionStatus()));
        }

		intent.putExtra("AmountFrom", amountFrom);
		intent.putExtra("AmountFromSign", amountFromSign);
        intent.putExtra("AmountRest", amountRest);
        
        startActivityForResult(intent, 2);
    }

	@Override
	public final void onDaysChanged()
	{
		// Clearing every weekday puts back the weekday of the current date, so at least one day
		// stays selected. Otherwise the date moves to the next selected weekday from the current
		// date.
		if (daysOfWeekSpinner.getDays().length == 0)
		{
			daysOfWeekSpinner.addDay(dateSpinner.getDate());
		}
		else
		{
			Date date = daysOfWeekSpinner.nextSelectedDate(dateSpinner.getDate());
			
			dateSpinner.setDate(date);
			
			changeDate(date);
		}
	}

	@Override
	public final void onSpinnerChanged(DateSpinner dateSpinner)
	{
		Date newDate = dateSpinner.getDate();
		
		// The old weekday is removed before changeDate stores the new date, because
		// transaction.getDate() still holds the old one here.
		daysOfWeekSpinner.removeDay(transaction.getDate());
		daysOfWeekSpinner.addDay(newDate);
		
		changeDate(newDate);
	}

	private void changeDate(Date date)
	{
		transaction.setDate(date);

		setDate(date);
		
		// The rate is refreshed only when isSplitVisible is true. Split rows are redrawn for every
		// date change.
		if (isSplitVisible())
			updateRate();
		
		refreshSplitRows();
	}

	//refresh all split rows
	private void refreshSplitRows()
	{
		// Each split keeps its row view in its data, which the cast relies on. The row is created
		// in loadTransaction or onActivityResult.
		for (TransactionEntry entry : transaction.getSplits())
		{
			TransactionRowView.updateViews((TransactionRowView)entry.getData());
		}
	}
	
	final boolean isNegativeAmount()
    {
        // Reads the stored model amount, not the field, so it reflects the last load or the last
        // updateTransaction.
        return transaction.getAmount().signum() < 0;
    }

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Flushes the view edits into the model before it is handed over, so onCreate can rebuild
		// the views from it.
		updateTransaction();
		
		return transaction;
	}

	private void loadTransaction(Bundle savedState)
    {
		Schedule schedule = transaction.getSchedule();
        
        if (schedule != null)
        {
            CashDroidActivity.setHeaderText(this, getText(R.string.scheduledTransactionTitle), null);
            
            mainLayout.setVisibility(View.VISIBLE);

            // The amount field is reused as the interval count, so input is limited to unsigned
            // whole digits.
            amountView.setFilters(new InputFilter[]{ new DigitsKeyListener(false, false) } );
            
            RecurrenceRule recurrence = schedule.getRecurrence();

            amountView.setText(String.valueOf(recurrence.getCountOrOne())); //IntervalCount
            amountView.setOnFocusChangeListener(this);
            
            Frequency frequency = recurrence.getFrequency();
            
            int repetition;
            
            // Frequency positions 0 to 3 match getRepetition. Unknown values show as ONCE.
            switch (frequency)
            {
            default:
            case ONCE:
            	repetition = 0;
            	break;
            case DAILY:
            	repetition = 1;
            	break;
            case WEEKLY:
            	repetition = 2;
            	break;
            case MONTHLY:
            	repetition = 3;
            	break;
            }

            repetitionSpinner.setSelection(repetition);
            repetitionSpinner.setOnItemSelectedListener(this);

            WeekdaySet weekdays = recurrence.getWeekdays();
            
            // A schedule with no weekdays starts with the weekday of the transaction date.
            if (weekdays.isEmpty())
            {
				daysOfWeekSpinner.addDay(transaction.getDate());
            }
            else
            {
            	daysOfWeekSpinner.setDays(weekdays);
            }

            RecurrenceEnd ends = schedule.getEnds();
            	            
            RecurrenceEndType endType = ends.getType();

            int endPosition;

            // End positions 0 to 2 match getEndType. Unknown values show as NEVER.
            switch (endType)
            {
            default:
            case NEVER:
            	endPosition = 0;
            	break;
            case AFTER:
            	endPosition = 1;
            	break;
            case ONDATE:
            	endPosition = 2;
            	break;
            }
            
            endTypeSpinner.setSelection(endPosition);
            endTypeSpinner.setOnItemSelectedListener(this);

            endCountView.setText(String.valueOf(ends.getCount()));
            endDateSpinner.setDate(ends.getDateOrNow());
            
            Integer notification = schedule.getNotification();
            
            // Inverse of the mapping in updateTransaction: null shows position 0, n shows n + 1.
            reminderSpinner.setSelection(notification == null ? 0 : notification + 1);

            updateRepetitionViews(frequency);
            updateEndViews();
        }
        else
        {
            CashDroidActivity.setHeaderText(this, getText(R.string.transactionTitle), null);
            
            mainLayout.setVisibility(View.GONE);
        }

        payeeView.setText(transaction.getPayee());
        dateSpinner.setDate(transaction.getDate());
        
        TransactionKind transactionKind;
        
        BigDecimal amount = transaction.getAmount();
        
        // The kind comes from the sign. A negative amount is made positive for display and falls
        // through to EXPENSE. Zero is EXPENSE, and positive is INCOME. A target account below
        // overrides this with TRANSFER.
        switch (amount.signum())
        {
        case -1:
        	amount = amount.negate();
        case 0:
	        transactionKind = TransactionKind.EXPENSE;
	        break;
        default:
        	transactionKind = TransactionKind.INCOME;
        	break;
        }
        
        int accountFromPosition = accountAdapter.indexOfKey(transaction.getDefaultExchange().getName()); //Name
        int accountToPosition;

        if (transaction.getExchange() != null) //Exchange
        {
            transactionKind = TransactionKind.TRANSFER;

            accountToPosition = accountAdapter.indexOfKey(transaction.getExchange().getName()); //Name
        }
        else if (accountFromPosition == 0 && accountAdapter.getCount() >= 2)
        {
        	accountToPosition = 1;
        }
        else //no transfer
        {
	        accountToPosition = 0;
        }

        // Each stored split gets a row view before the type is selected, so the layout update sees
        // the full list.
        for (TransactionEntry entry : transaction.getSplits())
        {
			splitsLayout.addView(new TransactionRowView(this, this, entry));
        }

        selectType(transactionKind);
        
        setAmountForAccount(accountFromPosition, amount);
        selectAccountWithAmount(accountToPosition, transaction.getAltAmount());
        
        setDate(transaction.getDate());
        setCategory(transaction.getCategory());
        setProject(transaction.getProject());

        // getTransactionStatus reads the same spinner back through indexToStatus.
        categorySpinner.setSelection(statusIndex(transaction.getTransactionStatus()));

        selectStatus(transaction.getStatus());
        setMemo(transaction.getNote());

        // The exchange now lives only in the account selection; updateTransaction sets it again
        // from the selected type.
        transaction.setExchange(null);
        
        // First-field focus happens only on a fresh start, not when the state is restored.
        if (savedState == null)
        	focusFirstField(transaction.isPersisted() == false);
    }

    private ReconcileStatus getTransactionStatus()
    {
        return indexToStatus(categorySpinner.getSelectedItemPosition());
    }

    private Frequency getRepetition()
    {
    	Frequency frequency;
    	
        // Inverse of the frequency positions set in loadTransaction. Any other position reads as
        // ONCE.
        switch (repetitionSpinner.getSelectedItemPosition())
        {
        default:
        case 0:
        	frequency = Frequency.ONCE;
        	break;
        case 1:
        	frequency = Frequency.DAILY;
        	break;
        case 2:
        	frequency = Frequency.WEEKLY;
        	break;
        case 3:
        	frequency = Frequency.MONTHLY;
        	break;
        }
        
        return frequency;
    }

    private RecurrenceEndType getEndType()
    {
    	RecurrenceEndType endType;
    	
        // Inverse of the end positions set in loadTransaction. Any other position reads as NEVER.
        switch (endTypeSpinner.getSelectedItemPosition())
        {
        default:
        case 0:
        	endType = RecurrenceEndType.NEVER;
        	break;
        case 1:
        	endType = RecurrenceEndType.AFTER;
        	break;
        case 2:
        	endType = RecurrenceEndType.ONDATE;
        	break;
        }
        
        return endType;
    }
}
