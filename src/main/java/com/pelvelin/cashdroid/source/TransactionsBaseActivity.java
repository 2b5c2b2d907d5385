/*
 * Shared behaviour for activities that list transactions: context menus, confirmation dialogs and
 * launching TransactionActivity. Subclasses supply reloadTransactions and getContextItemType;
 * onCreateContextMenu picks its menu from the latter, and handleMenuItem routes the chosen item to
 * the overridable edit, skip and delete hooks or to an editor launch. Every editor launch here
 * uses request code 1, and onActivityResult answers RESULT_OK for that code with
 * refreshAfterChange, which marks this activity's own result OK and reloads the list.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

public abstract class TransactionsBaseActivity extends CashDroidListActivity
{
	protected abstract void reloadTransactions();
    protected abstract ListMode getContextItemType(
    	AdapterView.AdapterContextMenuInfo menuInfo);

    protected final void openTransaction(long id)
    {
    	startActivityForResult(
    		new Intent(this, TransactionActivity.class).putExtra(
    			"ID", id),
    		1);
    }
    /**
     * Opens one occurrence of a scheduled transaction in make-transaction mode with its repetition
     * number.
     */
    protected final void openRepetition(long id, int repetition)
    {
    	Intent i = new Intent(this, TransactionActivity.class);
    	i.putExtra("ID", id);
    	i.putExtra("Repetition", repetition);
    	i.putExtra("MakeTransaction", true);

    	startActivityForResult(i, 1);
    }
	protected final void refreshAfterChange()
	{
		setResult(RESULT_OK);
		reloadTransactions();
	}
    /**
     * scheduled chooses the repetition wording for the dialog and is also passed to the delete
     * task.
     */
    protected final void confirmRemoval(long id, boolean scheduled)
    {
    	Dialogs.showConfirm(this,
    		getString(scheduled ? R.string.deleteRepetitionTitle
    			                : R.string.deleteTransactionTitle),
    		getString(scheduled ? R.string.deleteRepetitionMessage
    			                : R.string.deleteTransactionMessage),
    		new DeleteTransactionTask(this, scheduled, id));
    }
    protected final void confirmSkipRepetition(long id, int repetition)
    {
    	Dialogs.showConfirm(this,
    		getString(R.string.skipRepetitionTitle),
    		getString(R.string.skipRepetitionMessage),
            new UpdateStatusTask(this, id, repetition));
    }
    protected void onDeleteSelected(
    	AdapterView.AdapterContextMenuInfo menuInfo)
	{
		// Default check: menuInfo.id counts as scheduled when any Schedules row points at it.
		SQLiteDatabase db = DatabaseManager.getDatabase();
		Cursor cursor = db.rawQuery(
			"SELECT ID FROM Schedules WHERE IDTransaction = ?",
				new String[] {String.valueOf(menuInfo.id)});

		boolean scheduled;

		try
		{
			scheduled = cursor.moveToFirst();
		}
		finally
		{
			cursor.close();
		}

		confirmRemoval(menuInfo.id, scheduled);
	}
	protected void onEditSelected(AdapterView.AdapterContextMenuInfo menuInfo)
	{
		// The default edit and skip act on repetition 1; TransactionsActivity overrides them with
		// each row's own repetition.
		openRepetition(menuInfo.id, 1);
	}
	protected void onSkipSelected(AdapterView.AdapterContextMenuInfo menuInfo)
	{
		confirmSkipRepetition(menuInfo.id, 1);
	}
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, view, menuInfo);

    	// NONE, as returned for a separator row, adds no items, so no menu is offered.
    	switch (getContextItemType((AdapterView.AdapterContextMenuInfo)menuInfo))
    	{
    		case NORMAL:
		        getMenuInflater().inflate(R.menu.transaction_menu, menu);

		        menu.setHeaderTitle(R.string.transactionsTitle);

    			break;

    		case SCHEDULED:
		        getMenuInflater().inflate(R.menu.scheduled_menu, menu);

		        menu.setHeaderTitle(R.string.scheduledTitle);

    			break;

    		case NONE:
			default:
				break;
    	}
    }
    @Override
    protected final boolean handleMenuItem(int id, MenuItem item)
    {
		if (id == R.id.editMenu)
		{
			onEditSelected(
				(AdapterView.AdapterContextMenuInfo)item.getMenuInfo());
		}
		else if (id == R.id.skipMenu)
		{
			onSkipSelected(
				(AdapterView.AdapterContextMenuInfo)item.getMenuInfo());
		}
		else if (id == R.id.deleteMenu)
		{
			openTransaction(((AdapterView.AdapterContextMenuInfo)item.
				getMenuInfo()).id);
		}
		else if (id == R.id.removeMenu)
		{
			onDeleteSelected(
				(AdapterView.AdapterContextMenuInfo)item.getMenuInfo());
		}
		else if (id == R.id.copyMenu)
		{
	        // Same launch as editing, with the MakeCopy flag added; the repeat branch below adds
	        // MakeRepetition instead.
	        long transactionId = ((AdapterView.AdapterContextMenuInfo)
	            item.getMenuInfo()).id;
	        Intent intent = new Intent(this, TransactionActivity.class);

	        intent.putExtra("ID", transactionId);
	        intent.putExtra("MakeCopy", true);

	        startActivityForResult(intent, 1);
		}
		else if (id == R.id.repeatMenu)
		{
	        long transactionId = ((AdapterView.AdapterContextMenuInfo)
	            item.getMenuInfo()).id;
	        Intent intent = new Intent(this, TransactionActivity.class);

	        intent.putExtra("ID", transactionId);
	        intent.putExtra("MakeRepetition", true);

	        startActivityForResult(intent, 1);
		}
		else
		{
			// Unknown items go to the superclass, and its answer is returned; handled items return
			// true.
			return super.handleMenuItem(id, item);
		}

		return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 &&
            resultCode == RESULT_OK)
        {
            refreshAfterChange();
        }
    }
}
