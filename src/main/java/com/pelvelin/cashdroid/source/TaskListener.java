/*
 * Callbacks a BackgroundTask's owner receives when a task starts and when it ends.
 */
package com.pelvelin.cashdroid.source;

public interface TaskListener {

	void onTaskStart(BackgroundTask task);
	void onTaskDone();
	
}
