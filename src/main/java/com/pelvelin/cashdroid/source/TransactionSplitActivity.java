/*
 * Edits one split of a transaction: onCreate reads the accounts, a signed From amount with a
 * separate sign, an optional To amount and the rest still left to split from the launching intent,
 * maps them to one of four types, and fills the base controls with positive amounts. On OK,
 * onClick turns the entered values back into signed extras and returns them with RESULT_OK. The
 * hint state travels in the intent both ways, and result codes report when the balance hint was
 * shown or completed. Everything that touches the controls depends on initialize having run first
 * in onCreate.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.math.BigDecimal;

/** Editor of a single split of a transaction.
 */
public class TransactionSplitActivity extends TransactionBaseActivity
{
	/** Result code after the balance hint was shown. */
	private static final int RESULT_HINT_SHOWN=RESULT_FIRST_USER;
	/** Result code after the rest amount was filled in. */
	private static final int RESULT_HINT_COMPLETED=RESULT_FIRST_USER+1;
	
	/** Currency of the From account. */
	private String currencyCode;
	/** Index of edited split, negative for a new split. */
	private int transactionIndex;
	/** Amount still left to split. */
	private BigDecimal restAmount;
	
	/**
	 * Only INCOME and TRANSFER_FROM are incoming, so EXPENSE and TRANSFER_TO count as outgoing and
	 * get a negative sign.
	 */
	private static boolean isOutgoing(TransactionType type)
	{
		return type!=TransactionType.INCOME && type!=TransactionType.TRANSFER_FROM;
	}
	
	private static boolean isTransferType(TransactionType type)
	{
		return type==TransactionType.TRANSFER_TO || type==TransactionType.TRANSFER_FROM;
	}
	
	@Override
	protected final int itemToIndex(Object item)
	{
		TransactionType type=(TransactionType)item;
		int index;
		// Spinner positions are 0 expense, 1 income, 2 transfer to and 3 transfer from;
		// indexToItem must use the same mapping.
		switch(type)
		{
		case INCOME:
			index=1;
			break;
		case TRANSFER_TO:
			index=2;
			break;
		case TRANSFER_FROM:
			index=3;
			break;
		default:
			index=0;
		}
		return index;
	}
	
	@Override
	protected final CharSequence getTitleText()
	{
		return getText(R.string.split_title);
	}
	
	@Override
	protected final Object indexToItem(int index)
	{
		TransactionType type;
		switch(index)
		{
		case 1:
			type=TransactionType.INCOME;
			break;
		case 2:
			type=TransactionType.TRANSFER_TO;
			break;
		case 3:
			type=TransactionType.TRANSFER_FROM;
			break;
		default:
			// Any position not listed, including -1 for no selection, falls back to EXPENSE.
			type=TransactionType.EXPENSE;
		}
		return type;
	}
	
	@Override
	protected final void setFromCurrency(String currency, BigDecimal amount)
	{
		//Store currency for getCurrencyCode.
		currencyCode=currency;
		super.setFromCurrency(currency, amount);
	}

	@Override
	protected final void updateBalance(boolean needsSuggestion)
	{
		super.updateBalance(needsSuggestion);
		// Tells the caller that the hint appeared; a later setResult in onClick or fillRestAmount
		// replaces this code.
		if(hintInfo.isShown())
			setResult(RESULT_HINT_SHOWN);
	}

	@Override
	protected final boolean isNegative(Object type)
	{
		return isOutgoing((TransactionType)type);
	}
	
	@Override
	protected final boolean isTransfer(Object type)
	{
		return isTransferType((TransactionType)type);
	}
	
	@Override
	protected final boolean isTransferTo(Object type)
	{
		return (TransactionType)type==TransactionType.TRANSFER_TO;
	}
	
	@Override
	protected final String getPayee()
	{
		return getIntent().getStringExtra("Payee");
	}
	
	@Override
	protected final BigDecimal getBalanceAmount()
	{
		BigDecimal total;
		TransactionType type=(TransactionType)getSelectedType();
		// With rest -50 and an expense of 20, the signed amount is -20 and the total is -30, which
		// is negated to 30 because the rest is negative. Entering 50 brings the balance to 0.
		total=restAmount.subtract(signedAmount(type));
		if(restAmount.signum()<0 || restAmount.signum()==0 && isOutgoing(type))
			total=total.negate();
		return total;
	}
	
	@Override
	protected final BigDecimal getRestAmount()
	{
		return restAmount;
	}
	
	@Override
	protected final String getCurrencyCode()
	{
		return currencyCode;
	}
	
