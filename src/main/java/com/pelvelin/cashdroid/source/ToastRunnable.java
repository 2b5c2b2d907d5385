/*
 * Shows a long toast for a task on the handler thread, using the application context so it works
 * with no activity attached.
 */
package com.pelvelin.cashdroid.source;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {

	final BackgroundTask task;
	private final CharSequence message;

	ToastRunnable(BackgroundTask task, CharSequence message) {
		this.task = task;
		this.message = message;
	}

	@Override
	public final void run() {
		Context c = CashDroidApplication.getAppContext();
		Toast.makeText(c, message, Toast.LENGTH_LONG).show();
	}

}
