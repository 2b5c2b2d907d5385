/*
 * Handles a choice in the view kind dialog. It closes the dialog, saves the chosen kind for the
 * selected account in the settings, then reloads the activity's transactions.
 */
package com.pelvelin.cashdroid.source;

import android.content.DialogInterface;

final class ViewKindListener
  implements android.content.DialogInterface.OnClickListener
{
  ViewKindListener(TransactionsActivity transactionsactivity)
  {
    this.activity = transactionsactivity;
  }

  public final void onClick(DialogInterface dialoginterface, int which)
  {
    // The dialog is dismissed first, so it is gone whatever the reload does.
    dialoginterface.dismiss();
    long accountID = this.activity.selectedAccount.id;
    // The dialog index maps to a view kind, which is saved for this account. It is committed
    // before the reload so the reload sees it.
    ViewKind kind = TransactionsActivity.viewKindAt(which);

    SettingsEditor editor = new SettingsEditor();
    editor.setViewKind(accountID, kind);
    editor.commit();

    this.activity.reloadTransactions();
  }

  final TransactionsActivity activity;
}
