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
   * Times less than 2^24 ms (about 4.7 hours) apart compare as equal.
   */
  public int compare(Object o1, Object o2)
  {
    LinePoint p1 = (LinePoint) o1;
    LinePoint p2 = (LinePoint) o2;
    // Compares the time difference with its low 24 bits dropped
    return (int) (p1.time - p2.time >> 24);
  }
}
