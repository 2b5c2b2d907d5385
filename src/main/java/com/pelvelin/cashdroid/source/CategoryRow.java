/*
 * Plain data for one category list entry: database id, name, color and the nesting level that sets
 * its indentation.
 */
package com.pelvelin.cashdroid.source;

final class CategoryRow {
	final CategoriesActivity activity;
	
	CategoryRow(CategoriesActivity activity) {
		this.activity = activity;
	}

	public long id;
	public String name;
	public int color;
	public int level;
}
