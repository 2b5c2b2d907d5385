/*
 * Draws a horizontal bar: a grey track sized from the value, then colored gradient segments for
 * the ratio of target to max, with the target as a currency label over them. Each setter changes
 * value, target or max, updates the label where needed, and requests a redraw only when the number
 * actually changes. onMeasure takes the full width it is given and a height that fits one line of
 * text. It also records the text descent, which onDraw uses to place the label.
 */
package com.pelvelin.cashdroid.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.text.NumberFormat;

public class ProgressView extends View {
	/**
	 * Each gradient has three color stops, matched to the positions 0, 0.4 and 1 used in drawBar.
	 */
	private final static int redGradient[] = new int[] { 0xffa00000, 0xffc00000, 0xffffa0a0 };
	private final static int orangeGradient[] = new int[] { 0xffa0a000, 0xffc0c000, 0xffffffa0 };
	private final static int greenGradient[] = new int[] { 0xff008000, 0xff00a000, 0xffa0ffa0 };
	private String label;
	private NumberFormat currencyFormat;
	private double value;
	private double target;
	private double max;
	private Paint textPaint;
	private float density;
	private int descent;
	
	public ProgressView(Context context) {
		this(context, null);
	}
    public ProgressView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
	}
    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

    	currencyFormat = NumberFormat.getCurrencyInstance();
    	textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	density = metrics.density;
    	// Twelve scaled pixels, so the label follows the user's font size setting.
    	float fontSize = 12 * metrics.scaledDensity;
    	textPaint.setTextSize(fontSize);
    	textPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
    	value = 0;
    	// With these defaults, a fresh view paints a full grey track and a colored segment one
    	// fifth of its width.
    	target = 20;
    	max = 100;
    	updateLabel();
	}
    
    private void drawBar(Canvas canvas, Rect rect, int[] grad, Paint paint, Paint stroke) {
    	// The gradient spans the whole view height rather than just the rect, so every segment
    	// shows the same colors at the same height.
    	Shader shader = new LinearGradient(0, 0, 0, getHeight(), grad, new float[] { 0, 0.4f, 1 }, Shader.TileMode.REPEAT );
		paint.setShader(shader);
		
		canvas.save();
		canvas.drawRect(rect, paint);
		// Clipping to the rect plus one pixel keeps the stroke's edge pixels but cuts off the
		// stroke's shadow outside the bar; restore removes the clip again.
		canvas.clipRect(rect.left, rect.top, rect.right + 1, rect.bottom + 1);
		canvas.drawRect(rect, stroke);
		canvas.restore();
    }
    
	private void updateLabel() {
		// The label shows the target's magnitude, negative only when target and max have opposite
		// signs. Example: target -50 with max 100 shows -50, while target -50 with max -100 shows
		// 50.
		int sign = (target * max < 0) ? -1 : 1;
		label = currencyFormat.format(sign * Math.abs(target));
	}
	
	public final NumberFormat getCurrencyFormat() {
		return currencyFormat;
	}
	public final void setValue(double newValue) {
		if (value != newValue) {
			value = newValue;
			invalidate();
		}
	}
	public final void setTarget(double newTarget) {
		if (target != newTarget) {
			target = newTarget;
			updateLabel();
			invalidate();
		}
	}
	public final void setMax(double newMax) {
		if (max != newMax) {
			max = newMax;
			updateLabel();
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint stroke = new Paint();
        Paint paint = new Paint();
        stroke.setColor(0xffa0a0a0);
        stroke.setStrokeWidth(1);
        stroke.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffd8d8d8);
        paint.setStyle(Paint.Style.FILL);

        double progress;
        // A zero value fills the whole track and avoids dividing by zero.
        if (value == 0) {
        	progress = 1;
        } else {
    		// Uses target when it lies beyond max in the value's direction, otherwise max, then
    		// caps the ratio at 1. Example: value 200, target 20, max 100 gives 100 / 200 = 0.5, a
    		// half-width track.
    		double realTarget = (((value > 0) && (target > max)) ||
    				((value < 0) && (target < max))) ? target : max;
        	progress = realTarget / value;
        }
        if (progress > 1) progress = 1;
		Rect rect = new Rect(0, 0, getWidth() - 1, getHeight() - 1); 
		int[] grad;
		Rect clip = new Rect(rect);
		// Rounds to the nearest pixel; example: right 200 with progress 0.5 gives 100.
		clip.right = (int)(progress * clip.right + 0.5);
		canvas.drawRect(clip, paint);
		canvas.drawRect(clip, stroke);

		stroke.setColor(Color.BLACK);
        stroke.setShadowLayer(density * 1.5f, density * 0.5f, density * 0.5f, Color.BLACK);
        if (max != 0) {
			Rect bar = new Rect(clip);
			// From here progress means target over max; the colored segments are laid out inside
			// the grey track.
			progress = target / max;

			if (progress > 1) {
			    int[] first, second;
	    		// Beyond max, the bar splits at the point where max falls. Example: target 150,
	    		// max 100 and a track width of 200 give progress 1.5, so the first segment ends at
	    		// left + round(200 / 1.5) = 133 and the second runs on to the track end.
	    		if (target < 0) {
	    			first = greenGradient;
	    			second = redGradient;
	    		} else {
	    			first = orangeGradient;
	    			second = greenGradient;
	    		}
				bar.right = bar.left + (int)(bar.width() / progress + 0.5);
				drawBar(canvas, bar, first, paint, stroke);
		    	bar.left = bar.right;
				bar.right = clip.right;
				drawBar(canvas, bar, second, paint, stroke);
	    	} else if (progress > 0) {
	    		// Reached for 0 < progress <= 1: one segment, green for a negative target and
	    		// orange otherwise; progress of zero or less draws no segment, but the label still
	    		// appears.
	    		grad = (target < 0) ? greenGradient : orangeGradient;
				bar.right = bar.left + (int)(progress * bar.width() + 0.5);
				drawBar(canvas, bar, grad, paint, stroke);
			}

			// The label starts 4 dp from the left, with its baseline the text descent plus 2 dp
			// above the bottom.
			int x = (int)(rect.left + 4 * density);
			int y = (int)(rect.bottom - (descent + 2 * density));

			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setColor(Color.BLACK);
			// Four black copies, each shifted one pixel, form an outline behind the white text
			// drawn last.
			canvas.drawText(label, x - 1, y, textPaint);
			canvas.drawText(label, x, y - 1, textPaint);
			canvas.drawText(label, x + 1, y, textPaint);
			canvas.drawText(label, x, y + 1, textPaint);
	        textPaint.setColor(Color.WHITE);
			canvas.drawText(label, x, y, textPaint);
        }
        // A translucent white band over the top two fifths of the track gives a highlight; the
        // shader is cleared so the band is a flat color.
        clip.bottom = clip.bottom * 2 / 5;
        paint.setColor(0x40ffffff);
        paint.setShader(null);
		canvas.drawRect(clip, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
	    // Height is one text line from font top to bottom plus 4 dp, rounded.
	    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
	    		(int)(metrics.bottom - metrics.top + 4 * density + 0.5f));
	    // Stored here because onDraw needs it for the label baseline, so measuring must happen
	    // before drawing.
	    descent = (int)metrics.descent;
	}
}
