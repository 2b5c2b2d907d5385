/*
 * Treats a fast rightward fling as a back press on the given list activity.
 */
package com.pelvelin.cashdroid.source;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeBackListener extends GestureDetector.SimpleOnGestureListener {
	final CashDroidListActivity activity;

	SwipeBackListener(CashDroidListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Horizontal speed must exceed 500 pixels per second to the right while vertical speed
		// stays between -500 and 500, so diagonal and vertical flings are ignored.
		if (velocityX > 500 && velocityY < 500 && velocityY > -500) {
			activity.onBackPressed();
			return true;
		}
		return false;
	}
}