	@Override
	protected final void fillRestAmount()
	{
		TransactionType type=(TransactionType)getSelectedType();
		// If the sign of the rest disagrees with the selected direction, the type flips to its
		// opposite first. For example, rest -30 with INCOME selected switches to EXPENSE.
		if(restAmount.signum()<0 != isOutgoing(type))
		{
			switch(type)
			{
			case EXPENSE:
				selectType(TransactionType.INCOME);
				break;
			case INCOME:
				selectType(TransactionType.EXPENSE);
				break;
			case TRANSFER_TO:
				selectType(TransactionType.TRANSFER_FROM);
				break;
			case TRANSFER_FROM:
				selectType(TransactionType.TRANSFER_TO);
			}
		}
		super.fillRestAmount();
		// Once the rest has been filled in and the hint counts as completed, the caller receives
		// the completion code.
		if(hintInfo.isCompleted())
			setResult(RESULT_HINT_COMPLETED);
	}
	
	@Override
	public void onClick(View view)
	{
		int id=view.getId();
		if(id==R.id.ok)
		{
			Intent intent=new Intent();
			// Returns the hint state under its own key, so the caller can keep tracking it across
			// splits.
			intent.putExtra(hintInfo.getKey(), hintInfo.getState());
			intent.putExtra("Index", transactionIndex);
			TransactionType transactionType=(TransactionType)getSelectedType();
			boolean outgoing=isOutgoing(transactionType);
			// Amounts are returned signed: From negated for outgoing types, and To, the other side,
			// for incoming ones, as onCreate reads them.
			intent.putExtra("AmountFrom", outgoing? getAmountFrom().negate(): getAmountFrom());
			if(isTransferType(transactionType))
			{
				// AmountTo is sent only while the From and To currencies differ, because that is
				// when the split section is shown.
				if(isSplitVisible())
					intent.putExtra("AmountTo", outgoing? getAmountTo(): getAmountTo().negate());
				intent.putExtra("AccountTo", getSelectedAccount());
			}
			else
			{
				intent.putExtra("Category", getCategoryName());
			}
			intent.putExtra("Project", getProjectName());
			intent.putExtra("StatusTo", getStatusName());
			intent.putExtra("Memo", getMemoText());
			setResult(RESULT_OK, intent);
			finish();
		}
		else
			super.onClick(view);
	}
	
	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		// The base onClick handles cancel by finishing, and OK is handled by the override above.
		setClickListener(R.id.ok, this);
		setClickListener(R.id.cancel, this);
	}
	
	@Override
	protected void onCreate(Bundle saved)
	{
		super.onCreate(saved);		
		initialize(R.layout.transaction_split, DatabaseManager.getDatabase());		
		Intent intent=getIntent();
		//Restore hint state passed by caller.
		hintInfo.restoreState(intent);
		transactionIndex=intent.getIntExtra("Index", -1);
		int accountIndex=accountAdapter.indexOfKey(intent.getStringExtra("AccountFrom"));
		String accountTo=intent.getStringExtra("AccountTo");
		BigDecimal fromAmount=(BigDecimal)intent.getSerializableExtra("AmountFrom");
		// A missing sign defaults to -1, so the split is treated as outgoing.
		int amountSign=intent.getIntExtra("AmountFromSign", -1);
		BigDecimal toAmount;
		final TransactionType type;
		int toIndex;
		// A present AccountTo means a transfer, and the sign picks its direction. Amounts on the
		// outgoing side are negated so that the fields show positive values.
		if(accountTo!=null)
		{
			toAmount=(BigDecimal)intent.getSerializableExtra("AmountTo");
			if(amountSign>0)
			{
				//Transfer from other account to this account.
				if(toAmount!=null)
					toAmount=toAmount.negate();
				type=TransactionType.TRANSFER_FROM;
			}
			else
			{
				//Transfer from this account to other account.
				fromAmount=fromAmount.negate();
				type=TransactionType.TRANSFER_TO;
			}
			toIndex=accountAdapter.indexOfKey(accountTo);
		}
		else
		{
			toAmount=null;
			if(amountSign>0)
			{
				//Income to this account.
				type=TransactionType.INCOME;
			}
			else
			{
				//Expense from this account.
				fromAmount=fromAmount.negate();
				type=TransactionType.EXPENSE;
			}
			// Without a transfer, the To spinner points at an account other than From when it can.
			// If From is at index 0 and there are at least two accounts, it uses index 1;
			// otherwise it uses 0.
			toIndex=accountIndex==0 && accountAdapter.getCount()>=2? 1: 0;
		}
		setAmountForAccount(accountIndex, fromAmount);
		selectType(type);
		selectAccountWithAmount(toIndex, toAmount);
		setDate(MoneyUtils.parseDate(intent.getStringExtra("Date")));
		setCategoryName(intent.getStringExtra("Category"));
		setProjectName(intent.getStringExtra("Project"));
		setStatusFromName(intent.getStringExtra("StatusTo"));
		setMemo(intent.getStringExtra("Memo"));
		// This must be assigned before updateBalance below, because getBalanceAmount subtracts
		// from restAmount.
		restAmount=(BigDecimal)intent.getSerializableExtra("AmountRest");
		// Focus is set only on a fresh start. A new split (negative index) focuses the amount
		// field, while an edited split focuses the hidden trap instead.
		if(saved==null)
			focusFirstField(transactionIndex<0);
		updateBalance(false);
	}
}
