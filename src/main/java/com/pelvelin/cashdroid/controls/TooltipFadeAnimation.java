package com.pelvelin.cashdroid.controls;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Handles the fading effect for a ChartTooltip.
 */
final class TooltipFadeAnimation extends Animation
{
  final ChartTooltip owner;

  /**
   * Initializes a new TooltipFadeAnimation instance.
   *
   * @param owner The tooltip whose alpha level is to be
   *              changed.
   */
  TooltipFadeAnimation(final ChartTooltip owner)
  {
    super();
    this.owner = owner;
  }

  @Override
  protected final void applyTransformation(final float interpolatedTime,
                                           final Transformation t)
  {
    // Alpha runs from 1 down to 0 over the animation; draw skips painting at 0.
    owner.alpha = 1 - interpolatedTime;
  }
}
