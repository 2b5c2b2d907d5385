/*
 * Shows a message carried in an intent's MessageTitle and MessageText extras, as BackgroundTask's
 * notification puts them. Both extras must be present, and removing them keeps the same intent
 * from showing the message twice.
 */
package com.pelvelin.cashdroid.source;

import android.content.Intent;

final class PendingMessageRunnable implements Runnable {

	final AccountsActivity activity;
	private final Intent intent;
	
	PendingMessageRunnable(AccountsActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		CharSequence title = intent.getCharSequenceExtra("MessageTitle");
		CharSequence text = intent.getCharSequenceExtra("MessageText");
		if ((title != null) && (text != null)) {
			// clear intent value
			intent.removeExtra("MessageTitle");
			intent.removeExtra("MessageText");

			Dialogs.showMessage(activity, title, text);
		}
	}
	
}
