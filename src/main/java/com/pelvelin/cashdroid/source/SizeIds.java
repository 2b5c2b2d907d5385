/*
 * Supplies four fixed integer identifiers as public compile-time constants, which reading classes
 * copy when compiled.
 */
package com.pelvelin.cashdroid.source;

/**
 * Holds resource identifier constants.
 */
public final class SizeIds
{
	public static final int prefsImportExport = 2131034114;

	public static final int prefsDisplay = 2131034113;
	
	public static final int prefsMain = 2131034115;
	
	public static final int prefsCloud = 2131034112;
}
