/*
 * Checkable category filter. fillGroups reads every category with its parent and builds one group
 * per top-level category, plus two footer entries. refreshGroups checks items to match the stored
 * CategoryList, and saveItems rewrites that list from the checks. refreshGroups relies on the
 * items fillGroups built. saveItems changes the caller's list in place, so the caller sees the new
 * filter through its own reference.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.database.Cursor;
import android.widget.ExpandableListView;

import java.util.List;

public final class CategoryFilterDialog extends CheckGroupDialog {
    private final CategoryList categories;

	public CategoryFilterDialog(Context context, CategoryList filter, ApplyListener listener) {
		super(context, R.string.categoryFilterTitle, R.string.categoryFilterPrompt, listener);
		categories = filter;
	}
	
    /**
     * ORDER BY positions are 1-based, so "ORDER BY 5, 1" sorts by the group id (cursor index 4)
     * and then the parent id (cursor index 0).
     */
    @Override protected final void fillGroups(List groups, List footers) {
		// Column 4 is the group id: the parent's id for a child, its own id for a top-level
		// category. Column 5 is "Parent<sep>Child". Sorting by group then parent id puts the
		// top-level row, whose parent id is NULL and sorts first, before its children.
		Cursor cursor = DatabaseManager.getDatabase().rawQuery(
				"SELECT CP.ID, CA.ID, CP.Name, CA.Name, CASE WHEN CP.ID IS NULL THEN CA.ID ELSE CP.ID END, CASE WHEN CP.ID IS NULL THEN CA.Name ELSE CP.Name || ?1 || CA.Name END FROM Categories CA" +
				" LEFT JOIN Categories CP ON CA.IDCategory = CP.ID" +
				" ORDER BY 5, 1",
				new String[] { FilterSettings.getSubitemsSeparator() });
		// Example: Food (1), Lunch (2, parent 1) and Car (3) give group Food with children Food
		// and Food<sep>Lunch, then group Car with child Car.
		try {
			// Null until the first row, so the first row always opens a group.
			GroupCheckItem group = null;
			while (cursor.moveToNext()) {
				// A new group starts when the group id changes, which relies on the ordering
				// above.
				if ((group == null) || (group.rowId != cursor.getLong(4))) {
					// The group's first row is the top-level category itself, so column 3 is its
					// own name.
					group = new GroupCheckItem(CategoryFilterDialog.this, cursor.getLong(4), cursor.getString(3));
					groups.add(group);
				}
				// The top-level category is also listed as a child of its own group.
				group.children.add(group.addChild(cursor.getLong(1), cursor.getString(5)));
			}
		} finally {
			cursor.close();
		}
		// Pseudo-entries with ids -1 and 0, which never clash with database ids.
		footers.add(new RootCheckItem(CategoryFilterDialog.this, -1, CashDroidApplication.getAppContext().getString(R.string.specialCategoryLabel)));
		footers.add(new RootCheckItem(CategoryFilterDialog.this, 0, CashDroidApplication.getAppContext().getString(R.string.noCategoryLabel)));

	}
    
    @Override protected final void refreshGroups(List groups, List footers, ExpandableListView list) {
	    // Selected items check whole groups. Unselected ids of 0 or below match footers. Others
	    // check a child and expand its group.
	    for (LabeledItem item : (Iterable<LabeledItem>) categories) {
	    	if (item.selected) {
	    		for (GroupCheckItem group : (List<GroupCheckItem>)groups) {
	    			if (group.rowId == item.id) {
	    				group.setChecked(true);
	    				break;
	    			}
	    		}
	    	} else {
	    		// Ids 0 and -1 are the footer entries built in fillGroups; an id that matches no
	    		// footer checks nothing.
	    		if (item.id <= 0) {
	    			for (RootCheckItem subItem : (List<RootCheckItem>)footers) {
	    				if (subItem.rowId == item.id) {
	    					subItem.setChecked(true);
	    					break;
	    				}
	    			}
	    		} else {
		    		group_loop:
	    			for (GroupCheckItem group : (List<GroupCheckItem>)groups) {
	    				for (ChildCheckItem subItem : (List<ChildCheckItem>)group.children) {
	    					if (subItem.rowId == item.id) {
	    						subItem.setChecked(true);
	    						// expandGroup takes the group's position in groups, found with
	    						// indexOf.
	    						list.expandGroup(groups.indexOf(group));
	    						break group_loop;
	    					}
	    				}
	    			}
	    		}
	    	}	
	    }
    }
    
    /**
     * A checked group is saved as selected, so reports include its subcategories. Otherwise its
     * checked children are saved singly. Footers are saved unselected.
     */
    @Override protected final void saveItems(List groups, List footers) {
        // The list is rebuilt from scratch, so unchecked items drop out of the filter.
        categories.clear();

        for (GroupCheckItem item : (List<GroupCheckItem>)groups) {
        	// A checked group skips its children, even if some of them are also checked.
        	if (item.isChecked())
        		categories.add(new LabeledItem(item.rowId, item.label, true));
        	else {
            	for (ChildCheckItem subItem : (List<ChildCheckItem>)item.children)
            		if (subItem.isChecked())
            			categories.add(new LabeledItem(subItem.rowId, subItem.label, false));
        	}
        }

	    for (RootCheckItem item : (List<RootCheckItem>)footers) {
	    	if (item.isChecked())
	    		categories.add(new LabeledItem(item.rowId, item.label, false));
	    }
    }
}
