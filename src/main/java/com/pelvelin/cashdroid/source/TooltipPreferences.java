/*
 * Gives the private shared preferences named Tooltips, where TooltipState stores the count of
 * showings for each tooltip key.
 */
package com.pelvelin.cashdroid.source;

import android.content.Context;
import android.content.SharedPreferences;

public final class TooltipPreferences {

	static SharedPreferences getPreferences() {
		return CashDroidApplication.getAppContext().getSharedPreferences("Tooltips", Context.MODE_PRIVATE);
	}
}
