/*
 * Single-method interface; FreeExportDialog implements prepare by reloading its accounts.
 */
package com.pelvelin.cashdroid.source;

/**
 * A dialog that refreshes its content each time it is shown again.
 */
public interface PreparableDialog {
	void prepare();
}
