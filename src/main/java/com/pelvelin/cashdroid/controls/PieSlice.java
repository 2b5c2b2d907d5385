/*
 * Holds one pie chart slice's color, weight, fraction and owning chart.
 */
package com.pelvelin.cashdroid.controls;

final class PieSlice
{
  final ChartPieView chart;
  int color;
  float weight;
  float fraction;

  PieSlice(final ChartPieView chart)
  {
    this.chart = chart;
  }
}
