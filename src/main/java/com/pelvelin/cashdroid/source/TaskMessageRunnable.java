/*
 * Shows a task's message dialog on the handler thread, using the activity the task holds when it
 * runs rather than when it was posted.
 */
package com.pelvelin.cashdroid.source;

final class TaskMessageRunnable implements Runnable {

	final BackgroundTask task;
	private final CharSequence title;
	private final CharSequence message;

	TaskMessageRunnable(BackgroundTask task, CharSequence title,
			CharSequence message) {
		this.task = task;
		this.title = title;
		this.message = message;
	}
	@Override
	public final void run() {
		Dialogs.showMessage(task.activity, title, message);
	}

}
