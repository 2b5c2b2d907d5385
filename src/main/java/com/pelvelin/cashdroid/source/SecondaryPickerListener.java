package com.pelvelin.cashdroid.source;

import android.view.View;

/**
 * Marks the to field as focused, then opens dialog 1.
 */
final class SecondaryPickerListener
        implements android.view.View.OnClickListener {

    SecondaryPickerListener(TransactionBaseActivity transactionbaseactivity) {
        activity = transactionbaseactivity;
    }

    public final void onClick(View view) {
        activity.focusedAmountField = activity.amountToField;
        activity.showDialog(1);
    }

    final TransactionBaseActivity activity;
}
