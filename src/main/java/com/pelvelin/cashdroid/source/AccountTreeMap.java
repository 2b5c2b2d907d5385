package com.pelvelin.cashdroid.source;

import java.util.TreeMap;

/**
 * A sorted map that also keeps its owning reconcile activity.
 */
final class AccountTreeMap extends TreeMap {
	final AccountReconcileActivity activity;

	AccountTreeMap(AccountReconcileActivity owner) {
		this.activity = owner;
	}
}
