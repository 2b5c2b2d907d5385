package com.pelvelin.cashdroid.source;

/**
 * Holds resource identifier constants.
 */
public final class LayoutIds
{
	/**
	 * Each value must equal the id assigned in the built resources.
	 */
	public static final int layoutFirst = 2130968577;

	public static final int layoutSecond = 2130968579;
	
	public static final int layoutThird = 2130968576;
}
