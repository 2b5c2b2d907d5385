/*
 * Maps a Categories row, with an optional parent and a display colour, to an object that is loaded
 * by id, bound to stored rows by name through findExisting, or saved. Paths such as "parent:child"
 * come in through parsePath. save stores a missing parent first so its id can be written as
 * IDCategory, and picks a colour from the row count when the colour is 0. Writes expect an open
 * transaction.
 */
package com.pelvelin.cashdroid.source;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

public final class Category {
	
	/**
	 * Package-visible; 0 means not stored yet, and save chooses insert or update by it.
	 */
	long id = 0;
	private Category parent = null;
	private String name = "";
	private int color = 0;
	
	public static void deleteById(SQLiteDatabase database, long id) {
		assert database.inTransaction() : "Not in transaction";
		database.delete("Categories", "ID = ?", new String[]{ String.valueOf(id) });
	}
	
	public Category load(SQLiteDatabase database, long id) {
		if (this.id != id) {
			Cursor cursor = database.rawQuery(
					"SELECT ID, IDCategory, Name, Color FROM Categories WHERE ID = ?",
					new String[]{ String.valueOf(id) });
			try {
				if (cursor.moveToFirst()) {
					this.id = cursor.getLong(0);
					this.parent = cursor.getLong(1) > 0 ? new Category().load(database, cursor.getLong(1)) : null;
					this.name = cursor.getString(2);
					this.color = cursor.getInt(3);
				} else {
					assert false : "Record not found";
				}
			} finally {
				cursor.close();
			}
		}
		return this;
	}
	
	public Category parsePath(String path) {
		// Only the first segment becomes the parent, a new unsaved Category holding just a name;
		// later segments are joined into the name, so "A:B:C" gives parent "A" and name "B, C".
		String[] items = path.split(":");
		if (items.length > 1) {
			parent = new Category();
			parent.name = items[0];
			name = items[1];
			for (int i = 2; i < items.length; i++) {
				name += ", " + items[i];
			}
		} else {
			parent = null;
			name = items[0];
		}
		return this;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public void assignColor(SQLiteDatabase database) {
		/*
		 * It converges to the farthest point from all others
		 */
		Cursor cursor = database.rawQuery("SELECT Count(ID) FROM Categories", null);
		try {
			float hue = 0;
			long i = 0; 
			if (cursor.moveToFirst()) {
				i = cursor.getLong(0);
			}
			if (i > 0) {
				// count is the largest power of two not above i, so hue steps through odd
				// multiples of 1/(2·count): i=1 gives 0.5 (180°), i=2 gives 0.25 (90°), i=3 gives
				// 0.75 (270°), i=4 gives 0.125 (45°). With no rows hue stays 0.
				int count = (int)Math.floor(Math.pow(2, Math.floor(Math.log(i) / Math.log(2))));
				hue = 1f * (i % count) / count + 1f / (2f * count);
			}
			color = Color.HSVToColor(new float[] { 360f * hue, 0.85f, 1.0f });
		} finally {
			cursor.close();
		}
	}
	
	public void setParent(Category parent) {
		this.parent = parent;
	}

	public boolean exists() {
		return id > 0;
	}
	
	public long getId() {
		return id;
	}

	public boolean findExisting(SQLiteDatabase database) {
        if (id != 0) {
            return true;
        } else if (name == null || name.length() == 0) {
        	return false;
        } else {
        	Cursor cursor;
        	if (parent == null) {
	            cursor = database.rawQuery(
		            "SELECT CA.ID, CA.IDCategory, CA.Color FROM Categories CA WHERE CA.Name = ? AND CA.IDCategory IS NULL",
		            new String[]{ name });
        	} else if (!parent.findExisting(database)) {
        		return false;
        	} else {
	            // The child is matched by its parent's name rather than the parent's id, once the
	            // parent lookup has succeeded.
	            cursor = database.rawQuery(
		            "SELECT CA.ID, CA.IDCategory, CA.Color FROM Categories CA, Categories PA " +
		            "WHERE CA.Name = ? AND CA.IDCategory = PA.ID AND PA.Name = ?",
		            new String[]{ name, parent.name });
        	}
            try {
            	// On a match the object takes the stored id and colour, and its parent is replaced
            	// by one loaded from the row; the parent's own lookup may already have set its id
            	// even when this one fails.
            	if (cursor.moveToFirst()) {
            		id = cursor.getLong(0);
    			    parent = cursor.getLong(1) > 0 ? new Category().load(database, cursor.getLong(1)) : null;
    				color = cursor.getInt(2);
            	} else {
            		return false;
            	}
            } finally {
            	cursor.close();
            }
            return true;
        }
    }
	
	public Category getParent() {
		return parent;
	}

	public Category save(SQLiteDatabase database) {
		assert database.inTransaction() : "Not in transaction";
		assert name != null && name.length() > 0;
		
		ContentValues values = new ContentValues();
		
		// The parent needs an id before this row can reference it, so it is looked up and, if
		// missing, saved first in the same transaction.
		if (parent != null) {
			if (!parent.findExisting(database)) {
				parent.save(database);
			}
			values.put("IDCategory", parent.id);
		} else {
			values.putNull("IDCategory");
		}
		
		// Colour 0 counts as unset, so a category saved without one gets a hue from assignColor.
		if (color == 0) {
			assignColor(database);
		}
		values.put("Name", name);
		values.put("Color", new Integer(color));
		
		if (id != 0) {
			database.update("Categories", values, "ID = ?", new String[]{ String.valueOf(id) });
		} else {
			id = database.insertOrThrow("Categories", "", values);
		}
		
		return this;
	}

	public String getName() {
		return name;
	}
	
	public String getFullName() {
		return
			parent != null
				? (parent.name + FilterSettings.getSubitemsSeparator() + name)
				: name;
	}
	
	public String getPathName() {
		return
			parent != null
				? (parent.name + ":" + name)
				: name;
	}

	public int getColor() {
		return color;
	}
	
}
