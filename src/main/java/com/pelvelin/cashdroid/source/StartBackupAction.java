/*
 * An Action that, when executed, gives a new BackupTask to the listener, passing the flag for a
 * cloud backup.
 */
package com.pelvelin.cashdroid.source;

final class StartBackupAction implements Action {
	StartBackupAction(TaskListener a_navigator, boolean a_cloudBackup) {
		this.navigator = a_navigator;
		this.cloudBackup = a_cloudBackup;
	}
	@Override public void execute() {
		navigator.onTaskStart(new BackupTask(cloudBackup));
	}
	private final boolean cloudBackup;
	private final TaskListener navigator;
}
