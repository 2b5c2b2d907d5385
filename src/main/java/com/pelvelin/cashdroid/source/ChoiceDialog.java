package com.pelvelin.cashdroid.source;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.List;

/**
 * Implements a task-driven choice dialog.
 *
 */
public abstract class ChoiceDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener, TaskUi {
    /**
     * The task that uses this UI.
     *
     */
    final ImportCache task;

    /**
     * A list of available choices.
     *
     */
    private List choices;

    /**
     * The resource ID of the dialog's title.
     *
     */
    private int titleRes;

    /**
     * The dialog instance being managed by this UI.
     *
     */
    private Dialog dialog;

    /**
     * Creates a new instance of the ChoiceDialog class.
     *
     * @param task The task to drive this dialog.
     * @param choices The list of available choices.
     * @param titleRes The resource ID of the dialog title.
     */
    public ChoiceDialog(ImportCache task, List choices, int titleRes) {
        this.task = task;
        this.choices = choices;
        this.titleRes = titleRes;
    }

    /**
     * Invoked when this UI should no longer be displayed.
     *
     */
    @Override
    public final void onHide() {
        // The null check lets onHide run before onShow or twice in a row.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Invoked when this UI should be displayed.
     *
     * @param activity The activity where the task is running.
     */
    @Override
    public final void onShow(Activity activity) {
        // A new dialog is built on every show, with the first choice preselected. This object
        // serves as both click and cancel listener.
        dialog = Dialogs.createChoiceDialog(activity, titleRes, choices, 0, this, this);
        dialog.setOwnerActivity(activity);
        dialog.show();
    }

    /**
     * Called whenever a selection is made available.
     *
     * @param selection A string representing the user's selected choice.
     */
    public abstract void onChoiceSelected(String selection);

    // DialogInterface.OnCancelListener implementation
    /**
     * Called whenever the dialog is cancelled.
     *
     * @param dialog The cancelled dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The user canceled out of the dialog.  Because they canceled,
        // we interrupt the task.
        this.task.interrupt();
    }

    // DialogInterface.OnClickListener implementation
    /**
     * Called whenever a selection is made in the underlying dialog.
     *
     * @param dialog The dialog instance that is being displayed.
     * @param which The index of the selected item.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // "which" indexes the same list that fed the dialog's adapter, so positions match. The
        // selection is handed over while holding this object's monitor, which serializes it with
        // any other code locking this dialog.
        synchronized (this) {
            // Pass the selection along to the task
            onChoiceSelected((String) this.choices.get(which));
        }
    }
}
