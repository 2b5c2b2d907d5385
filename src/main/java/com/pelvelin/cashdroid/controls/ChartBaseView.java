/*
 * Base chart view that owns two ChartTooltip panels, left and right, and one AnimationSet attached
 * to the view. Subclasses must call initAxes before any label, text-size, draw or show method,
 * since each of these dereferences the panels. Showing one side's selection keeps that panel from
 * fading and passes false to the other panel's setHidden.
 */
package com.pelvelin.cashdroid.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public abstract class ChartBaseView extends View {

	public ChartBaseView(Context context) {
		this(context, null);
	}

	public ChartBaseView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChartBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// false: each child animation keeps its own interpolator.
		animations = new AnimationSet(false);
		animations.setAnimationListener(new AnimationClearListener(this));
		setAnimation(animations);
	}

	// --------------------- Axis ---------------------//

	private ChartTooltip leftAxis;

	protected final void setTextSize(float s) {
		leftAxis.setTextSize(s);
		rightAxis.setTextSize(s);
	}

	protected final void setLeftLabel(int row, int column, String s, Paint.Align a) {
		leftAxis.setCell(row, column, s, a);
	}

	protected final void drawLeftAxis(Canvas canvas, Rect clip, float density) {
		leftAxis.draw(canvas, clip, Paint.Align.LEFT, density);
	}

	// --------------------- Animations ---------------------//

	AnimationSet animations;

	protected final void addAnimation(Animation a) {
		animations.addAnimation(a);
	}

	// --------------------- Tooltips ---------------------//

	protected final void hideLeft(boolean now) {
		leftAxis.setHidden(now);
	}

	private ChartTooltip rightAxis;

	protected final void setRightLabel(int row, int column, String s, Paint.Align a) {
		rightAxis.setCell(row, column, s, a);
	}

	protected final void drawRightAxis(Canvas canvas, Rect clip, float density) {
		rightAxis.draw(canvas, clip, Paint.Align.RIGHT, density);
	}

	/**
	 * A finished set is emptied and restarted holding only a; a running set gets a started and
	 * added, unless it already holds a.
	 */
	protected final void playAnimation(Animation a) {
		if (animations.hasEnded()) {
			animations.getAnimations().clear();
			animations.addAnimation(a);
			startAnimation(animations);
		} else if (!animations.getAnimations().contains(a)) {
			a.start();
			animations.addAnimation(a);
		}
	}

	protected final void hideRight(boolean now) {
		rightAxis.setHidden(now);
	}

	protected final void initAxes() {
		leftAxis = new ChartTooltip(this);
		rightAxis = new ChartTooltip(this);
	}

	/**
	 * The larger fade alpha wins, so the highlight stays visible while either tooltip is.
	 */
	protected final float getHighlightAlpha() {
		return Math.max(leftAxis.alpha, rightAxis.alpha);
	}

	protected final void showLeftSelection() {
		leftAxis.cancelFade();
		hideRight(false);
	}

	protected final void showRightSelection() {
		rightAxis.cancelFade();
		hideLeft(false);
	}

	/**
	 * Passes true to both panels' setHidden.
	 */
	public final void hideAxes() {
		hideLeft(true);
		hideRight(true);
	}

}
