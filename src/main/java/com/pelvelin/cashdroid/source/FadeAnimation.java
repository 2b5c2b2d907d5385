/*
 * Alpha animation that listens to its own events. When it ends, it sets the view's visibility to
 * the value the subclass supplies, so the view stays shown or hidden after the fade.
 */
package com.pelvelin.cashdroid.source;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

abstract class FadeAnimation extends AlphaAnimation implements Animation.AnimationListener {
	protected View view;

	public FadeAnimation(View vw, float start, float stop) {
		super(start, stop);
		view = vw;
		setAnimationListener(this);
	}

	protected abstract int getEndVisibility();

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(getEndVisibility());
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
