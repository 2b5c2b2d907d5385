/*
 * Serializable wrapper whose toString shows the text, or the emptyLabel string when the text is
 * null or empty.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import java.io.Serializable;

public final class NullableText implements Serializable {
	
	public final String text;
	
	public NullableText(String text) {
		this.text = text;
	}
	
	@Override
	public String toString() {
		return
			(text != null && text.length() > 0)
				? text
				: CashDroidApplication.getAppContext().getString(R.string.emptyLabel);
	}
}
