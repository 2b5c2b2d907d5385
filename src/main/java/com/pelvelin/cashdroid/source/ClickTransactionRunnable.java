/*
 * Runnable that performs a click on the transaction activity's account spinner when run, opening
 * the spinner as a tap would.
 */
package com.pelvelin.cashdroid.source;

final class ClickTransactionRunnable implements Runnable {

	final TransactionActivity activity;

	ClickTransactionRunnable(TransactionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.accountSpinner.performClick();
	}
}
