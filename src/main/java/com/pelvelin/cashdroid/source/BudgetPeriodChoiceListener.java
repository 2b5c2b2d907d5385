/*
 * Dialog choice handler: it dismisses the dialog first, then saves the picked period as a setting
 * and reloads BudgetsActivity's list. A new SettingsEditor is used for each click.
 */
package com.pelvelin.cashdroid.source;

import android.content.DialogInterface;

final class BudgetPeriodChoiceListener implements DialogInterface.OnClickListener {

	BudgetPeriodChoiceListener(final BudgetsActivity activity) {
		this.activity = activity;
	}

	final BudgetsActivity activity;

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();

		SettingsEditor editor = new SettingsEditor();
		// The clicked button index maps through BudgetsActivity.periodAt to a visibility
		// setting, committed before the list reloads.
		editor.setBudgetsVisibility(BudgetsActivity.periodAt(which));
		editor.commit();
		activity.loadBudgets();
	}
}
