/*
 * On a general change it calls the reset hooks of BudgetDateTables, CategoryTransferTable,
 * ReportTableBuilder and ScheduleDates; type-specific notifications do nothing.
 */
package com.pelvelin.cashdroid.source;

import java.util.EnumSet;

public class DefaultChangeListener implements ChangeListener {
	@Override
	public final void onChanged() {
		BudgetDateTables.reset();
		CategoryTransferTable.invalidate();
		ReportTableBuilder.enableRebuild();
		ScheduleDates.resetLastScheduled();
	}

	@Override
	public final void onTypesChanged(EnumSet types) {
	}
}
