/*
 * Lists the categories as top-level rows and child rows, and opens CategoryActivity to add or edit
 * one, reloading the list when it comes back with success. onCreate sets the layout, which runs
 * onContentChanged to set up the action bar, list animation and context menu, then attaches the
 * adapter and fills it through loadCategories. Row taps, the add action and the context menu all
 * lead to openCategoryEditor or to a delete confirmation, and request code 1 links the editor's
 * result back to onActivityResult.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Activity that lists the categories of the data file and opens
 * {@link CategoryActivity} to add or edit them.
 */

public class CategoriesActivity extends CashDroidListActivity
{
	private CategoryAdapter adapter;

	/* (non-Javadoc)
	 * @see CashDroidListActivity#handleClick(int)
	 */

	@Override
	protected final boolean handleClick(final int menuItemId)
	{
		// Reached from the title button wired in setupLegacyActionBar through onClick, and from
		// the options menu through the base handleMenuItem; ID 0 opens the editor in insert mode.
		if (menuItemId == R.id.categories_add)
		{
			openCategoryEditor(0);
			return true;
		}

		return super.handleClick(menuItemId);
	}

    @Override
    protected final boolean handleMenuItem(final int menuItemId, final MenuItem item)
    {
		// Edit and delete come from the list's context menu, so getMenuInfo describes the
		// long-pressed row and its id is used as the category ID; other IDs go to super, which
		// calls handleClick.
		if (menuItemId == R.id.categories_edit)
		{
			final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			openCategoryEditor(menuInfo.id);
		}
		else if (menuItemId == R.id.categories_delete)
		{
			final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			Dialogs.showConfirm(
				this,
				getString(R.string.categories_delete),
				getString(R.string.events_message_delete_category),
				new DeleteCategoryTask(this, menuInfo.id));
		}
		else
		{
			return super.handleMenuItem(menuItemId, item);
		}

		return true;
    }

	/**
	 * Loads the categories.
	 */

	final void loadCategories()
	{
		// Each top-level category comes out as level 0 and each child joined to its parent as
		// level 1; only columns 2 to 5 are read. Example: Lunch under Food gives (Food, Food's ID,
		// 1, Lunch, Lunch's ID, Lunch's color).
		final Cursor cursor = DatabaseManager.getDatabase().rawQuery("SELECT CA.Name, CA.ID, 0, CA.Name, CA.ID, CA.Color FROM Categories CA WHERE CA.IDCategory IS NULL " +
			"UNION SELECT CP.Name, CP.ID, 1, CA.Name, CA.ID, CA.Color FROM Categories CP, Categories CA WHERE CP.ID = CA.IDCategory", null);

		try
		{
			// Notification is off while clearing and adding, so the list is not redrawn once per
			// row; the single notifyDataSetChanged after the loop refreshes it.
			adapter.setNotifyOnChange(false);
			adapter.clear();

			while (cursor.moveToNext())
			{
				final CategoryRow category = new CategoryRow(this);

				category.level = cursor.getInt(2);
				category.id = cursor.getLong(4);
				category.name = cursor.getString(3);
				category.color = cursor.getInt(5);

				adapter.add(category);
			}

			adapter.notifyDataSetChanged();
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Opens {@link CategoryActivity} for editing/adding.
	 *
	 * @param categoryId 0 will open the activity in insert mode.
	 */

	private void openCategoryEditor(final long categoryId)
	{
		// Request code 1 is what onActivityResult checks before reloading.
		startActivityForResult(new Intent(this, CategoryActivity.class).putExtra("ID", categoryId), 1);
	}

	/* (non-Javadoc)
	 * @see CashDroidListActivity#getActionTitle()
	 */

	@Override
	protected final CharSequence getActionTitle()
	{
		return getText(R.string.categories_hint);
	}

	/* (non-Javadoc)
	 * @see CashDroidListActivity#getActionSubtitle()
	 */

	@Override
	protected final CharSequence getActionSubtitle()
	{
		return getText(R.string.categories_title);
	}

	/* (non-Javadoc)
	 * @see CashDroidListActivity#setupLegacyActionBar()
	 */

	@Override
	protected final void setupLegacyActionBar()
	{
		// The super call installs the custom title layout, so the add button can only be found
		// after it.
		super.setupLegacyActionBar();
		setClickListener(R.id.categories_add, this);
	}

	/* (non-Javadoc)
	 * @see CashDroidListActivity#getModernMenuResId()
	 */

	@Override
	protected final int getModernMenuResId()
	{
		// Consulted only on Honeycomb and newer; getLegacyMenuResId stays 0, so older devices get
		// no options menu and use the title button.
		return R.menu.categories;
	}

	/* (non-Javadoc)
	 * @see Activity#onActivityResult(int, int, Intent)
	 */

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode)
		{
			case 1:
				// CategoryActivity sets RESULT_OK only after a successful save, so a cancel leaves
				// the list as it is.
				if (resultCode == RESULT_OK)
					loadCategories();

				break;
		}
	}

	/* (non-Javadoc)
	 * @see CashDroidListActivity#onContentChanged()
	 */

	@Override
	public void onContentChanged()
	{
		// Runs from setContentView in onCreate; ListActivity binds the list view in super, so
		// getListView works only after it.
		super.onContentChanged();
		final ListView listView = getListView();

		listView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, LayoutIds.listLayout));
		listView.setFastScrollEnabled(true);

		registerForContextMenu(listView);
	}

	/**
	 * Activity creation stage of the lifecycle.
	 *
	 * @param savedState saved instance state.
	 */

	@Override
	protected void onCreate(final Bundle savedState)
	{
		super.onCreate(savedState);
		// The layout must be set first, since onContentChanged prepares the list view before the
		// adapter is attached and filled.
		setContentView(R.layout.categories);

		adapter = new CategoryAdapter(this, this);
		setListAdapter(adapter);

		loadCategories();
	}

	/* (non-Javadoc)
	 * @see Activity#onCreateContextMenu(ContextMenu, View, ContextMenuInfo)
	 */

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.categories_context, menu);

		menu.setHeaderTitle(R.string.categories_title);
	}

	/* (non-Javadoc)
	 * @see ListActivity#onListItemClick(ListView, View, int, long)
	 */

	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id)
	{
		super.onListItemClick(listView, view, position, id);
		openCategoryEditor(id);
	}
}
