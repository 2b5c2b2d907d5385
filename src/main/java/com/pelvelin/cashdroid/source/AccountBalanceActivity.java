/*
 * Reads the account ID, name and currency code from the intent and builds a currency formatter for
 * that code. It then recomputes the balance each time the DateSpinner reports a new date. The
 * balance arrives in cents and is shown formatted and coloured by its sign.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvelin.cashdroid.controls.DateSpinner;
import com.pelvelin.cashdroid.controls.DateSpinnerListener;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Shows one account's balance on a date the user picks; today's balance is shown first.
 */
public class AccountBalanceActivity extends CashDroidActivity implements DateSpinnerListener
{
    private long accountId;
    private String accountName;
    private NumberFormat amountFormat;

    /**
     * The cents are converted to an amount before formatting; for example, 12345 cents becomes
     * 123.45.
     */
    private void showBalance(DateSpinner dateSpinner)
    {
        // Everything up to and including the date, except void entries.
        BigDecimal balance = MoneyUtils.fromCents(Balances.balanceOnDate(
            DatabaseManager.getDatabase(), String.valueOf(accountId), dateSpinner.getDate()));

        TextView balanceText = (TextView)findViewById(R.id.balanceText);

        balanceText.setText(MoneyUtils.formatAmount(balance, amountFormat));
        balanceText.setTextColor(MoneyUtils.signColor(balance));
    }

    @Override
    protected final CharSequence getTitleText()
    {
        return accountName;
    }

    @Override
    public final void onSpinnerChanged(final DateSpinner dateSpinner)
    {
        showBalance(dateSpinner);
    }

    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);

        // Read before setContentView, whose onContentChanged shows the title.
        accountId = getIntent().getLongExtra("AccountID", 0);
        accountName = getIntent().getStringExtra("AccountName");

        amountFormat = NumberFormat.getCurrencyInstance();
        // Currency.getInstance throws when the AccountCurrency extra is missing or is not a valid
        // ISO 4217 code.
        CashUtils.applyCurrencyFormat(amountFormat,
            Currency.getInstance(getIntent().getStringExtra("AccountCurrency")));

        setContentView(R.layout.account_balance);

        DateSpinner dateSpinner = (DateSpinner)findViewById(R.id.dateSpinner);

        dateSpinner.setDate(CashUtils.getToday().getTime());
        // The listener is attached after setDate, so the initial date triggers no callback. The
        // explicit showBalance call below draws the first balance.
        dateSpinner.setDateChangeListener(this);

        showBalance(dateSpinner);
    }
}
