/*
 * An EditText that turns a press on its left compound drawable into a click for a separate
 * listener, instead of normal text handling. It learns the left drawable by intercepting
 * setCompoundDrawables. onTouchEvent then checks whether a press lands inside the left compound
 * padding.
 */
package com.pelvelin.cashdroid.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {
	private OnClickListener drawableClickListener;
	private Drawable leftDrawable;

	public CustomEditText(Context context) {
		super(context);
	}
    public CustomEditText(Context context, AttributeSet attrs) {
    	super(context, attrs);
	}
    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
	}

	public final void setDrawableClickListener(OnClickListener listener) {
		drawableClickListener = listener;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;
        // The press counts only if its x lies left of the compound padding and both a listener and
        // a left drawable are set. The event is then consumed, so the text field does not also
        // handle it.
        if ( (event.getAction() == MotionEvent.ACTION_DOWN) && 
        	(drawableClickListener != null) && (leftDrawable != null) &&
        	((int)event.getX() < getCompoundPaddingLeft()) ) {
            requestFocus();
            drawableClickListener.onClick(this);
            handled = true;
        } else {
        	handled = super.onTouchEvent(event);
        }
        return handled;
    }
	
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {
		leftDrawable = left;
		super.setCompoundDrawables(left, top, right, bottom);
	}
}
