package com.pelvelin.cashdroid.source;

import java.io.Serializable;

/**
 * Text that shows the empty label when it is null or empty.
 */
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
				: CashDroidApplication.getAppContext().getString(StringIds.emptyLabel);
	}
}
