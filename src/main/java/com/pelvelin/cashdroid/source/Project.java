/*
 * Maps a Projects row, with an optional parent project, to an object that is loaded by id, bound
 * to stored rows by name, or saved. A "parent:child" path read by parsePath is matched against
 * stored rows by findExisting, and save stores a missing parent first so its id can be written as
 * IDProject. Writes expect an open transaction.
 */
package com.pelvelin.cashdroid.source;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class Project {

	/**
	 * Package-visible; 0 means not stored yet and makes save insert.
	 */
	long id = 0;
	private Project parent = null;
	private String name = "";
	
	public static void deleteById(SQLiteDatabase database, long id) {
		assert database.inTransaction() : "Not in transaction";
		database.delete("Projects", "ID = ?", new String[]{ String.valueOf(id) });
	}
	
	public Project load(SQLiteDatabase database, long id) {
		// A repeat call for the loaded id does no query; parents are loaded recursively up the
		// chain, one query each.
		if (this.id != id) {
			Cursor cursor = database.rawQuery(
					"SELECT ID, IDProject, Name FROM Projects WHERE ID = ?",
					new String[]{ String.valueOf(id) });
			try {
				if (cursor.moveToFirst()) {
					this.id = cursor.getLong(0);
					this.parent = cursor.getLong(1) > 0 ? new Project().load(database, cursor.getLong(1)) : null;
					this.name = cursor.getString(2);
				} else {
					assert false : "Record not found";
				}
			} finally {
				cursor.close();
			}
		}
		return this;
	}
	
	public Project parsePath(String path) {
		// "A:B:C" yields a new unsaved parent named "A" and the name "B, C"; a path without ":"
		// clears the parent.
		String[] items = path.split(":");
		if (items.length > 1) {
			parent = new Project();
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
	
	public void setParent(Project parent) {
		this.parent = parent;
	}

	public boolean exists() {
		return id > 0;
	}
	
	public boolean findExisting(SQLiteDatabase database) {
        if (id != 0) {
            return true;
        } else if (name == null) {
        	return false;
        } else {
        	Cursor cursor;
        	if (parent == null) {
	            cursor = database.rawQuery(
		            "SELECT PR.ID, PR.IDProject FROM Projects PR WHERE PR.Name = ? AND PR.IDProject IS NULL",
		            new String[]{ name });
        	} else if (!parent.findExisting(database)) {
        		return false;
        	} else {
	            // The child is matched by its parent's name, not the parent's id.
	            cursor = database.rawQuery(
		            "SELECT PR.ID, PR.IDProject FROM Projects PR, Projects PA " +
		            "WHERE PR.Name = ? AND PR.IDProject = PA.ID AND PA.Name = ?",
		            new String[]{ name, parent.name });
        	}
            try {
            	if (cursor.moveToFirst()) {
            		id = cursor.getLong(0);
    			    parent = cursor.getLong(1) > 0 ? new Project().load(database, cursor.getLong(1)) : null;
            	} else {
            		return false;
            	}
            } finally {
            	cursor.close();
            }
            return true;
        }
    }

	public long getId() {
		return id;
	}

	public Project save(SQLiteDatabase database) {
		assert database.inTransaction() : "Not in transaction";
		assert name != null && name.length() > 0;
				
		ContentValues values = new ContentValues();
		
		if (parent != null) {
			// The parent must have an id before IDProject can reference it, so a parent not found
			// by name is inserted first in the same transaction.
			if (!parent.findExisting(database)) {
				parent.save(database);
			}
			values.put("IDProject", parent.id);
		} else {
			values.putNull("IDProject");
		}
		
		values.put("Name", name);
		
		if (id != 0) {
			database.update("Projects", values, "ID = ?", new String[]{ String.valueOf(id) });
		} else {
			id = database.insertOrThrow("Projects", "", values);
		}
		
		return this;
	}

	public Project getParent() {
		return parent;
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
	
	/**
	 * The ":" form is what parsePath reads back for a two-level name.
	 */
	public String getPathName() {
		return
			parent != null
				? (parent.name + ":" + name)
				: name;
	}
}
