/*
 * Reconcile states of a transaction; reset puts a transaction at UNRECONCILED.
 */
package com.pelvelin.cashdroid.source;

public enum ReconcileStatus {
	UNRECONCILED, CLEARED, RECONCILED, VOID;
}
