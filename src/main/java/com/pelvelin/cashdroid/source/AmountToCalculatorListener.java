/*
 * Click handler for the to amount's calculator button. It stores amountToField in
 * focusedAmountField before showDialog(1), so the dialog code sees which field opened it.
 */
package com.pelvelin.cashdroid.source;

import android.view.View;

/**
 * Marks the to field as focused, then opens the calculator (dialog 1).
 */
final class AmountToCalculatorListener
        implements android.view.View.OnClickListener {

    AmountToCalculatorListener(TransactionBaseActivity transactionbaseactivity) {
        activity = transactionbaseactivity;
    }

    public final void onClick(View view) {
        activity.focusedAmountField = activity.amountToField;
        activity.showDialog(1);
    }

    final TransactionBaseActivity activity;
}
