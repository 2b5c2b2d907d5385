/*
 * Immutable, serializable value: both fields are final and set in the constructor, and toString
 * returns the whole code. For the code "EURX" the prefix is "EUR".
 */
package com.pelvelin.cashdroid.source;

import java.io.Serializable;

/**
 * A currency code with its first three characters kept as a prefix.
 */
public final class CurrencyElement implements Serializable {
	
	public final String code;
	public final String prefix;
	
	public CurrencyElement(String code) {
		this.code = code;
		// A null code, or one shorter than three characters, throws here.
		this.prefix = code.substring(0, 3);
	}
	
	@Override
	public String toString() {
		return code;
	}
}
