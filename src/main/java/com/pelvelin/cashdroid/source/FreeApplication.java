/*
 * Overrides only the default activity class that CashDroidApplication uses, returning
 * StartActivity.
 */
package com.pelvelin.cashdroid.source;

/**
 * The application of this free edition. Its activities start behind the PIN lock of StartActivity.
 */
public final class FreeApplication extends CashDroidApplication
{
	@Override
	protected Class getDefaultActivityClass()
	{
		return StartActivity.class;
	}
}
