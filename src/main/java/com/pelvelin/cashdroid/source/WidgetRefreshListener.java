/*
 * A ChangeListener that starts the widget update service for every widget id when a change names
 * any of seven entity types. A change reported without types does nothing.
 */
package com.pelvelin.cashdroid.source;

import android.content.Context;

import java.util.EnumSet;

/**
 * Refreshes home-screen widgets when any listed entity type changes; other types are ignored.
 */
public final class WidgetRefreshListener implements ChangeListener {
	@Override public final void onTypesChanged(EnumSet types) {
		if (types.contains(EntityType.TRANSATION) ||
				types.contains(EntityType.BUDGET) ||
				types.contains(EntityType.PROJECT) ||
				types.contains(EntityType.CATEGORY) ||
				types.contains(EntityType.EXCHANGE) ||
				types.contains(EntityType.ACCOUNT) ||
				types.contains(EntityType.GROUP)) {
			Context context = CashDroidApplication.getAppContext();
			// All widget ids are passed at once, so one change refreshes every widget, not only
			// those that show the changed data.
			WidgetScheduler.startUpdateService(context, WidgetScheduler.getWidgetIds(context));
		}
	}
	
    /**
     * A change without type information triggers no refresh.
     */
    @Override public final void onChanged() {
	}
}
