/*
 * Form to create or edit one category: its name, an optional top-level parent from a spinner, and
 * a color. onCreate takes the Category from a retained instance, from the ID extra, or builds a
 * new one, then fills the controls; collectFormValues copies them back before a save and before a
 * configuration change. Saving checks the name, writes inside a transaction, returns the full path
 * in the result intent and notifies category listeners through ChangeNotifier.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelvelin.cashdroid.controls.ColorSelectorView;

/**
 * Activity for adding/editing a category.
 */

public class CategoryActivity extends CashDroidActivity implements InputFilter, View.OnClickListener
{
	private ArrayAdapter parentAdapter;
	private ColorSelectorView colorSelector;
	private EditText nameInput;
	private Spinner parentSpinner;

	private Category categoryData;

	/**
	 * Saves the state of the controls in the category data object.
	 */

	private void collectFormValues()
	{
		final String pathName = nameInput.getText().toString();
		// Position 0 is the "any" placeholder, meaning no parent. Otherwise the path is parent and
		// name joined by ':'; for example Food and Lunch give "Food:Lunch". An empty name stays
		// empty, as "Food:" would parse to the parent's name.
		final String fullName = parentSpinner.getSelectedItemPosition() <= 0 || pathName.length() == 0 ? pathName : parentSpinner.getSelectedItem().toString() + ":" + pathName;

		categoryData.parsePath(fullName);
		categoryData.setColor(colorSelector.getColor());
	}

    /* (non-Javadoc)
	 * @see CashDroidActivity#getTitleText()
	 */

	@Override
	protected final CharSequence getTitleText()
	{
		return getText(R.string.category_title);
	}

	/* (non-Javadoc)
	 * @see InputFilter#filter(CharSequence, int, int, Spanned, int, int)
	 */

	@Override
	public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend)
	{
		// Inserted text containing ':' is dropped whole, because ':' joins parent and name in
		// collectFormValues; returning null keeps the input. Example: pasting "a:b" inserts
		// nothing.
		for (int index = start; index < end; index++)
			if (source.charAt(index) == ':')
				return "";

		return null;
	}

    /**
     * Save all data in the model object and DB, or closes on cancel.
     *
     * @see View.OnClickListener#onClick(View)
     */

    @Override
    public void onClick(final View view)
    {
        final int controlId = view.getId();

        if (controlId == R.id.save)
        {
			try
			{
				collectFormValues();

				// An empty name throws before any database work; the outer catch shows the message
				// and the form stays open.
				if (categoryData.getName().length() == 0)
				{
					nameInput.requestFocus();
					throw new UserInterruptedException(R.string.category_invalid);
				}

				final SQLiteDatabase database = DatabaseManager.getDatabase();

				// endTransaction in finally rolls back unless setTransactionSuccessful was
				// reached, so a failed save writes nothing before the exception reaches the outer
				// catch.
				database.beginTransaction();

				try
				{
					try
					{
						categoryData.save(database);
					}
					catch (final SQLiteConstraintException exception)
					{
						nameInput.requestFocus();
						// A constraint violation on save is reported to the user as an already
						// existing category.
						throw new UserInterruptedException(R.string.message_categoryExists);
					}

					database.setTransactionSuccessful();
				}
				finally
				{
					database.endTransaction();
				}

				// The caller receives the saved full path under "Name"; finish only schedules
				// closing, so the notification below still runs.
				setResult(RESULT_OK, getIntent().putExtra("Name", categoryData.getPathName()));
				finish();

				ChangeNotifier.notifyType(EntityType.CATEGORY);
			}
			catch (final UserInterruptedException exception)
			{
				Toast.makeText(this, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
		}
        else if (controlId == R.id.cancel)
        {
            finish();
        }
    }

    /* (non-Javadoc)
     * @see CashDroidActivity#onContentChanged()
     */

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        // Runs when setContentView installs the layout, so the save and cancel buttons can be
        // found; a missing ID is skipped.
        setClickListener(R.id.save, this);
		setClickListener(R.id.cancel, this);
    }

	/* (non-Javadoc)
	 * @see CashDroidActivity#onCreate(Bundle)
	 */

	@Override
	protected void onCreate(final Bundle savedState)
	{
		super.onCreate(savedState);
		setContentView(R.layout.xcategory);

		final SQLiteDatabase database = DatabaseManager.getDatabase();
		long categoryId;

		// An object retained across a configuration change wins over the intent extras, so unsaved
		// edits are kept.
		categoryData = (Category)getLastNonConfigurationInstance();

		if (categoryData != null)
		{
			categoryId = categoryData.getId();
		}
		else
		{
			categoryData = new Category();
			categoryId = getIntent().getLongExtra("ID", 0);

			// ID 0 means a new category; a non-empty "Name" extra is parsed as a path and becomes
			// its parent, and assignColor gives it a starting color.
			if (categoryId != 0)
			{
				categoryData.load(database, categoryId);
			}
			else
			{
				final String categoryName = getIntent().getStringExtra("Name");

				if (categoryName != null && categoryName.length() > 0)
					categoryData.setParent(new Category().parsePath(categoryName));

				categoryData.assignColor(database);
			}
		}

		parentAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
		parentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		parentAdapter.add(getString(R.string.xcategory_any));

		// Only top-level categories are offered as parents, and the edited category itself is
		// excluded; position 0 is the "any" entry meaning no parent.
		final Cursor cursor = database.rawQuery("SELECT Name FROM Categories WHERE IDCategory IS NULL AND ID <> ? ORDER BY Name",
			new String[]{String.valueOf(categoryId)});

		try
		{
			while (cursor.moveToNext())
				parentAdapter.add(cursor.getString(0));
		}
		finally
		{
			cursor.close();
		}

        nameInput = (EditText)findViewById(R.id.name);
        nameInput.setFilters(new InputFilter[]{this});
		parentSpinner = (Spinner)findViewById(R.id.parent);
		parentSpinner.setAdapter(parentAdapter);
		colorSelector = (ColorSelectorView)findViewById(R.id.color_selector);

		nameInput.setText(categoryData.getName());
		// The parent is matched by its name in the adapter; a category without parent selects the
		// "any" entry.
		parentSpinner.setSelection(categoryData.getParent() == null ? 0 : parentAdapter.getPosition(categoryData.getParent().getName()));
		colorSelector.setColor(categoryData.getColor());

		// An existing category hides the soft keyboard and moves focus to the label, so nothing
		// pops up on entry; a new one focuses the name field.
		if (categoryData.exists())
		{
			hideSoftInputOnEntry();
			findViewById(R.id.name_label).requestFocus();
		}
		else
		{
			nameInput.requestFocus();
		}
	}

	/* (non-Javadoc)
	 * @see Activity#onRetainNonConfigurationInstance()
	 */

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Form values go into the model first, so what was typed survives the restart.
		collectFormValues();
		return categoryData;
	}
}
