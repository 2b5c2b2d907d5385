/*
 * Fades a view out over one second, then makes it INVISIBLE, which keeps its layout space.
 */
package com.pelvelin.cashdroid.source;

import android.view.View;

final class FadeOutAnimation extends FadeAnimation {
	public FadeOutAnimation(View view) {
		super(view, 1, 0);
		setDuration(1000L);
	}

	@Override
	protected final int getEndVisibility() {
		return View.INVISIBLE;
	}
}
