/*
 * Switches a task's progress UI on the handler thread, since setUi touches views.
 */
package com.pelvelin.cashdroid.source;

final class TaskStartRunnable implements Runnable {

	final BackgroundTask task;
	private final TaskUi ui;

	TaskStartRunnable(BackgroundTask task, TaskUi ui) {
		this.task = task;
		this.ui = ui;
	}

	@Override
	public final void run() {
		task.setUi(ui);
	}

}
