/*
 * Deletes one category by id inside a database transaction and then refreshes the categories
 * screen, or shows an error toast when the delete breaks a constraint.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

final class DeleteCategoryTask extends TransactionAction {
	final CategoriesActivity activity;
	private final long categoryId;
	
	DeleteCategoryTask(CategoriesActivity activity, long categoryId) {
		this.activity = activity;
		this.categoryId = categoryId;
	}

	@Override public final void runInTransaction(SQLiteDatabase db) {
        Category.deleteById(db, categoryId);
	}
	
    @Override
    public final void execute() {
        // Notification and reload happen only after a normal return; a SQLiteConstraintException
        // leaves the list as it was.
        try {
            super.execute();
            ChangeNotifier.notifyType(EntityType.CATEGORY);
            activity.loadCategories();
        } catch (SQLiteConstraintException e) {
            Toast.makeText(activity, 
            R.string.categoryDeleteError, 
            Toast.LENGTH_LONG).show();
        }
    }
}
