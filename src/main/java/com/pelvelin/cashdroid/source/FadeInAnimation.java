/*
 * Fades a view from transparent to opaque over one second, leaving it VISIBLE.
 */
package com.pelvelin.cashdroid.source;

import android.view.View;

final class FadeInAnimation extends FadeAnimation {
	public FadeInAnimation(View view) {
		super(view, 0f, 1f);
		setDuration(1000L);
	}

	@Override
	protected final int getEndVisibility() {
		return View.VISIBLE;
	}
}
