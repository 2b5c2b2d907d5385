/*
 * Shows a yes/no restore confirmation for a restore task and passes the answer across threads. Yes
 * clears the task's UI and notifies the shared lock object, while no calls interrupt() on the
 * task. onShow builds a fresh dialog each time, and onHide dismisses it and drops the reference.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

final class ConfirmDialog implements DialogInterface.OnClickListener, TaskUi {
	final RestoreTask owner;
	private Dialog dialog;
	private Object lock;

	public ConfirmDialog(final RestoreTask owner, final Object lock) {
		this.owner = owner;
		this.lock = lock;
	}

	@Override
	public final void onHide() {
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
	}

	@Override
	public final void onShow(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.restore_title);
		builder.setMessage(R.string.restore_confirm);
		builder.setPositiveButton(android.R.string.yes, this);
		builder.setNegativeButton(android.R.string.no, this);
		this.dialog = builder.create();
		this.dialog.setOwnerActivity(activity);
		this.dialog.show();
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// notify() requires holding the lock's monitor, so the whole answer is handled inside this
		// synchronized block.
		synchronized (this.lock) {
			// BUTTON1 is the positive (yes) button, and any other button counts as no.
			if (which == DialogInterface.BUTTON1) {
				this.owner.setUi((TaskUi) null);
				this.lock.notify();
			} else {
				this.owner.interrupt();
			}
		}
	}
}
