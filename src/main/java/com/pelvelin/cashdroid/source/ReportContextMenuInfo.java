/*
 * Context menu info that carries the reports activity and the report item whose row opened the
 * menu, so menu handling can tell which report was chosen.
 */
package com.pelvelin.cashdroid.source;

import android.view.ContextMenu;

final class ReportContextMenuInfo implements ContextMenu.ContextMenuInfo {

	final ReportsActivity activity;

	public final ReportItem item;

	public ReportContextMenuInfo(ReportsActivity activity, ReportItem item) {
		this.activity = activity;
		this.item = item;
	}
}
