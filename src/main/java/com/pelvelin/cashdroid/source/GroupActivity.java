/*
 * Edits one account group's name and position and saves it to the database. onCreate loads the
 * group named by the "ID" extra, or starts a new one when it is 0, and lists every account as a
 * GroupMemberRow. Save copies the fields into the model, requires a name, writes the group in a
 * transaction and returns the name to the caller. The model is handed across configuration
 * changes, so unsaved edits survive rotation.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class GroupActivity extends CashDroidActivity implements View.OnClickListener {
	private EditText nameField, positionField;
	AccountGroup groupModel;
	
	private void saveFields() {
		groupModel.setName(nameField.getText().toString());
		groupModel.setPosition(readPosition());
	}

	/**
	 * Empty, non-numeric or out-of-int-range text gives 0: "abc" → 0, "12" → 12.
	 */
	private Integer readPosition() {
		Integer result;
		try {
			result = Integer.valueOf(positionField.getText().toString());
		} catch (NumberFormatException e) {
			result = 0;
		}
		return result;
	}

	@Override
	protected final CharSequence getTitleText() {
		return getText(R.string.groupTitle);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.saveButton) {
			try {
				// The fields are copied first so the empty-name check sees the current text.
				saveFields();
				
				if (groupModel.getName().length() == 0) {
					nameField.requestFocus();
					throw new UserInterruptedException(R.string.nameRequired);
				}
				
				// Write the group data to the local database
				SQLiteDatabase db = DatabaseManager.getDatabase();
				db.beginTransaction();
				try {
					try {
						// A constraint failure is reported as a duplicate name. The exception
						// skips setTransactionSuccessful, so endTransaction rolls the write back.
						groupModel.save(db);
					} catch (SQLiteConstraintException e) {
						nameField.requestFocus();
						throw new UserInterruptedException(R.string.nameExists);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				// The saved name goes back to the caller in the starting intent's extras.
				setResult(RESULT_OK,
						getIntent().putExtra("Name", groupModel.getName()));
				this.finish();
				// finish only schedules closing, so this still runs after it and tells listeners
				// that groups changed.
				ChangeNotifier.notifyType(EntityType.GROUP);
			} catch (UserInterruptedException uie) {
				// A UserInterruptedException from either check lands here and the screen stays
				// open.
				Toast.makeText(this, uie.getLocalizedMessage(), Toast.LENGTH_SHORT)
				.show();
			}
		} else if (id == R.id.cancelButton) {
			// Cancel
			this.finish();
		}
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		setClickListener(R.id.saveButton, this);
		setClickListener(R.id.cancelButton, this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.group);

		SQLiteDatabase db = DatabaseManager.getDatabase();

		// A model kept across a configuration change skips the database load and keeps edits typed
		// before it.
		groupModel = (AccountGroup) getLastNonConfigurationInstance();
		if (groupModel == null) {
			groupModel = new AccountGroup();
			long id = getIntent().getLongExtra("ID", 0);
	
			if (id != 0) {
				groupModel.load(db, id);
			}
		}

		nameField = (EditText) findViewById(R.id.nameEdit);
		positionField = (EditText) findViewById(R.id.positionEdit);

		// Instantiate the Group Member Scroller
		Cursor cursor = db.rawQuery("SELECT ID, Name FROM Accounts"
				+ " ORDER BY Position, Name", null);
		try {
			LinearLayout sl = (LinearLayout) this.findViewById(R.id.accountsLayout);
	
			while (cursor.moveToNext()) {
				sl.addView(new GroupMemberRow(this, this, cursor.getLong(0),
						cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}

		nameField.setText(groupModel.getName());
		positionField.setText(String.valueOf(groupModel.getPosition()));
		// An existing group opens with the keyboard hidden and focus on an anchor view; a new one
		// puts focus on the name field.
		if (groupModel.exists()) {
			hideSoftInputOnEntry();
			findViewById(R.id.focusAnchor).requestFocus();
		} else {
			nameField.requestFocus();
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Copies the current text into the model before it is handed to the next instance.
		saveFields();
		return groupModel;
	}
}
