/*
 * A GroupItemPicker that differs only in its title resource, R.string.confirm_title; the activity
 * and the click listener go straight to the parent constructor.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * GroupItemPicker with only the title changed, which here is the confirm title.
 */
public final class TransactionAccountPicker extends GroupItemPicker {

	public TransactionAccountPicker(Activity activity, DialogInterface.OnClickListener listener) {
		super(activity, listener);
	}

	@Override
	protected int getTitleResId() {
		return R.string.confirm_title;
	}
}
