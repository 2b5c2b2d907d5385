package com.pelvelin.cashdroid.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.animation.Animation;

import java.util.Arrays;

/**
 * A tooltip drawn above a chart.
 */
final class ChartTooltip
{
  // the current tooltip alpha; 1 is fully visible; 0 is fully transparent
  float alpha;
  // the width of the tooltip content; negative when it must be recalculated
  private float contentWidth;
  // the height of the tooltip content; negative when it must be recalculated
  private float contentHeight;
  // the height of each text row
  private float textHeight;
  // the font's top metric, relative to the text baseline
  private float textTop;
  // the cells composing the tooltip text
  private TooltipCell[][] cells;
  /**
   * Widest text in each column, in pixels; negative when that column must be remeasured on the
   * next draw.
   */
  private float[] columnWidths;
  // the animation used to fade out the tooltip
  private Animation fadeAnimation;
  // the text size
  private float textSize;
  // the spacing between columns; multiply by density to get pixels
  private float padding;
  // the control managing this tooltip
  final ChartBaseView view;

  /**
   * Initializes a new ChartTooltip instance.
   *
   * @param view The chart to which this tooltip belongs.
   */
  public ChartTooltip(final ChartBaseView view)
  {
    // The cell grid is fixed at 2 by 2, so setCell only accepts indexes 0 and 1.
    this.view = view;
    cells = new TooltipCell[2][2];
    columnWidths = new float[2];
    // In DIPs; draw multiplies by the density, so 5 at density 2 gives a 10-pixel gap.
    padding = 5;
  }

  /**
   * Cancels any pending fade and makes the tooltip fully visible.
   */
  public final void cancelFade()
  {
    alpha = 1;
    // Removing the fade stops it from lowering alpha again after it was just reset to 1.
    if (fadeAnimation != null)
      view.animations.getAnimations().remove(fadeAnimation);
  }

  /**
   * Draws the tooltip in the specified chart area.
   *
   * @param canvas    The canvas on which the tooltip should be drawn.
   * @param rect      The chart area.
   * @param align     The horizontal alignment of the tooltip within the area.
   * @param densityPS The screen density, in pixels per DIP.
   */
  public final void draw(final Canvas canvas, final Rect rect, final Paint.Align align,
                         final float densityPS)
  {
    // A fully faded or hidden tooltip draws nothing and skips measuring.
    if (alpha <= 0)
      return;

    // This has no alpha byte; the current alpha is ORed in when painting, e.g. alpha 0.5 gives 112
    // << 24, i.e. 0x708992B5.
    int backColor = 0x8992B5;
    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setTextSize(textSize);
    p.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
    if (contentWidth < 0)
    {
      // Starts with the gaps between columns: two columns give one gap.
      contentWidth = padding * (columnWidths.length - 1) * densityPS;
      TooltipCell[] cellArray;
      for (int column = 0; column < columnWidths.length; column++)
      {
        // Only columns marked -1 are remeasured; any measured width of 0 or more replaces the -1.
        if (columnWidths[column] < 0)
        {
          cellArray = cells[column];
          for (TooltipCell cell : cellArray)
          {
            // A null cell, as in drawing below, takes no width.
            float width = cell == null ? 0 : p.measureText(cell.getText());
            if (columnWidths[column] < width)
              columnWidths[column] = width;
          }
        }
        contentWidth += columnWidths[column];
      }
      if (contentHeight < 0)
      {
        Paint.FontMetrics fm = p.getFontMetrics();
        // The font's top metric is negative, so this is the full row height.
        textHeight = fm.bottom - fm.top;
        textTop = fm.top;
        // The row count is the length of the first column's array.
        contentHeight = cells.length > 0 ? textHeight * cells[0].length : 0;
      }
    }

    // create the tooltip path
    RectF toolRect = new RectF(rect);
    float margin = 4 * densityPS;
    // CENTER falls through to default so the right edge is set from the centered left edge.
    switch (align)
    {
      case RIGHT:
        toolRect.left = toolRect.right - contentWidth - margin * 2;
        break;
      case CENTER:
        toolRect.left += (toolRect.width() - contentWidth) / 2 - margin;
      default:
        toolRect.right = toolRect.left + contentWidth + margin * 2;
        break;
    }
    toolRect.bottom = toolRect.top + contentHeight + margin * 2;
    Path ttPath = new Path();
    float roundAmt = 2 * densityPS;
    ttPath.addRoundRect(toolRect, roundAmt, roundAmt, Path.Direction.CW);

    // Fill the tooltip background
    p.setColor(backColor | (int) (224 * alpha) << 24);
    // The shadow uses the same alpha so it fades together with the background.
    p.setShadowLayer(4, 1, 1, (int) (224 * alpha) << 24);
    p.setStyle(Paint.Style.FILL);
    canvas.drawPath(ttPath, p);

    // Draw the surrounding border
    p.setStrokeWidth(1.25f * densityPS);
    p.setColor((int) (224 * alpha) << 24);
    // Clears the shadow so the border stroke does not get its own.
    p.setShadowLayer(0, 0, 0, 0);
    p.setStyle(Paint.Style.STROKE);
    canvas.drawPath(ttPath, p);

    // Draw the tooltip text
    p.setColor(0xFFFFFF | ((int) (255 * alpha) << 24));
    p.setStrokeWidth(0);
    float x = toolRect.left + margin;
    for (int column = 0; column < columnWidths.length; column++)
    {
      // Subtracting the negative top metric puts the first baseline so glyph tops sit at the inner
      // margin.
      float y = toolRect.top + margin - textTop;
      for (TooltipCell cell : cells[column])
      {
        // A null cell draws nothing but still takes up a row height.
        if (cell != null)
        {
          p.setTextAlign(cell.align);
          float xOffset;
          // With setTextAlign, x is the anchor; these offsets move it to the column's center or
          // right edge.
          switch (cell.align)
          {
            case CENTER:
              xOffset = columnWidths[column] / 2;
              break;
            case RIGHT:
              xOffset = columnWidths[column];
              break;
            default:
              xOffset = 0;
              break;
          }
          canvas.drawText(cell.getText(), x + xOffset, y, p);
        }
        y += textHeight;
      }
      // Advances by the same pixel gap counted into contentWidth.
      x += columnWidths[column] + padding * densityPS;
    }
  }

