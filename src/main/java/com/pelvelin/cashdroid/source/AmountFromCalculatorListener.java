/*
 * Click handler for the from amount's calculator button. It stores amountFromField in
 * focusedAmountField before showDialog(1), so the dialog code can read which field it was opened
 * for.
 */
package com.pelvelin.cashdroid.source;

import android.view.View;

/**
 * Marks the from field as focused, then opens the calculator (dialog 1).
 */
final class AmountFromCalculatorListener
        implements android.view.View.OnClickListener {

    AmountFromCalculatorListener(TransactionBaseActivity transactionbaseactivity) {
        activity = transactionbaseactivity;
    }

    public final void onClick(View view) {
        activity.focusedAmountField = activity.amountFromField;
        activity.showDialog(1);
    }

    final TransactionBaseActivity activity;
}
