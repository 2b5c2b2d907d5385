/*
 * A Spinner whose click can be taken over: when an OnClickListener is set, performClick calls it
 * instead of opening the spinner's own drop-down.
 */
package com.pelvelin.cashdroid.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {
	private OnClickListener clickListener;
	
	public CustomSpinner(Context context) {
		super(context);
	}
    public CustomSpinner(Context context, AttributeSet attrs) {
    	super(context, attrs);
	}
    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
	}

	@Override
	public boolean performClick() {
		boolean handled;
		if (clickListener != null) {
			clickListener.onClick(this);
			// Returns false even though the listener ran.
			handled = false;
		} else {
			handled = super.performClick();
		}
		return handled;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The listener is kept here rather than passed to the superclass, so it runs only through
		// performClick.
		clickListener = listener;
	}
}
