package com.pelvelin.cashdroid.source;

import android.content.DialogInterface;

/**
 * Implements a handler for dialog command buttons.
 *
 */
final class OkButtonListener implements DialogInterface.OnClickListener {
	/**
	 * Invoked whenever the positive action is selected.
	 *
	 * @param dialog The dialog being manipulated.
	 * @param which The ID of the selected item.
	 */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only closes the dialog; no action is attached to OK.
        dialog.dismiss();
    }
}