  /**
   * Hides the tooltip.
   *
   * @param hidden True to hide the tooltip at once; false to
   *               fade it out if it is visible.
   */
  public final void setHidden(final boolean hidden)
  {
    // true hides at once; false only fades when something is visible.
    if (hidden)
    {
      alpha = 0;
      view.invalidate();
    }
    else if (alpha > 0)
    {
      // One animation is created on first use and reused for every later fade.
      if (fadeAnimation == null)
      {
        fadeAnimation = new TooltipFadeAnimation(this);
        fadeAnimation.setDuration(250);
      }
      view.playAnimation(fadeAnimation);
    }
  }

  /**
   * Sets the text size.
   *
   * @param textSize The new size, in pixels.
   */
  public final void setTextSize(final float textSize)
  {
    // Setting the same size keeps the cached measurements.
    if (this.textSize != textSize)
    {
      this.textSize = textSize;
      // -1 makes the next draw recompute the content size and every column width.
      contentWidth = -1;
      Arrays.fill(columnWidths, -1);
      contentHeight = -1;
    }
  }

  /**
   * Sets the text of the specified cell, as well as the alignment
   * of the text within the cell.
   *
   * @param row    The first index of the cell to change.
   * @param column The second index of the cell to change.
   * @param text   The text for the cell.
   * @param align  The alignment of the cell text.
   */
  public final void setCell(final int row, final int column, final String text,
                            final Paint.Align align)
  {
    TooltipCell cell = cells[row][column];
    if (cell == null)
    {
      cell = new TooltipCell(this);
      cells[row][column] = cell;
    }
    // Only a changed text invalidates sizes; a new alignment needs no remeasuring.
    if (cell.getText() == null || !cell.getText().equals(text))
    {
      cell.setText(text);
      // Marks the first index's width, which draw treats as the column index.
      columnWidths[row] = -1;
      contentWidth = -1;
      contentHeight = -1;
    }
    cell.align = align;
  }
}
