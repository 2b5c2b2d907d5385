package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Clears the selected tables in one database transaction.
 */
final class DataEraseTask extends TransactionAction {

	final EraseConfirmListener parent;
	private final boolean optionB;
	private final boolean optionC;
	private final boolean optionD;
	private final boolean optionE;
	private final boolean optionF;
	private final boolean optionG;
	private final boolean optionH;
	
	DataEraseTask(EraseConfirmListener parent2, boolean optionB2, boolean optionC2,
			boolean optionD2, boolean optionE2, boolean optionF2,
			boolean optionG2, boolean optionH2) {
		parent = parent2;
		optionB = optionB2;
		optionC = optionC2;
		optionD = optionD2;
		optionE = optionE2;
		optionF = optionF2;
		optionG = optionG2;
		optionH = optionH2;
	}

	@Override
	public final void execute() {
		try {
			super.execute();
			ChangeNotifier.notifyTypes(EntityType.ALL_TYPES);
			parent.activity.reloadAccounts();
		}
		catch (SQLiteConstraintException e) {
			Dialogs.showMessage(parent.activity, "R.string.DatabaseErase", "aaa");
		}
	}

	@Override
	public final void runInTransaction(SQLiteDatabase database) {
		// clearTables takes accounts first and transactions fourth, so the received order is remapped.
		DatabaseManager.clearTables(database, optionG, optionC, optionD, optionB, optionE, optionF, optionH);
	}
	
}
