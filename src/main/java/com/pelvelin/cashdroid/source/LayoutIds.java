/*
 * Supplies three fixed integer identifiers as compile-time constants, which reading classes copy
 * when compiled.
 */
package com.pelvelin.cashdroid.source;

/**
 * Holds resource identifier constants.
 */
public final class LayoutIds
{
	public static final int forwardExit = 2130968577;

	public static final int listLayout = 2130968579;
	
	public static final int backExit = 2130968576;
}
