/*
 * Picks a colour from a horizontal hue strip, where a touch sets the base colour. When the view is
 * tall enough, a rounded bar above the strip is shaded from that colour to two darker versions of
 * it. applyBaseColor rebuilds the palette of base and darker shades, and both setColor and touch
 * go through it. updateLayout places the strip and bar and builds the bar's gradient from the
 * palette.
 */
package com.pelvelin.cashdroid.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSelectorView extends View
{
    private Rect pickerRect;
    private RectF barRect;
    private boolean dirty;
    /**
     * Base colour at index 0, then that colour darkened by 32/255 and by 96/255; the bar gradient
     * reads them top to bottom.
     */
    private int[] palette;
    private Shader barShader;
    private Paint paint;
    private float density;
    
    public ColorSelectorView(Context context)
    {
        this(context, null);
    }

    public ColorSelectorView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ColorSelectorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        setClickable(true);
        dirty = true;
        density = getResources().getDisplayMetrics().density;
        palette = new int[3];
        paint = new Paint();
        
        applyBaseColor(Color.RED);
    }
    
    /**
     * Scales each channel by 1 - amount and drops alpha; pure red with an amount of 32/255 becomes
     * rgb(223, 0, 0).
     */
    private static int darken(int baseColor, float amount)
    {
        float value = (1f - amount) * 255f;
        float red = Color.red(baseColor) / 255f;
        float green = Color.green(baseColor) / 255f;
        float blue = Color.blue(baseColor) / 255f;
           
        return Color.rgb(Math.round(red * value), Math.round(green * value), Math.round(value * blue));
    }
    
    private void updateLayout()
    {
        if (!dirty)
            return;
        
        int width = getWidth();
        int height = getHeight();
        // 1dp rounded to whole pixels.
        int padding = (int) (density + 0.5f);
        
        pickerRect = new Rect();
        pickerRect.left = padding;
        pickerRect.right = width - padding;
        pickerRect.bottom = height - padding;

        // Below 29dp there is room only for the strip, which then fills the view, and the bar is
        // dropped.
        if (height < 29 * density)
        {
            pickerRect.top = padding;
            barRect = null;
            barShader = null;
        }
        else
        {
            // The strip is 25dp high at the bottom; the bar fills the space above it and ends 6dp
            // above the strip.
            pickerRect.top = height - padding - (int) (25 * density + 0.5f);
            barRect = new RectF(padding, padding, width - padding, pickerRect.top - 6 * density);
            // Both end points share one x, so the three palette colours, spread evenly, change
            // only with y.
            barShader = new LinearGradient(barRect.left + 10, barRect.top, barRect.left + 10, barRect.bottom, palette, null, Shader.TileMode.REPEAT);
        }
    }
    
    private void applyBaseColor(int color)
    {
        palette[0] = color;
        palette[1] = darken(color, 32f / 255);
        palette[2] = darken(color, 96f / 255);
    }
    
    public final int getColor()
    {
        return palette[0];
    }
    
    public final void setColor(int value)
    {
        applyBaseColor(value);
        invalidate();
    }
    
    @Override
    protected int getSuggestedMinimumHeight()
    {
        // Default minimum height of 100dp, enough for both the bar and the strip.
        return (int) (100 * density + 0.5f);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        updateLayout();
        
        if (barRect != null && barShader != null)
        {
            // Draw the shaded preview bar.
            paint.setAntiAlias(true);
            paint.setShader(barShader);
            paint.setStrokeWidth(density * 1.5f);
            canvas.drawRoundRect(barRect, 12 * density, 12 * density, paint);
            paint.setColor(0xFF000000);
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(barRect, 12 * density, 12 * density, paint);
            // The shared paint is set back to a plain fill without antialiasing so the strip's
            // columns below come out as hard-edged lines.
            paint.setAntiAlias(false);
            paint.setStyle(Paint.Style.FILL);
        }
        
        int pixelWidth = pickerRect.width();
        // One hue step per pixel column; a 360px strip gives one degree per column.
        float stepDegrees = 360f / pixelWidth;
        
        for (int i = 0; i < pixelWidth; i++)
        {
            paint.setColor(Color.HSVToColor(new float[] { i * stepDegrees, 0.85f, 1.0f }));
            canvas.drawLine(pickerRect.left + i, pickerRect.top, pickerRect.left + i, pickerRect.bottom, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                updateLayout();
                
                int x = (int) event.getX(), y = (int) event.getY();
                
                // Touches outside the strip are ignored.
                if (pickerRect.contains(x, y))
                {
                    // Uses the same mapping as the strip drawing, so the picked hue matches the
                    // column under the finger, with the same 0.85 saturation and full brightness.
                    applyBaseColor(Color.HSVToColor(new float[] { (x - pickerRect.left) * (360f / pickerRect.width()), 0.85f, 1.0f }));
                    invalidate();
                }
                
                break;
                
            default:
                break;
        }
        
        return super.onTouchEvent(event);
    }
}
