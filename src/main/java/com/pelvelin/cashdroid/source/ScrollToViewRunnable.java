/*
 * Runnable that asks the view's parents to scroll until the whole view is visible on screen.
 */
package com.pelvelin.cashdroid.source;

import android.graphics.Rect;
import android.view.View;

final class ScrollToViewRunnable implements Runnable {

	final ReportsActivity activity;

	private final View view;

	public ScrollToViewRunnable(ReportsActivity activity, View view) {
		this.activity = activity;

		this.view = view;
	}

	@Override
	public void run() {
		// The rectangle is in the view's own coordinates, so it spans from its top-left corner to
		// its current width and height, which stay 0 until the view has been laid out.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()));
	}
}
