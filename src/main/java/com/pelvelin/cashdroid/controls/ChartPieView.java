/*
 * Draws a pie chart of weighted, coloured slices with a drop shadow, a darkened rim and two
 * translucent highlights. addSlice stores weights and marks the data as changed. onDraw then sorts
 * the slices with PieSliceComparator unless disableSort was called, and turns the weights into
 * fractions of their total. It also rebuilds the circle's size and centre after onMeasure has
 * marked the layout dirty. Slices are drawn clockwise from the 3 o'clock direction, each sweeping
 * fraction * 360 degrees.
 */
package com.pelvelin.cashdroid.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ChartPieView extends View
{
    private RectF pieBounds;
    private PointF center;
    private float radius;
    /**
     * Holds PieSlice objects in a raw list, so each read casts.
     */
    private ArrayList slices;
    /**
     * Set by addSlice so that fractions are recomputed once at the next draw; with no slices,
     * onDraw returns before the fractions are used.
     */
    private boolean dataChanged;
    private boolean sortEnabled = true;
    private final int totalDegrees = 360;
    private float density;
    /**
     * Set by the constructor and onMeasure; while it is set, pieBounds and center are rebuilt from
     * the current size.
     */
    private boolean layoutDirty;
    
    public ChartPieView(Context context)
    {
        this(context, null);
    }

    public ChartPieView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ChartPieView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        slices = new ArrayList();
        layoutDirty = true;
    }
    
    public final void clearSlices()
    {
        slices.clear();
        invalidate();
    }
    
    /**
     * Negative weights count by their magnitude.
     */
    public final void addSlice(float weight, int color)
    {
        PieSlice slice = new PieSlice(this);
        
        slice.weight = (weight > 0 ? weight : -weight);
        slice.color = color;
        slices.add(slice);
        dataChanged = true;
        invalidate();
    }
    
    /**
     * Takes effect at the next recompute; slices that were already sorted keep that order.
     */
    public final void disableSort()
    {
        sortEnabled = false;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        if (dataChanged)
        {
            if (sortEnabled)
                Collections.sort(slices, new PieSliceComparator(this));
            
            // Fractions add up to 1; for example, weights 1 and 3 give 0.25 and 0.75, which are 90
            // and 270 degrees.
            float weightTotal = 0;
           
            for (Iterator i = slices.iterator(); i.hasNext();)
                weightTotal += ((PieSlice) i.next()).weight;
           
            for (Iterator i = slices.iterator(); i.hasNext();)
            {
                PieSlice slice = (PieSlice) i.next();
                slice.fraction = slice.weight / weightTotal;
            }
            
            dataChanged = false;
        }
        
        if (layoutDirty)
        {
            density = getResources().getDisplayMetrics().density;
            
            int width = getWidth();
            int height = getHeight();
            
            // Largest circle that fits the shorter side with 5dp to spare at each end, centred in
            // the view: at density 2 in a 200x300 view the radius is (200-20)/2 = 90 and the
            // bounds are 10..190 by 60..240.
            radius = (((width < height) ? width : height) - 10 * density) / 2;
            pieBounds = new RectF();
            pieBounds.left = width / 2.0f - radius;
            pieBounds.right = pieBounds.left + radius * 2;
            pieBounds.top = height / 2.0f - radius;
            pieBounds.bottom = pieBounds.top + radius * 2;
            
            float centerX = pieBounds.centerX();
            float centerY = pieBounds.centerY();
            
            center = new PointF(centerX, centerY);
            layoutDirty = false;
        }
        
        // An empty chart draws nothing, but the layout above is still kept up to date.
        if (slices.size() == 0)
            return;
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(0x50000000);
        paint.setShadowLayer(4 * density, density, density, 0xFF000000);
        
        // A translucent full disc with a shadow forms the backdrop; the shadow is cleared before
        // the slices are drawn.
        canvas.drawArc(pieBounds, 0, totalDegrees, true, paint);
        paint.setShadowLayer(0, 0, 0, 0);
        paint.setStrokeWidth(density * 0.3f);
        
        float boundedTotal = 0.0f;
        
        for (Iterator i = slices.iterator(); i.hasNext();)
        {
            PieSlice slice = (PieSlice) i.next();

            float angle = slice.fraction * totalDegrees;
           
            paint.setColor(slice.color);
            paint.setStyle(Paint.Style.FILL);
            // Each slice is filled and then outlined in thin black along the same arc, so
            // neighbouring slices are separated by a line.
            canvas.drawArc(pieBounds, boundedTotal, angle, true, paint);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(pieBounds, boundedTotal, angle, true, paint);
           
            boundedTotal += angle;
        }
        
        // Shade the rim of the pie, rotated slightly.
        Matrix pieMatrix = new Matrix();
        
        // The -15 degree rotation and the 15 degree start angle cancel, so the rim's radial edge
        // falls at 0 degrees along the first slice's edge. The concat is never undone, so the
        // highlights below are also drawn tilted by 15 degrees.
        pieMatrix.preRotate(-15, center.x, center.y);
        canvas.concat(pieMatrix);
        paint.setColor(0xFF000000);
        // Transparent out to 90% of the radius, then darkening to 0x60 black at the rim.
        paint.setShader(new RadialGradient(center.x, center.y, radius, new int[]{ Color.TRANSPARENT, Color.TRANSPARENT, 0x60000000 }, new float[] { 0, 0.90f, 1.0f }, Shader.TileMode.REPEAT));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawArc(pieBounds, 15, totalDegrees, true, paint);
        paint.setColor(0xFF000000);
        paint.setShader(null);
        paint.setStrokeWidth(density * 1.25f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(pieBounds, 15, totalDegrees, true, paint);

        RectF invertArcRect = new RectF(pieBounds);
        
        // Inner rectangle, 7% of the radius inside the pie, used for the crescent.
        invertArcRect.inset(radius * 0.07f, radius * 0.07f);
        
        // Glossy highlight over the upper half.
        Path arcPath = new Path();
        arcPath.addArc(pieBounds, 180, 180);
        // Closes the upper half-arc with a curve from the right edge back to the left centre; its
        // control points sit 0.4 radius below the centre, so the highlight bulges past the
        // midline.
        arcPath.cubicTo(pieBounds.right, pieBounds.bottom - radius * 0.60f, pieBounds.left, pieBounds.bottom - radius * 0.60f, pieBounds.left, center.y);
        paint.setColor(Color.WHITE);
        // Faint white out to 90% of the radius, fading to nothing by 94%, so the highlight stops
        // short of the rim.
        paint.setShader(new RadialGradient(center.x, center.y, radius, new int[]{ 0x20FFFFFF, 0x20FFFFFF, 0x00FFFFFF, 0x00FFFFFF }, new float[]{ 0, 0.90f, 0.94f, 1.00f }, Shader.TileMode.REPEAT));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(arcPath, paint);

        arcPath.reset();
        
        // Thin crescent reflection inside the rim.
        arcPath.addArc(invertArcRect, 180, 180);
        // Flattens the rectangle vertically by 4% of the radius, so the second arc, swept back
        // from right to left, lies just inside the first and the pair encloses a thin upper
        // crescent.
        invertArcRect.inset(0, radius * 0.04f);
        arcPath.addArc(invertArcRect, 0, -180);
           
        paint.setColor(0x20FFFFFF);
        paint.setShadowLayer(2 * density, 0, 0, 0x80FFFFFF);
        paint.setShader(null);
           
        canvas.drawPath(arcPath, paint);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutDirty = true;
        invalidate();
    }
}
