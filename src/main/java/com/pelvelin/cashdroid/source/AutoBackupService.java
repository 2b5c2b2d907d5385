/*
 * Runs the automatic backup as a started service that continues after the accounts screen closes.
 * A static instance lets AccountsActivity take over the running task through detachWorker. Each
 * start command launches a new AutoBackupTask, and onTaskDone stops the service.
 */
package com.pelvelin.cashdroid.source;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class AutoBackupService extends Service implements TaskListener {

	private static AutoBackupService instance;
	
	private BackgroundTask worker;
	
	public static BackgroundTask detachWorker() {
		BackgroundTask result = null;
		
		if (instance != null) {
			result = instance.worker;
			instance.worker = null;
			// The worker is cleared before stopSelf, so onDestroy does not interrupt the task that
			// was handed over.
			instance.stopSelf();
			
		}
		return result;
	}
	
	public static void startIfNeeded(Context context) {
		// The service is not started while an instance exists.
		if (instance == null && FilterSettings.isAutoBackupDue()) {
			context.startService(new Intent(context, AutoBackupService.class));
		}
	}
	
	@Override
	public final void onTaskStart(BackgroundTask task) {
		worker = task;
		worker.setListener(this);
		worker.start();
	}

	@Override
	public final void onTaskDone() {
		worker = null;
		stopSelf();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		DatabaseManager.register(this);
		instance = this;
	}
	
	@Override
	public void onDestroy() {
		instance = null;
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
		DatabaseManager.unregister(this);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onTaskStart(new AutoBackupTask(this, FilterSettings.isCloudAutoBackup()));
		return START_STICKY;
	}
}
