/*
 * Deletes one account group inside a database transaction, then announces the group change and
 * makes the groups screen reload.
 */
package com.pelvelin.cashdroid.source;

import android.database.sqlite.SQLiteDatabase;

final class GroupDeleteTask extends TransactionAction {
	final GroupsActivity activity;
	private final long groupId;

	GroupDeleteTask(GroupsActivity activity, long groupId) {
		this.activity = activity;
		this.groupId = groupId;
	}

	@Override
	public final void execute() {
		// The notification and reload come only after super.execute() returns, so they follow the
		// transaction step.
		super.execute();
		ChangeNotifier.notifyType(EntityType.GROUP);
		this.activity.reloadGroups();
	}

	@Override
	public final void runInTransaction(SQLiteDatabase db) {
		AccountGroup.deleteById(db, this.groupId);
	}
}
