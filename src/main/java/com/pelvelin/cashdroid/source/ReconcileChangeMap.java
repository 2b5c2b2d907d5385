/*
 * A TreeMap with no added behaviour beyond a reference to the AccountReconcileActivity that
 * created it.
 */
package com.pelvelin.cashdroid.source;

import java.util.TreeMap;

/**
 * A sorted map that also keeps its owning reconcile activity.
 */
final class ReconcileChangeMap extends TreeMap {
	final AccountReconcileActivity activity;

	ReconcileChangeMap(AccountReconcileActivity owner) {
		this.activity = owner;
	}
}
