/*
 * Report that also knows its row view on the reports screen and can take that row off the screen.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.widget.LinearLayout;

final class ReportItem extends Report {

	final ReportsActivity activity;

	public final ReportItemView view;

	public ReportItem(ReportsActivity activity, ReportItemView view) {
		this.activity = activity;

		this.view = view;
	}

	public void removeFromList() {
		LinearLayout container = (LinearLayout) view.getParent();
		// A null parent means the row is already detached, so the removal from the layout is
		// skipped.
		if (container != null) container.removeView(view);
		// The row's radio button is dropped from the activity's list of report buttons even when
		// the view had no parent.
		activity.reportButtons.remove(view.findViewById(R.id.report_button));
	}
}
