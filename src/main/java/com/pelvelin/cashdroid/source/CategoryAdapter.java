/*
 * Shows CategoryRow items in a list for CategoriesActivity, inflating category_list_item rows,
 * indenting each by its nesting level and filling in its color swatch and name.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvelin.cashdroid.controls.ColorRectView;

final class CategoryAdapter extends ArrayAdapter {
	final CategoriesActivity activity;
	private LayoutInflater inflater;
	
	public CategoryAdapter(CategoriesActivity activity, Context context) {
		super(context, 0);
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Returns the row's database id rather than its position.
	 */
	@Override public final long getItemId(int position) {
		return ((CategoryRow)getItem(position)).id;
	}

	@Override public final View getView(int position, View convertView, ViewGroup parent) {
		CategoryRow item = (CategoryRow)getItem(position);
		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.category_list_item, null);
		// Left padding is rebuilt from the top and right padding, which are never changed here, so
		// a recycled view doesn't pile up indentation; top 4, right 10 and level 2 give a left
		// padding of 24.
		view.setPadding(view.getPaddingTop() + (view.getPaddingRight() * item.level),
			view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		ColorRectView colorView = (ColorRectView)view.findViewById(R.id.colorRect);
		colorView.setColor(item.color);
		TextView textView = (TextView)view.findViewById(R.id.nameText);
		textView.setText(item.name);
		return view;
	}
}
