/*
 * Custom progress display that a BackgroundTask shows and hides in place of its ProgressDialog.
 */
package com.pelvelin.cashdroid.source;

import android.app.Activity;

public interface TaskUi {

	void onShow(Activity activity);
	void onHide();
	
}
