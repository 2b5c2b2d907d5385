/*
 * Callback that receives the edited report when the report settings are confirmed with OK.
 */
package com.pelvelin.cashdroid.source;

public interface ReportCallback {
	void onReportChanged(Report report);
}
