/*
 * Shows one colour as a swatch built from three stacked gradient layers: a black frame, the colour
 * itself and a darkening shade. setColor changes only the middle layer. Every size change goes
 * through updateBounds, which subclasses override to change the shape.
 */
package com.pelvelin.cashdroid.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

public class ColorRectView extends View
{
    private LayerDrawable layers;
    private GradientDrawable gradient;
    
    public ColorRectView(Context context)
    {
        this(context, null);
    }

    public ColorRectView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ColorRectView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        // Kept in a field so setColor can reach the middle layer; with null colours it stays empty
        // until setColor fills it.
        gradient = createGradient(null);
        
        Drawable[] layerDrawables = new Drawable[3];

        layerDrawables[0] = createGradient(new int[] { Color.BLACK, Color.BLACK });
        layerDrawables[1] = gradient;
        // Shade overlay running top to bottom from clear to 0x60 black.
        layerDrawables[2] = createGradient(new int[] { 0, 0x20000000, 0x60000000 });
        
        layers = new LayerDrawable(layerDrawables);
    }
    
    protected GradientDrawable createGradient(int[] colors)
    {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }
    
    public final void setColor(int color)
    {
        gradient.setColor(color);
        invalidate();
    }
    
    /**
     * Setting the LayerDrawable's bounds resizes every layer, so the colour layer is inset by 1px
     * afterwards, which leaves the black layer showing as a 1px frame.
     */
    protected void updateBounds(int width, int height)
    {
        layers.setBounds(0, 0, width, height);
        gradient.setBounds(1, 1, width - 1, height - 1);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        layers.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateBounds(width, height);
    }
}
