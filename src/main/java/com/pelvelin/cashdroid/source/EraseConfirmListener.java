package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

/**
 * Asks for confirmation before erasing. The chosen options reach DataEraseTask unchanged.
 */
final class EraseConfirmListener implements ResetOptionsListener {

	final AccountsActivity activity;
	
	EraseConfirmListener(AccountsActivity activity2) {
		activity = activity2;
	}

	@Override
	public final void clearSelected(boolean optionB, boolean optionC, boolean optionD, boolean optionE, boolean optionF, boolean optionG, boolean optionH) {
		// The erase task goes to the confirm dialog instead of running here.
		Dialogs.showConfirm(activity, activity.getText(R.string.Erase), activity.getText(R.string.DatabaseEraseConfirm), new DataEraseTask(this, optionB, optionC, optionD, optionE, optionF, optionG, optionH));
	}
	
}
