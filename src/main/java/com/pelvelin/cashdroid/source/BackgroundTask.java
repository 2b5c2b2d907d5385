/*
 * Runs a unit of work on its own thread while showing progress in the attached activity, through
 * either a ProgressDialog or a TaskUi supplied by the subclass. The worker thread touches no views
 * directly. Progress, messages, toasts and UI switches are posted to a Handler created with the
 * task, and that handler reports completion to the TaskListener. attach and release let the task
 * outlive an activity being replaced. When no activity is attached, messages become a status-bar
 * notification instead.
 */
package com.pelvelin.cashdroid.source;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvelin.cashdroid.ads.R;

import java.io.Serializable;

public abstract class BackgroundTask extends Thread implements DialogInterface.OnCancelListener {

	ProgressDialog progressDialog;
	/**
	 * Last progress value applied by the handler; showProgress reuses it when the dialog is
	 * rebuilt.
	 */
	int progress;
	TaskListener listener;
	Activity activity;
	private Bundle extras = new Bundle();
	private TaskUi ui;
	/**
	 * Created when the task is constructed, so it delivers to that thread's Looper; the task
	 * should be constructed on the thread that owns the views.
	 */
	private final Handler handler = new TaskHandler(this);

	protected abstract void doWork() throws InterruptedException;
	protected abstract CharSequence getTitle();
	protected abstract CharSequence getMessage();
	protected int getProgressStyle() {
		return ProgressDialog.STYLE_HORIZONTAL;
	}

	public final void setListener(TaskListener parentListener) {
		this.listener = parentListener;
	}

	public final void attach(TaskListener parentListener, Activity activity) {
		// configure progress dialog
		this.listener = parentListener;
		this.activity = activity;
		showProgress();
	}

	public final void release() {
		dismissProgress();
		activity = null;
		listener = null;
	}

	protected final void setUi(TaskUi newUi) {
		// The old UI is hidden before the switch so two progress views never show at once; setting
		// the same UI again does nothing.
		if (ui != newUi) {
			dismissProgress();
			ui = newUi;
			showProgress();
		}
	}

	private void showProgress() {
		if (ui != null)
			ui.onShow(activity);
		else {
			// Progress runs from 0 to 100, and cancelling the dialog calls onCancel, which
			// interrupts the worker thread.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setOwnerActivity(activity);
			progressDialog.setMessage(getMessage());
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.setMax(100);
			progressDialog.setProgress(progress);

			progressDialog.setProgressStyle(getProgressStyle());

			progressDialog.show();
		}
	}

	private void dismissProgress() {
		if (ui != null)
			ui.onHide();
		else
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
	}

	protected final void showResMessage(int resText) {
		showMessageDialog(getTitle(), CashDroidApplication.getAppContext().getText(resText));
	}

	protected final void showMessage(CharSequence message) {
		showMessageDialog(getTitle(), message);
	}

	protected final void postToast(CharSequence message) {
		handler.post(new ToastRunnable(this, message));
	}

	protected final void showFormattedMessage(int resText, Object... parameters) {
		showMessageDialog(getTitle(), CashDroidApplication.getAppContext().getString(resText, parameters));
	}

	protected final void showImportHelp() {
		Context context = CashDroidApplication.getAppContext();
		showMessageDialog(context.getText(R.string.ImportFromCSV), context.getText(R.string.PROFunction));
	}

	private void showMessageDialog(CharSequence title, CharSequence message) {
		if (activity != null)
			handler.post(new TaskMessageRunnable(this, title, message));
		else {
			// With no activity to hold a dialog, the message goes into a notification whose intent
			// carries MessageTitle and MessageText for the accounts screen to show later. The
			// fixed id 1 makes a newer notice replace an older one.
			Context context = CashDroidApplication.getAppContext();
			
			Intent intent = new Intent(context, FreeAccountsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("MessageTitle", title);
			intent.putExtra("MessageText", message);

			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notify = new Notification(R.drawable.notification_icon, title, System.currentTimeMillis());
			notify.defaults = Notification.DEFAULT_SOUND;
			notify.flags |= Notification.FLAG_AUTO_CANCEL;
			notify.setLatestEventInfo(context, title, message, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			nm.notify(1, notify);
		}
	}

	protected final void putExtra(String name, Serializable value) {
		extras.putSerializable(name, value);
	}

	protected final Serializable getExtra(String name) {
		return extras.getSerializable(name);
	}

	protected final void setProgressValue(int newValue) {
		// Compares against the last value the handler applied, so calls made before the handler
		// catches up can still send repeats.
		if (progress != newValue) {
			Message message = handler.obtainMessage();
			message.what = 1;
			message.arg1 = newValue;
			handler.sendMessage(message);
		}
	}

	protected final void postUi(TaskUi newUi) {
		TaskStartRunnable startRunnable = new TaskStartRunnable(this, newUi);
		handler.post(startRunnable);
	}

	@Override
	public void run() {
		try {
			doWork();
		}
		catch (InterruptedException e) {
			// An InterruptedException with a message is shown to the user; one without a message
			// ends silently.
			String message = e.getLocalizedMessage();
			if (message != null)
				showMessage(message);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Sent on every exit path, so the handler calls onTaskDone once, provided a listener
			// is attached when the message arrives.
			handler.sendMessage(handler.obtainMessage(3));
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		interrupt();
	}

}
