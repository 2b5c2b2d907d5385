package com.pelvelin.cashdroid.source;

final class SettingsCallback implements Action {
	SettingsCallback(TaskListener a_navigator, boolean a_delete) {
		this.navigator = a_navigator;
		this.del = a_delete;
	}
	@Override public void execute() {
		navigator.onTaskStart(new BackupTask(del));
	}
	private final boolean del;
	private final TaskListener navigator;
}
