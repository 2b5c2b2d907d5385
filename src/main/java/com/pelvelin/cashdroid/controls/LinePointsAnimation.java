package com.pelvelin.cashdroid.controls;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class LinePointsAnimation extends Animation
{
  final ChartLineView chart;

  /**
   * Initializes a new instance of the LinePointsAnimation class.
   * 
   * @param chart The chart containing the points to be
   *   animated.
   */
  public LinePointsAnimation(final ChartLineView chart)
  {
    super();
    this.chart = chart;
    // Starts every point at 0 so the animation grows them toward their targets.
    for (LinePoint point : chart.points)
      point.value = 0;
  }

  protected final void applyTransformation(float interpolatedTime,
                                           Transformation t)
  {
    // At interpolated time 0.5, a target of 80 draws as 40.
    for (LinePoint point : chart.points)
      point.value = point.target * interpolatedTime;
    chart.invalidate();
  }
}
