/*
 * Only names FreeAccountsActivity as the screen that LockActivity opens next.
 */
package com.pelvelin.cashdroid.source;

/**
 * The launcher: the PIN lock, which then opens the accounts screen.
 */
public final class StartActivity extends LockActivity {

	@Override
	protected Class getTargetClass() {
		return FreeAccountsActivity.class;
	}
}
