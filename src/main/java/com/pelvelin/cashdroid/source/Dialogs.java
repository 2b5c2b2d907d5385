package com.pelvelin.cashdroid.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Implements a set of methods to create common dialogs.
 *
 */
public final class Dialogs {
    /**
     * Creates a choice dialog with the given options and callbacks.
     *
     * @param context The context that will host the dialog.
     * @param titleId The resource ID of the dialog title.
     * @param items The list of selectable items in the dialog.
     * @param defaultChoice The index of the default item.
     * @param clickListener Listener for dialog commands.
     * @param cancelListener Listener to handle dialog cancellation.
     * @return A dialog configured with the given parameters.
     */
    public static Dialog createChoiceDialog(Context context, int titleId, List items, int defaultChoice, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        // A tap on a single-choice item calls clickListener with its index and does not close the
        // dialog. defaultChoice is the preselected index, and -1 selects none.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, items), defaultChoice, clickListener);
        // Runs on back press or a touch outside the dialog, not when the dialog is dismissed by
        // code.
        builder.setOnCancelListener(cancelListener);
        builder.setTitle(titleId);
        return builder.create();
    }

    /**
     * Creates a confirmation dialog with callbacks for positive and negative actions.
     *
     * @param context The context that will host the dialog.
     * @param titleId The resource ID of the dialog title.
     * @param messageId The resource ID of the dialog description.
     * @param callback Callback to invoke whenever the positive button is pressed.
     * @return A dialog configured with the given parameters.
     */
    public static Dialog createConfirmDialog(Context context, int titleId, int messageId, Action callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // The buttons use the platform yes and no strings.
        builder.setTitle(titleId);
        builder.setMessage(messageId);

        // Buttons set through the builder close the dialog after their listener runs, so the
        // callback needs no dismiss of its own.
        builder.setPositiveButton(android.R.string.yes, new PositiveCallbackListener(callback));
        builder.setNegativeButton(android.R.string.no, new NegativeButtonListener());

        return builder.create();
    }
    
    public static void showMessageRes(Activity activity, int titleRes, int bodyRes) {
    	// Texts are resolved through the application context, not the activity.
    	showMessage(activity, CashDroidApplication.getAppContext().getText(titleRes), CashDroidApplication.getAppContext().getText(bodyRes));
    }
    
    public static void showMessage(Activity activity, CharSequence title, CharSequence body) {
	    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
	
	    dialog.setOwnerActivity(activity);
	    dialog.setIcon(android.R.drawable.ic_dialog_alert);
	    dialog.setTitle(title);
	    dialog.setMessage(body);
	
	    // The dialog is not shown until the end of this method, so every setting above applies on
	    // first display.
	    dialog.setButton(activity.getString(android.R.string.ok), new OkButtonListener());
	
	    dialog.show();    	
    }
    
    /**
     * The callback runs only on yes. Either button closes the dialog after its listener.
     */
    public static void showConfirm(Activity activity, CharSequence title, CharSequence body, Action callback) {
	    final YesCallbackListener onYesListener = new YesCallbackListener(callback);
	
	    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
	
	    dialog.setOwnerActivity(activity);
	    dialog.setIcon(android.R.drawable.ic_dialog_alert);
	    dialog.setTitle(title);
	    dialog.setMessage(body);
	
	    dialog.setButton(activity.getString(android.R.string.yes), onYesListener);
	    dialog.setButton2(activity.getString(android.R.string.no), new NoButtonListener());
	
	    dialog.show();    	
    }
}
