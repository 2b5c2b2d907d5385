/*
 * Orders line chart points by ascending time; equal times compare as zero.
 */
package com.pelvelin.cashdroid.controls;

import java.util.Comparator;

final class LinePointComparator implements Comparator
{
  final ChartLineView chart;
  
  LinePointComparator(ChartLineView chart)
  {
    super();
    this.chart = chart;
  }

  /**
   * Earlier times first.
   */
  public int compare(Object o1, Object o2)
  {
    LinePoint p1 = (LinePoint) o1;
    LinePoint p2 = (LinePoint) o2;
    // Long.compare avoids the overflow that subtracting two longs could cause.
    return Long.compare(p1.time, p2.time);
  }
}
