/*
 * Draws the same layered colour swatch as ColorRectView but as a circle: every layer the base
 * constructor creates is made oval, and the bounds are cut to a square.
 */
package com.pelvelin.cashdroid.controls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

public class ColorOvalView extends ColorRectView
{
    public ColorOvalView(Context context)
    {
        super(context);
    }

    public ColorOvalView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ColorOvalView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected final GradientDrawable createGradient(int[] colors)
    {
        // The base constructor calls this for all three layers, so the black frame and the shade
        // layer are oval as well.
        GradientDrawable gradient = super.createGradient(colors);
        gradient.setShape(GradientDrawable.OVAL);
        
        return gradient;
    }
    
    @Override
    protected final void updateBounds(int width, int height)
    {
        // Uses the shorter side for both dimensions, giving a circle anchored at the top-left
        // corner.
        if (height > width)
            height = width;
        else if (width > height)
            width = height;
        
        super.updateBounds(width, height);
    }
}
