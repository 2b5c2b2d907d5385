package com.pelvelin.cashdroid.controls;

/**
 * target is the final value; value is the one drawn, animated toward target.
 */
final class LinePoint
{
  final ChartLineView chart;
  float target;
  float value;
  long time;

  /**
   * Initializes a new instance of the LinePoint class.
   * 
   * @param chart The line chart owning this point.
   */
  LinePoint(final ChartLineView chart)
  {
    this.chart = chart;
  }
}
