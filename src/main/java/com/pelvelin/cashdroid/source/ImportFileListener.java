/*
 * Receives a chosen file name and asks the activity's createImportTask for the task, so subclasses
 * such as FreeAccountsActivity decide the task type.
 */
package com.pelvelin.cashdroid.source;

/**
 * Turns the chosen import file into an import task and passes it to onTaskStart.
 */
final class ImportFileListener
  implements StringCallback
{
  ImportFileListener(AccountsActivity accountsactivity)
  {
    this.activity = accountsactivity;
  }

  public final void onChosen(String fileName)
  {
    this.activity.onTaskStart(this.activity.createImportTask(fileName));
  }

  final AccountsActivity activity;
}
