package com.pelvelin.cashdroid.source;

/**
 * Holds resource identifier constants.
 */
public final class ButtonIds
{
	/**
	 * Must equal the id assigned in the built resources.
	 */
	public static final int lockTheme = 2131361792;
}
