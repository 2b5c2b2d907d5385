/*
 * Draws a step chart of dated values between a start date and an end date. The area above zero is
 * filled green and the area below zero red, with a five-step value grid, currency labels, a marker
 * at today's noon and a touch marker. Points are kept in a list that onDraw sorts after addPoint
 * has changed it. updateLayout then turns dates and values into pixels and caches that scale until
 * needsLayout is set again by the date setters, clearPoints or onMeasure. Touching the plot maps
 * the x position back to a time, finds the value in force then and writes both into the axis
 * labels on the side away from the finger.
 */
package com.pelvelin.cashdroid.controls;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;


import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public class ChartLineView extends ChartBaseView
{
    /**
     * Whole view minus a 10dp inset on each side; the start and end date labels are drawn against
     * its bottom edge.
     */
    private Rect chartBounds;
    /**
     * Area for the lines and fills: chartBounds less one row of small text at the top, and less
     * padding plus one row of large text at the bottom.
     */
    private Rect plotRect;
    private float density;
    private int padding;
    private boolean needsLayout;
    private DateFormat dateFormat;
    private NumberFormat currencyFormat;
    private Date startDate;
    private Date endDate;
    /**
     * Package-visible; stamped with the wall-clock time on each down or move event.
     */
    long lastTouchTime;
    /**
     * onDraw sorts this with LinePointComparator whenever needsSort is set; the touch loop stops
     * at the first point later than the touched time, so it relies on that order being by time.
     */
    ArrayList<LinePoint> points;
    
    /**
     * Start and end dates in epoch milliseconds, copied from the Date fields by updateLayout.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * Value range on screen, widened by updateLayout to include zero and rounded to exactly five
     * gridSteps.
     */
    private float minValue;
    private float maxValue;
    /**
     * Plot width divided by the date span in milliseconds; for example, 300px over 30 days
     * (2,592,000,000 ms) gives about 1.16e-7 px per ms.
     */
    private float pixelsPerMillis;
    /**
     * A value v is drawn at zeroY - v * pixelsPerUnit.
     */
    private float pixelsPerUnit;
    private float gridStep;
    /**
     * Grid level of maxValue (maxValue / gridStep), so level k lies at value k * gridStep.
     */
    private int topTick;
    private int touchX;
    /**
     * X of today's noon, or 0 when today is outside the range, which onDraw reads as no marker.
     */
    private float todayX;
    private float zeroY;
    private float smallTextSize;
    private float largeTextSize;
    private float smallLabelDescent;
    private float dateLabelOffset;
    /**
     * Index of the last point at or before rangeStart, whose value starts the line, or -1 with no
     * points; it stays 0 when every point is later, so the first point then supplies the start
     * value.
     */
    private int selectedIndex;
    private boolean needsSort;
    
    public ChartLineView(Context context)
    {
        this(context, null);
    }

    public ChartLineView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ChartLineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        initAxes();
        
        String timeColumn = getResources().getString(R.string.chartDateLabel);
        String valueColumn = getResources().getString(R.string.chartValueLabel);
        
        // Entries with first index 0 hold fixed captions; onTouchEvent writes its readout into the
        // entries with first index 1, using the same second index for date (0) and value (1).
        setLeftLabel(0, 0, timeColumn, Paint.Align.LEFT);
        setLeftLabel(0, 1, valueColumn, Paint.Align.LEFT);
        setRightLabel(0, 0, timeColumn, Paint.Align.LEFT);
        setRightLabel(0, 1, valueColumn, Paint.Align.LEFT);
        
        setClickable(true);
        
        points = new ArrayList();
        dateFormat = new SimpleDateFormat("dd MMM yyyy");
        currencyFormat = NumberFormat.getCurrencyInstance();
        needsLayout = true;
        
        // isInEditMode is true in layout-editor previews, so the preview gets sample points and
        // the two dates that updateLayout needs.
        if (isInEditMode())
        {
            // Create some dummy points.
            points.clear();
                
            addPoint(new Date(2011, 03, 1), 0);
            addPoint(new Date(2011, 03, 10), 100);
            addPoint(new Date(2011, 03, 15), 182);
            addPoint(new Date(2011, 03, 17), -950);
            addPoint(new Date(2011, 03, 25), 110);
                
            setStartDate(new Date(2011, 03, 1));
            setEndDate(new Date(2011, 03, 31));
        }
    }
    
    /**
     * Recomputes geometry and scale only while needsLayout is set. It reads startDate and endDate,
     * so both must be set before the first draw or touch. Both onDraw and the touch handler call
     * it, so touches use the same scale as the drawing.
     */
    private void updateLayout()
    {
        if (!needsLayout)
            return;
        
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        
        density = metrics.density;
        // Converts 5dp and 10dp to whole pixels; at density 1.5, padding is (int)(7.5 + 0.5) = 8
        // and the inset is 15.
        padding = (int) (5 * density + 0.5f);
        int inset = (int) (10 * density + 0.5f);

        chartBounds = new Rect(inset, inset, getWidth() - inset, getHeight() - inset);
        plotRect = new Rect(chartBounds);
        
        smallTextSize = 9 * metrics.scaledDensity;
        largeTextSize = 12 * metrics.scaledDensity;
        setTextSize(largeTextSize);
        
        // Compute plot rectangle.
        Paint measurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        measurePaint.setTextSize(smallTextSize);
        Paint.FontMetrics smallFont = measurePaint.getFontMetrics();
           
        // Reserves room above the plot for the top value label.
        plotRect.top += smallFont.bottom - smallFont.top + 2 * density;
        smallLabelDescent = smallFont.bottom;
        measurePaint.setTextSize(largeTextSize);
        Paint.FontMetrics largeFont = measurePaint.getFontMetrics();
        // Date labels sit on a baseline lifted by the descent, inside the reserved text row.
        dateLabelOffset = largeFont.bottom;
        // Reserves the bottom strip for the date labels, plus padding for the tick marks that hang
        // below the axis.
        plotRect.bottom -= padding + largeFont.bottom - largeFont.top;
       
        rangeStart = startDate.getTime();
        rangeEnd = endDate.getTime();
           
        // Compute min/max values.
        if (points.size() > 0)
        {
            // Starting from the first point means that, if no point is at or before rangeStart,
            // the range starts from that first point.
            selectedIndex = 0;
            maxValue = minValue = points.get(0).target;

            for (Iterator i = points.iterator(); i.hasNext();)
            {
                LinePoint point = (LinePoint) i.next();
                
                // A point at or before the start resets the range to its value, because the line
                // enters the plot at that level; in time order, the last such point wins.
                if (point.time <= rangeStart)
                {
                    selectedIndex = points.indexOf(point);
                    maxValue = minValue = point.target;
                    continue;
                }
                    
                // Points at or after rangeEnd are not drawn, so they do not widen the range.
                if (point.time < rangeEnd)
                {
                    if (minValue > point.target)
                        minValue = point.target;
                        
                    if (maxValue < point.target)
                        maxValue = point.target;
                }
            }
        }
        else
        {
            selectedIndex = -1;
            maxValue = 0;
            minValue = 0;
        }
        
        // Keeping zero inside the range gives the fills a baseline that is on screen.
        if (minValue > 0) minValue = 0;
        if (maxValue < 0) maxValue = 0;
        // Only reached when all values are zero or there are no points; widening to -4..6 keeps
        // gridStep from being zero.
        if (minValue == maxValue) { minValue -= 4; maxValue += 6; }
        
        // Round the value range to five whole grid steps.
        gridStep = FloatMath.ceil((maxValue - minValue) / ((minValue == 0 || maxValue == 0) ? 5 : 4));
           
        // Mostly positive ranges round maxValue up to a whole step and put minValue five steps
        // lower; otherwise minValue is rounded down and maxValue set five steps higher. With
        // -950..182 and step 283, floor(-950/283) = -4 gives -1132..283.
        if (maxValue + minValue > 0)
        {
            int v = (int) FloatMath.ceil(maxValue / gridStep);
            minValue = (v - 5) * gridStep;
            maxValue = v * gridStep;
        }
        else
        {
            int v = (int) FloatMath.floor(minValue / gridStep);
            minValue = v * gridStep;
            maxValue = (v + 5) * gridStep;
        }
           
        pixelsPerMillis = (float) (plotRect.right - plotRect.left) / (rangeEnd - rangeStart);
        pixelsPerUnit = (float) (plotRect.bottom - plotRect.top) / (maxValue - minValue);
        // Today at 12:00:00.000 local time; the marker is set only when that moment lies strictly
        // between the two dates.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (calendar.getTime().after(startDate) && calendar.getTime().before(endDate))
            todayX = plotRect.left + (calendar.getTime().getTime() - rangeStart) * pixelsPerMillis + 0.5f;
        else
            todayX = 0;
           
        // maxValue * pixelsPerUnit is the distance from the top of the plot down to the value
        // zero.
        zeroY = plotRect.top + maxValue * pixelsPerUnit;
           
        if (zeroY < plotRect.top)
            zeroY = plotRect.top;
        else if (zeroY > plotRect.bottom)
            zeroY = plotRect.bottom;
            
        topTick = (int) FloatMath.floor(maxValue / gridStep);
        
        needsLayout = false;
    }
    
    public final void setStartDate(Date value)
    {
        startDate = value;
        needsLayout = true;
    }
    
    public final void setEndDate(Date value)
    {
        endDate = value;
        needsLayout = true;
    }
    
    /**
     * Sets both value and target. A point with the same millisecond time gets the new value
     * instead of a duplicate entry. It marks the list for sorting at the next draw but sets
     * neither needsLayout nor invalidate, so the scale follows new points only after a date
     * setter, clearPoints or onMeasure.
     */
    public final void addPoint(Date time, float value)
    {
        LinePoint point = null;
        long ticks = time.getTime();
        
        for (Iterator i = points.iterator(); i.hasNext();)
        {
           LinePoint current = (LinePoint) i.next();
            
            if (current.time == ticks)
            {
                point = current;
                break;
            }
        }
            
        if (point == null)
        {
            point = new LinePoint(this);
            point.time = ticks;
            points.add(point);
        }
            
        point.value = point.target = value;
        needsSort = true;
    }

    public final void clearPoints()
    {
        points.clear();
        // The start index and the scale belong to the removed points.
        needsLayout = true;
    }
    
    public final void playEntryAnimation()
    {
        // Runs LinePointsAnimation for 1.5 s with an overshoot tension of 0.8 through
        // ChartBaseView.addAnimation.
        Animation animation = new LinePointsAnimation(this);
        animation.setDuration(1500);
        animation.setInterpolator(new OvershootInterpolator(0.8f));
        addAnimation(animation);
    }
    
    public final NumberFormat getCurrencyFormat()
    {
        return currencyFormat;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // Sorting comes before updateLayout because the start index and the min/max scan depend on
        // point order.
        if (needsSort)
        {
            Collections.sort(points, new LinePointComparator(this));
            needsSort = false;
        }
        
        updateLayout();
        
        Path gridPath = new Path();
            
        // Five horizontal lines at levels topTick down to topTick-4; the sixth level, minValue, is
        // the bottom axis drawn next.
        for (int i = 0; i < 5; i++)
        {
            float y = zeroY - gridStep * (topTick - i) * pixelsPerUnit;
                
            gridPath.moveTo(plotRect.left, y);
            gridPath.lineTo(plotRect.right, y);
        }
            
        // Bottom axis, with short ticks hanging padding pixels below each end.
        gridPath.moveTo(plotRect.left, plotRect.bottom + padding);
        gridPath.lineTo(plotRect.left, plotRect.bottom);
        gridPath.lineTo(plotRect.right, plotRect.bottom);
        gridPath.lineTo(plotRect.right, plotRect.bottom + padding);
           
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x80000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density * 1.25f);
        canvas.drawPath(gridPath, paint);

        paint.setAntiAlias(false);
        paint.setColor(0xFF000080);
        paint.setStrokeWidth(1);
           
        if (todayX > 0)
            canvas.drawLine(todayX, plotRect.top - padding / 2, todayX, plotRect.bottom + padding / 2, paint);
        
        float alpha = getHighlightAlpha();
        
        if (alpha > 0)
        {
            // The highlight alpha fades a green line; an alpha of 0.5 gives (127 << 24) | 0x8000,
            // a half-transparent mid green.
            int color = (int) (alpha * 0xFF);
            paint.setColor((color << 24) | 0x8000);
            canvas.drawLine(touchX, plotRect.top - padding / 2, touchX, plotRect.bottom + padding / 2, paint);
        }

        // Both fill outlines start and end on the zero line. Each follows the value line while the
        // value is on its side of zero and runs along zero otherwise, so green covers positive
        // stretches and red covers negative ones.
        Path gradientPathPositive = new Path();
        Path gradientPathNegative = new Path();
            
        gradientPathPositive.moveTo(plotRect.left, zeroY);
        gradientPathNegative.moveTo(plotRect.left, zeroY);
            
        // The line starts at the value in force at rangeStart.
        float currentValue = (selectedIndex < 0 ? 0 : points.get(selectedIndex).value);
        float lineY = zeroY - pixelsPerUnit * currentValue;
            
        // gridPath is reused for the value line, since the grid has already been drawn.
        gridPath.reset();
        gridPath.moveTo(plotRect.left, lineY);
        
        if (currentValue >= 0)
            gradientPathPositive.lineTo(plotRect.left, lineY);
         
        if (currentValue <= 0)
            gradientPathNegative.lineTo(plotRect.left, lineY);
           
        for (Iterator i = points.iterator(); i.hasNext();)
        {
            LinePoint point = (LinePoint) i.next();

            // Only points strictly inside the range add steps; earlier points have already set the
            // start value.
            if (point.time > rangeStart && point.time < rangeEnd)
            {
                float x = 0.5f + (plotRect.left + (point.time - rangeStart) * pixelsPerMillis);
                   
                gradientPathPositive.lineTo(x, currentValue >= 0 ? lineY : zeroY);
                gradientPathNegative.lineTo(x, currentValue <= 0 ? lineY : zeroY);
                
                // Each point adds a horizontal run at the old level and then a vertical jump to
                // the new one, which makes this a step chart rather than a sloped line.
                gridPath.lineTo(x, lineY);
                currentValue = point.value;
                lineY = zeroY - pixelsPerUnit * currentValue;
                gridPath.lineTo(x, lineY);
                   
                gradientPathPositive.lineTo(x, (currentValue >= 0 ? lineY : zeroY));
                gradientPathNegative.lineTo(x, (currentValue <= 0 ? lineY : zeroY));
            }
        }
           
        // Holds the last value flat out to the right edge.
        gridPath.lineTo(plotRect.right, lineY);
        gradientPathPositive.lineTo(plotRect.right, (currentValue >= 0 ? lineY : zeroY));
        gradientPathNegative.lineTo(plotRect.right, (currentValue <= 0 ? lineY : zeroY));
           
        // Closes both fills back down to zero at the right edge.
        gradientPathPositive.lineTo(plotRect.right, zeroY);
        gradientPathNegative.lineTo(plotRect.right, zeroY);
            
        paint.setAntiAlias(true);
        paint.setColor(0x6020A020);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(gradientPathPositive, paint);
           
        paint.setColor(0x80FF0000);
        canvas.drawPath(gradientPathNegative, paint);
           
        paint.setColor(0xFF0000C0);
        paint.setStrokeWidth(density * 1.5f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setShadowLayer(2.0f, 1.0f, 1.0f, 0xc0000000);
        canvas.drawPath(gridPath, paint);
            
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF000000);
        textPaint.setTextSize(smallTextSize);
        textPaint.setShadowLayer(2.0f, 1.0f, 1.0f, 0xc0000000);
        
        // Six labels cover levels topTick to topTick-5, which are the five grid lines plus the
        // bottom axis; each baseline is lifted by the small font's descent so the text sits just
        // above its line.
        for (int i = 0; i < 6; i++)
        {
            float value = gridStep * (topTick - i);
            canvas.drawText(currencyFormat.format(value), plotRect.left + 2 * density, zeroY - value * pixelsPerUnit - smallLabelDescent, textPaint);
        }
        
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF000000);
        textPaint.setTextSize(largeTextSize);
        textPaint.setShadowLayer(3.0f, 2.0f, 2.0f, 0xc0000000);
            
        // Start date is left-aligned at the plot's left edge and end date right-aligned at its
        // right edge, both in the bottom text row.
        canvas.drawText(dateFormat.format(startDate), plotRect.left, chartBounds.bottom - dateLabelOffset, textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(dateFormat.format(endDate), plotRect.right, chartBounds.bottom - dateLabelOffset, textPaint);
        
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
        textPaint.setShadowLayer(0, 0, 0, 0);
        
        Rect axisRect = new Rect(plotRect);
        // Axis labels are laid out 6dp inside the plot.
        axisRect.inset((int) (6 * density), (int) (6 * density));
        drawLeftAxis(canvas, axisRect, density);
        drawRightAxis(canvas, axisRect, density);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A new measure can change the size, so the cached geometry is rebuilt at the next draw.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
       
        needsLayout = true;
        invalidate();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                {
                    lastTouchTime = System.currentTimeMillis();
                    
                    // A touch can arrive before the first draw, so this makes sure plotRect and
                    // the scale exist.
                    updateLayout();
           
                    int x = (int) event.getX(), y = (int) event.getY();
                    
                    if (plotRect.contains(x, y))
                    {
                        touchX = x;
                        // Inverse of the x mapping in onDraw: the pixel offset divided by px per
                        // ms, added to rangeStart.
                        long ticks = (long) (rangeStart + (x - plotRect.left) / pixelsPerMillis);
                        // Starts from the value in force at rangeStart, then takes the target of
                        // the last point not later than the touched time; the readout uses target
                        // while the line is drawn from value.
                        float value = (selectedIndex < 0 ? 0 : points.get(selectedIndex).value);
                        
                        for (Iterator i = points.iterator(); i.hasNext();)
                        {
                            LinePoint point = (LinePoint) i.next();

                            if (point.time > ticks)
                                break;
                            
                            value = point.target;
                        }
                           
                        // The readout goes on the half away from the finger so it is not hidden
                        // under it.
                        if (x < getWidth() / 2)
                        {
                            setRightLabel(1, 0, dateFormat.format(new Date(ticks)), Paint.Align.RIGHT);
                            setRightLabel(1, 1, currencyFormat.format(value), Paint.Align.RIGHT);
                            showRightSelection();
                        }
                        else
                        {
                            setLeftLabel(1, 0, dateFormat.format(new Date(ticks)), Paint.Align.RIGHT);
                            setLeftLabel(1, 1, currencyFormat.format(value), Paint.Align.RIGHT);
                            showLeftSelection();
                        }
                    }
                }
                    
                invalidate();
                break;
                
            case MotionEvent.ACTION_UP:
                // After the finger lifts, IdleCheckRunnable is posted to this thread's looper to
                // run in 3 s.
                new Handler().postDelayed(new IdleCheckRunnable(this), 3000);
                break;
                
            default:
                break;
        }
        
        return super.onTouchEvent(event);
    }
}
