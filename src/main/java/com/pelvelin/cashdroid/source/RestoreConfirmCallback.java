/*
 * An Action that runs after a restore is confirmed; it gives a new RestoreTask for the chosen file
 * name to the TaskListener, which starts it.
 */
package com.pelvelin.cashdroid.source;

/**
 * Runs once the restore is confirmed and starts a restore of the chosen file.
 */
final class RestoreConfirmCallback implements Action {
	final BackupChoiceListener parent;
	private final TaskListener callback;

	private final String fileName;

	RestoreConfirmCallback(BackupChoiceListener parent, TaskListener callback,
			String fileName) {
		this.parent = parent;
		this.callback = callback;
		this.fileName = fileName;
	}

	@Override
	public final void execute() {
		this.callback.onTaskStart(new RestoreTask(this.fileName));
	}
}
