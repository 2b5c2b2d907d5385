/*
 * Applies a BackgroundTask's posted updates on the handler's thread: what=1 stores and shows
 * progress, 2 sets the dialog text from msg.obj, and 3 tells the listener the task finished.
 */
package com.pelvelin.cashdroid.source;

import android.os.Handler;
import android.os.Message;

final class TaskHandler extends Handler {

	final BackgroundTask task;

	TaskHandler(BackgroundTask task) {
		this.task = task;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1: // update progress
				task.progress = msg.arg1;
				if (task.progressDialog != null)
					task.progressDialog.setProgress(task.progress);
				break;
			case 2: // update message
				if (task.progressDialog != null)
					task.progressDialog.setMessage((String)msg.obj);
				break;
			case 3: // done
				if (task.listener != null)
					task.listener.onTaskDone();
		}
	}

}
