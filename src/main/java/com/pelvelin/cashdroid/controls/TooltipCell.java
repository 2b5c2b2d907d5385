package com.pelvelin.cashdroid.controls;

import android.graphics.Paint;

/**
 * Represents one of the individual cells of a chart tooltip.
 */
final class TooltipCell
{
  /**
   * Null until setText is called; setCell checks for null before comparing.
   */
  private String text;
  /**
   * Sets both the paint alignment and the anchor offset within the column when drawn.
   */
  Paint.Align align;
  final ChartTooltip owner;

  /**
   * Initializes a new instance of the TooltipCell class.
   *
   * @param owner The tooltip to which this TooltipCell
   *              belongs.
   */
  TooltipCell(final ChartTooltip owner)
  {
    this.owner = owner;
  }

  /**
   * Gets the text of the text cell.
   *
   * @return A string representing the text to be displayed
   * within the cell.
   */
  public final String getText()
  {
    return text;
  }

  /**
   * Sets the text displayed within this cell.
   *
   * @param text The new text for the cell.
   */
  public final void setText(final String text)
  {
    this.text = text;
  }
}
