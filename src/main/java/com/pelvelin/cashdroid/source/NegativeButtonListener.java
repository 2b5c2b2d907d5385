package com.pelvelin.cashdroid.source;

import android.content.DialogInterface;

/**
 * Implements a handler for dialog command buttons.
 *
 */
final class NegativeButtonListener implements DialogInterface.OnClickListener {
	/**
	 * Invoked whenever the negative action is selected.
	 *
	 * @param dialog The dialog being manipulated.
	 * @param which The ID of the selected item.
	 */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only closes the dialog; the negative button runs no callback.
        dialog.dismiss();
    }
}
