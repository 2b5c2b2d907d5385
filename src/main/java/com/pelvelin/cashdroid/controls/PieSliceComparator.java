package com.pelvelin.cashdroid.controls;

import java.util.Comparator;

/**
 * Sorts chart pie slices in descending order of the whole-number
 * part of their weight.
 */
final class PieSliceComparator implements Comparator
{
  final ChartPieView chart;
  
  PieSliceComparator(ChartPieView chart)
  {
    super();
    this.chart = chart;
  }

  public final int compare(Object o1, Object o2)
  {
    PieSlice s1 = (PieSlice) o1;
    PieSlice s2 = (PieSlice) o2;
    // Weights are truncated before scaling, so 2.9 and 2.1 tie; heavier slices sort first.
    return (int) s2.weight * 100 - (int) s1.weight * 100;
  }
}
