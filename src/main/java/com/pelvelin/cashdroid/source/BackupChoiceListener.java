/*
 * Handles a tap in the restore list. Rows at or past index are named backups, and they ask for
 * confirmation before a RestoreConfirmCallback takes over with that name. Earlier rows start a
 * RestoreTask with no name at once.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.List;

final class BackupChoiceListener implements DialogInterface.OnClickListener {
	private final int index;
	private final List names;
	private final Activity activity;
	private final TaskListener callback;

	BackupChoiceListener(final int index, final List names,
			final Activity activity, final TaskListener callback) {
		this.index = index;
		this.names = names;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		// With index 1, tapping row 0 starts RestoreTask(null), and tapping row 2 asks to restore
		// the name at names.get(2).
		if (which >= this.index) {
			String name = (String) this.names.get(which);
			Dialogs.showConfirm(this.activity, CashDroidApplication.getAppContext()
					.getString(R.string.restore_title), CashDroidApplication.getAppContext()
					.getString(R.string.restore_confirm), new RestoreConfirmCallback(this,
					this.callback, name));
			return;
		}
		this.callback.onTaskStart(new RestoreTask(null));
	}
}
