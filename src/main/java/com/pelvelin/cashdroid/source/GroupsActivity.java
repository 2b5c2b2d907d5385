/*
 * Shows every account group ordered by position, then name, and lets the user add, edit or delete
 * groups. Add, context edit and list clicks all open GroupActivity with request code 1, and a
 * RESULT_OK result reloads the list from the Groups table. Delete asks for confirmation and hands
 * the row id to a GroupDeleteTask. The list is built in onCreate and rebuilt only through
 * reloadGroups.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;

public class GroupsActivity extends CashDroidListActivity implements
		View.OnClickListener {
	private GroupsAdapter groupAdapter;

	/**
	 * Package-visible so other classes can ask for a refresh. It clears and refills the whole
	 * adapter from the database each time.
	 */
	final void reloadGroups() {
		final SQLiteDatabase db = DatabaseManager.getDatabase();

		final String sql = "SELECT GR.ID, GR.Name"
				+ " FROM Groups GR ORDER BY GR.Position, GR.Name";
		Cursor cursor = db.rawQuery(sql, null);
		try {
			// Remove all objects from the existing adapter
			groupAdapter.setNotifyOnChange(false);
			groupAdapter.clear();

			while (cursor.moveToNext()) {
				// Add each group entry to the group adapter
				GroupEntry entry = new GroupEntry(this);
				// rowId keeps the database id of the group; label is the text shown.
				entry.rowId = cursor.getLong(0);
				entry.label = cursor.getString(1);
				groupAdapter.add(entry);
			}

			groupAdapter.notifyDataSetChanged();
		} finally {
			// The cursor is closed even if filling the adapter throws.
			cursor.close();
		}
	}

	private void openGroup(long id) {
		// 0 means a new group; GroupActivity loads from the database only for a non-zero id.
		startActivityForResult(new Intent(this, GroupActivity.class).putExtra(
				"ID", id), 1);
	}

	@Override
	protected final boolean handleClick(int id) {
		boolean handled = true;
		if (id == R.id.addButton) {
			// Add Button
			this.openGroup(0);
		} else {
			handled = super.handleClick(id);
		}
		return handled;
	}

	@Override
	protected final boolean handleMenuItem(int id, MenuItem menuItem) {
		boolean handled = true;
		if (id == R.id.menuEdit) {
			// Edit
			openGroup(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).id);
		} else if (id == R.id.menuDelete) {
			// Delete
			String title = getString(R.string.deleteGroupTitle);
			String msg = getString(R.string.deleteGroupMessage);
			long groupId = ((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).id;
			// The delete runs only after the user confirms.
			Dialogs.showConfirm(this, title, msg, new GroupDeleteTask(this,
					groupId));
		} else {
			handled = super.handleMenuItem(id, menuItem);
		}
		return handled;
	}
	
	@Override
	protected final CharSequence getActionTitle() {
		return getText(R.string.appName);
	}

	@Override
	protected final CharSequence getActionSubtitle() {
		return getText(R.string.groups);
	}
	
	@Override
	protected final void setupLegacyActionBar() {
		super.setupLegacyActionBar();
		setClickListener(R.id.addButton, this);
	}

	@Override
	protected final int getModernMenuResId() {
		// Shares the options menu resource with the exchanges screen, so a change to that resource
		// affects both screens.
		return R.menu.exchanges_options;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			// Only RESULT_OK reloads; a cancelled edit leaves the list as it is.
			if (resultCode == RESULT_OK) {
				reloadGroups();
			}
			break;
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		ListView list = this.getListView();
		LayoutAnimationController anim = AnimationUtils.loadLayoutAnimation(this,
				LayoutIds.listLayout);
		list.setLayoutAnimation(anim);
		list.setFastScrollEnabled(true);
		// Registering the list lets a long press show the menu built in onCreateContextMenu.
		registerForContextMenu(list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.groups);

		// The adapter must exist before reloadGroups fills it.
		groupAdapter = new GroupsAdapter(this, this);
		setListAdapter(groupAdapter);
		reloadGroups();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// Shares the exchanges context menu; its menuEdit and menuDelete ids are what
		// handleMenuItem matches.
		inflater.inflate(R.menu.exchange_context, menu);
		menu.setHeaderTitle(R.string.groups);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		openGroup(id);
	}
}
