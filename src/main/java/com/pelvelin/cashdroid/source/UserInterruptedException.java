/*
 * An InterruptedException whose message is either given directly or looked up from a string
 * resource.
 */
package com.pelvelin.cashdroid.source;

public final class UserInterruptedException extends InterruptedException {
	public UserInterruptedException(int resourceId) {
		super(CashDroidApplication.getAppContext().getString(resourceId));
	}

	public UserInterruptedException(String message) {
		super(message);
	}
}
