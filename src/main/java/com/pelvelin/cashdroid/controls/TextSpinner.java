/*
 * Base spinner that shows one line of text. Its adapter holds a single TextSpinnerItem, which
 * stays selected, and setText changes that item's text and notifies the adapter to redraw.
 * Subclasses override initAdapter, which every constructor calls, to set up their own state.
 */
package com.pelvelin.cashdroid.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

public abstract class TextSpinner extends CustomSpinner {
	private ArrayAdapter adapter;
	private TextSpinnerItem item;

	public TextSpinner(Context context) {
		super(context);
		initAdapter();
	}
	public TextSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdapter();
	}
    public TextSpinner(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	initAdapter();
	}
    
	protected final void setText(String text) {
		item.text = text;
		adapter.notifyDataSetChanged();
	}
	
	protected void initAdapter() {
		adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The item is kept in a field so setText can change its text later without touching the
		// adapter's contents.
		adapter.add(item = new TextSpinnerItem(this));
		setAdapter(adapter);
		setSelection(0);
	}
}
