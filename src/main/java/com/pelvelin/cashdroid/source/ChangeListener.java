/*
 * Callback pair for a general data change and for changes to specific entity types.
 */
package com.pelvelin.cashdroid.source;

import java.util.EnumSet;

public interface ChangeListener {
	void onChanged();
	void onTypesChanged(EnumSet types);
}
