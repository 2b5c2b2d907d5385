package com.pelvelin.cashdroid.source;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that fades the background color of the lock activity's root layout.
 *
 */
final class ColorFadeAnimation extends Animation {
    /**
     * The LockActivity instance owner.
     *
     */
    final LockActivity activity;

    /**
     * The initial color to animate from.
     *
     */
	private int fromColor;

    /**
     * The color to animate towards.
     *
     */
	private int toColor;

    /**
     * Creates a new instance of the ColorFadeAnimation class.
     *
     * @param activity The owner activity.
     * @param fromColor Initial color to animate.
     * @param toColor Color to animate towards.
     */
	public ColorFadeAnimation(LockActivity activity, int fromColor, int toColor) {
		this.activity = activity;
		this.fromColor = fromColor;
		this.toColor = toColor;
        // Make the animation last 650 milliseconds
		this.setDuration(650);
	}
	
	/**
	 * Applies the animation transformation to the specified target
	 *
	 * @param interpolatedTime The current animation time.
	 * @param t The Transformation object to fill in with the current values.
	 */
	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		// Source color
		int startR = Color.red(this.fromColor);
		int startG = Color.green(this.fromColor);
		int startB = Color.blue(this.fromColor);
		// Alpha is interpolated too, so the fade can move to or from transparency.
		int startA = Color.alpha(this.fromColor);

		// Target color
		int endR = Color.red(this.toColor);
		int endG = Color.green(this.toColor);
		int endB = Color.blue(this.toColor);
		int endA = Color.alpha(this.toColor);

		// Color differences
		int diffR = endR - startR;
		int diffG = endG - startG;
		int diffB = endB - startB;
		int diffA = endA - startA;

		// Interpolated ARGB components
		int animatedA = startA + (int) (diffA * interpolatedTime + 0.5f);
		// Each channel moves linearly from start to end, and adding 0.5 before truncating rounds
		// to the nearest value. E.g. halfway from 0 to 255 gives 0 + (int)(127.5 + 0.5) = 128;
		// halfway from 255 to 0 gives 255 + (int)(-127.5 + 0.5) = 128.
		int animatedR = startR + (int) (diffR * interpolatedTime + 0.5f);
		int animatedG = startG + (int) (diffG * interpolatedTime + 0.5f);
		int animatedB = startB + (int) (diffB * interpolatedTime + 0.5f);

		// Color.argb takes alpha first. With interpolatedTime in 0..1, every channel stays within
		// 0..255.
		int color = Color.argb(animatedA, animatedR, animatedG, animatedB);

		// Apply the background color to the root layout
		this.activity.getContentLayout().setBackgroundColor(color);
	}

}
