package com.pelvelin.cashdroid.source;

import android.content.DialogInterface;

/**
 * Implements a handler for dialog command buttons.
 *
 */
final class YesCallbackListener implements DialogInterface.OnClickListener {
	/**
	 * Action to invoke whenever the dialog is affirmed.
	 *
	 */
    private final Action callback;

	/**
	 * Creates a new instance of the YesCallbackListener class.
	 *
	 * @param callback The action to invoke whenever the dialog is affirmed.
	 */
    YesCallbackListener(Action callback) {
        // The callback is held for the life of the listener and run on every yes click.
        this.callback = callback;
    }

	/**
	 * Invoked whenever the positive action is selected.
	 *
	 * @param dialog The dialog being manipulated.
	 * @param which The ID of the selected item.
	 */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Runs on the thread delivering dialog clicks, the UI thread. The dialog closes itself
        // after this listener returns.
        this.callback.execute();
    }
}
