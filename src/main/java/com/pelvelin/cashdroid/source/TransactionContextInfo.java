/*
 * Context menu info that carries the entry screen activity and the transaction entry the menu was
 * opened for; TransactionRowView returns one from getContextMenuInfo.
 */
package com.pelvelin.cashdroid.source;

final class TransactionContextInfo
        implements android.view.ContextMenu.ContextMenuInfo {

    public TransactionContextInfo(TransactionActivity activity2, TransactionEntry transactionEntry) {
        activity = activity2;
        split = transactionEntry;
    }

    final TransactionActivity activity;
    final TransactionEntry split;
}
