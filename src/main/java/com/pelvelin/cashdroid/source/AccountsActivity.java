/*
 * Lists the user's accounts with balances converted into the filter currency, grouped under
 * headers that carry per-group totals, and a grand total below the list. reloadAccounts first
 * extends schedule occurrences up to today plus the largest notification lead, then runs one query
 * that returns every account row. A single BackgroundTask field links this screen to backups:
 * onCreate recovers a retained task or takes over the one the auto-backup service is running,
 * onStart reattaches or drops it, and onStop releases it. Request code 1 reloads on RESULT_OK, and
 * reloadPending triggers a reload on the next onStart after screens that return no result.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;

public abstract class AccountsActivity extends CashDroidListActivity
		implements TaskListener {
	
	/**
	 * Holds header and account rows; onTaskStart stores it on the task so a recreated activity can
	 * take it back instead of querying again.
	 */
	private AccountListAdapter adapter;
	/**
	 * Shared by every formatBalance call, which sets the currency each time before formatting.
	 */
	private NumberFormat currencyFormat;
	/**
	 * Returned from onRetainNonConfigurationInstance, so a running backup or import survives
	 * activity recreation.
	 */
	private BackgroundTask backupWorker;
	/**
	 * Consumed and cleared in onStart; set before leaving for screens started without a result
	 * code.
	 */
	private boolean reloadPending;
	
	/**
	 * Mutates the shared currencyFormat, so the currency is reapplied on every call; currencyId
	 * must be a code Currency.getInstance accepts, or it throws IllegalArgumentException.
	 */
	String formatBalance(String currencyId, BigDecimal amount) {
		CashUtils.applyCurrencyFormat(currencyFormat, Currency.getInstance(currencyId));
		return MoneyUtils.formatAmount(amount, currencyFormat);
	}
	
	/**
	 * Request code 1 makes onActivityResult reload on RESULT_OK; the new-account action passes id
	 * 0.
	 */
	private void openAccount(long id) {
		startActivityForResult(new Intent(this, AccountActivity.class)
				.putExtra("ID", id), 1);
	}
	
	private void processIntent(Intent intent) {
		// Posting queues the message on the UI thread, so it runs after the current callback, such
		// as onCreate, has finished.
		getListView().post(new PendingMessageRunnable(this, intent));
	}
	
	private void showTotal(String currency) {
		((TextView) findViewById(R.id.total))
			.setText(formatBalance(currency, adapter.getTotal()));
	}
	
	final void reloadAccounts() {
		SQLiteDatabase db = DatabaseManager.getDatabase();
		
		Cursor cursor = db.rawQuery(
				"SELECT MAX(Notification) FROM Schedules", null);
		try {
			Calendar when = CashUtils.getToday();
			if (cursor.moveToFirst()) {
				when.add(Calendar.DATE, cursor.getInt(0));
			}
			ScheduleDates.generateScheduleDates(db, when.getTime());
		} finally {
			cursor.close();
		}
		
		String currency = FilterSettings.getCurrencyOrDefault();
		cursor = db.rawQuery(
				"SELECT AC.ID, AC.Name, AC.Type, AC.Currency, " +
						"IFNULL((SELECT EX.Exchange " +
						"FROM ExchangesAll EX " +
						"WHERE EX.CurrencyTo = ?1 " +
							"AND EX.CurrencyFrom = AC.Currency " +
						"ORDER BY EX.Date DESC LIMIT 1), 1) AS Exchange, " +
						"IFNULL((SELECT SUM(TS.Amount) " +
						"FROM Transactions TS " +
								"LEFT JOIN Schedules SC " +
								"ON TS.ID = SC.IDTransaction " +
						"WHERE AC.ID = TS.IDAccount " +
							"AND TS.Date <= ?3 " +
							"AND SC.ID IS NULL " +
							"AND IFNULL(TS.Status, '') <> ?2), 0) " +
						"+ IFNULL((SELECT SUM(TR.Amount) " +
						"FROM Transfers TR, Transactions TS " +
								"LEFT JOIN Schedules SC " +
								"ON TS.ID = SC.IDTransaction " +
						"WHERE AC.ID = TR.IDAccount " +
							"AND TS.Date <= ?3 " +
							"AND TR.IDTransaction = TS.ID " +
							"AND SC.ID IS NULL " +
							"AND IFNULL(TR.Status, '') <> ?2), 0) AS Balance, " +
						"AC.Description, " +
						"IFNULL((SELECT COUNT(TR.ID) " +
						"FROM SchedulesDates SD, Transactions TR, Schedules SC " +
						"WHERE SD.Date <= ?3 and SC.Notification IS NOT NULL " +
							"AND SD.IDTransaction = TR.ID " +
							"AND TR.ID = SC.IDTransaction " +
							"AND TR.IDAccount = AC.ID), 0), " +
						"IFNULL((SELECT COUNT(TR.ID) " +
						"FROM SchedulesDates SD, Transactions TR, Schedules SC " +
						"WHERE SD.Date <= Date(?3, SC.Notification || ' days') " +
							"AND SD.IDTransaction = TR.ID " +
							"AND TR.ID = SC.IDTransaction " +
							"AND TR.IDAccount = AC.ID), 0), " +
						"GR.Name " +
				"FROM Accounts AC " +
						"LEFT JOIN GroupAccounts GA " +
						"ON AC.ID = GA.IDAccount " +
						"LEFT JOIN Groups GR " +
						"ON GA.IDGroup = GR.ID " +
				(FilterSettings.isShowClosed() ? "" : "WHERE AC.Closed = 'N' ") +
						"ORDER BY GR.ID IS NULL, GR.Position, GR.Name, " +
						"AC.Position, AC.Name",
				new String[] {currency, Transaction.statusCode(ReconcileStatus.VOID), 
					MoneyUtils.formatDate(Calendar.getInstance().getTime())});
		try {
			// Stops a list refresh after every clear and add; the single notifyDataSetChanged
			// after the loop refreshes once.
			adapter.setNotifyOnChange(false);
			adapter.clear();
			
			// get accounts
			ArrayList<Long> addedAccounts = new ArrayList<Long>();
			// The header that receives the converted balance of each following row; it stays null
			// while no header has been added.
			HeaderItem lastGroup = null;
			while (cursor.moveToNext()) {
				AccountListItem item = new AccountListItem(this);
				item.accountId = cursor.getLong(0);
				item.name = cursor.getString(1);
				item.type = Account.parseType(cursor.getString(2));
				item.highlighted = (cursor.getLong(7) > 0);
				item.pending = (cursor.getLong(8) > 0);
				item.currencyCode = cursor.getString(3);
				item.exchangeRate = MoneyUtils.fromDouble(cursor.getDouble(4));
				// Column 5 is summed in cents, so 1250 becomes 12.50.
				item.balance = MoneyUtils.fromCents(cursor.getLong(5));
				item.subtitle = cursor.getString(6);
				
				String groupName = cursor.getString(9);
				// A new header is added whenever the group name changes. The first ungrouped row
				// after grouped rows adds a header with a null title. If no account has a group,
				// lastGroup stays null and no header appears.
				if (groupName != null) {
					if (lastGroup == null || lastGroup.title == null
							|| !lastGroup.title.equals(groupName)) {
						lastGroup = new HeaderItem(this, groupName);
						adapter.add(lastGroup);
					}
				} else if (lastGroup != null && lastGroup.title != null) {
					lastGroup = new HeaderItem(this, groupName);
					adapter.add(lastGroup);
				}
				if (lastGroup != null) {
					// The header total adds the balance after applying the exchange rate, so mixed
					// currencies add up in the filter currency.
					lastGroup.total = lastGroup.total.add(MoneyUtils.applyRate(item.balance, item.exchangeRate));
				}
				// An account in two groups is listed under both; the second addItem argument is
				// true only for its first appearance.
				boolean found = addedAccounts.contains(item.accountId);
				if (!found) {
					addedAccounts.add(item.accountId);
				}
				adapter.addItem(item, !found);
			}
			
			adapter.notifyDataSetChanged();
		} finally {
			cursor.close();
		}
		// Uses the same currency the query converted into.
		showTotal(currency);
	}
	
	protected abstract Dialog createExportDialog();
	protected abstract ImportTask createImportTask(String fileName);
	
	@Override
	public final void onTaskStart(BackgroundTask task) {
		// The adapter is stored before start, and attach runs before start so this activity is the
		// listener from the task's first step.
		backupWorker = task;
		backupWorker.putExtra("adapter", adapter);
		backupWorker.attach(this, this);
		
		backupWorker.start();
	}

	@Override
	protected final boolean handleClick(int id) {
		if (id == R.id.info) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("Info");
			b.setMessage(adapter.getSummaryText());
			b.setNeutralButton("Ok", null);
			b.create().show();
			
		} else if (id == R.id.newTransaction) {
			startActivityForResult(new Intent(this, TransactionActivity.class)
					.putExtra("SelectAccount", true), 1);
			
		} else if (id == R.id.newAccount) {
			openAccount(0);
			
		} else if (id == R.id.openNew) {
			startActivityForResult(
					new Intent(this, getSchedulesActivityClass()), 1);
			
		} else if (id == R.id.openAdd) {
			startActivityForResult(
					new Intent(this, getBudgetsActivityClass()), 1);
			
		} else if (id == R.id.search) {
			onSearchRequested();
			
		} else if (id == R.id.reports) {
			// Reports is started without a result, so onStart reloads on return.
			reloadPending = true;
			startActivity(new Intent(this, ReportsActivity.class));
			
		} else {
			super.handleClick(id);
		}
		return true;
	}
	
	@Override
	protected final boolean handleMenuItem(int itemId, MenuItem item) {
		boolean handled = true;
		if (itemId == R.id.editAccount) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
					item.getMenuInfo();
			openAccount(info.id);
			
		} else if (itemId == R.id.deleteAccount) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
					item.getMenuInfo();
			final long id = info.id;
			// Deletion runs only through AccountDeleteTask after the user confirms.
			Dialogs.showConfirm(this, getString(R.string.delete),
					getString(R.string.deleteAccountConfirm),
			    new AccountDeleteTask(this, id));
			
		} else if (itemId == R.id.showClosed) {
			// reloadAccounts reads FilterSettings.isShowClosed(), so the setting is committed first.
			boolean show = !FilterSettings.isShowClosed();
			SettingsEditor pref = new SettingsEditor();
			pref.setShowClosed(show);
			pref.commit();
			
			reloadAccounts();
		} else if (itemId == R.id.picker) {
			ImportTask.chooseAndImport(this, new ImportFileListener(this));
			
		} else if (itemId == R.id.summary) {
			if (CashUtils.isStorageAvailable()) {
				// Dialog 2 is the export dialog from createExportDialog, shown only when storage
				// is available.
				showDialog(2);
			} else {
				Toast.makeText(this, R.string.notAvailable, Toast.LENGTH_LONG).show();
			}
			
		} else if (itemId == R.id.backup) {
			BackupTask.startBackup(this, this);
			
		} else if (itemId == R.id.restore) {
			RestoreTask.chooseBackupFile(this, this);
		} else if (itemId == R.id.options) {
			showDialog(3);
			
		} else if (itemId == R.id.preferences) {
			// The preferences screen returns with request code 6, which restarts this screen on
			// RESULT_OK.
			reloadPending = true;
			startActivityForResult(
					new Intent(this, PreferenceMainActivity.class), 6);
			
		} else {
			handled = super.handleMenuItem(itemId, item);
		}
		return handled;
	}
	
	protected abstract Class getRegisterActivityClass();
	
	@Override
	protected final CharSequence getActionTitle() {
		return getText(R.string.accounts);
	}
	protected abstract Class getSchedulesActivityClass();
	protected abstract Class getBudgetsActivityClass();
	
	@Override
	public final void onTaskDone() {
		// The finished task is released and cleared before reloading, so
		// onRetainNonConfigurationInstance and onStart no longer see it.
		if (backupWorker != null) {
			backupWorker.release();
			backupWorker = null;
		}
		
		reloadAccounts();
	}
	
	@Override
	protected final void setupLegacyActionBar() {
		super.setupLegacyActionBar();
		setClickListener(R.id.info,
				this);
		setClickListener(R.id.newTransaction, 
				this);
		setClickListener(R.id.openNew,
				this);
		setClickListener(R.id.openAdd, 
				this);
		setClickListener(R.id.search, 
				this);
		setClickListener(R.id.reports,
				this);
	}
	
	@Override
	protected final int getModernMenuResId() {
		return R.menu.accounts_actions;
	}
	
	@Override
	protected final int getLegacyMenuResId() {
		return R.menu.accounts_options;
	}
	
	@Override
	protected final boolean isTaskRootScreen() {
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 1 :
			if (resultCode == Activity.RESULT_OK) {
				reloadAccounts();
			}
			break;
			
		case 6 : // preferences
			if (resultCode == Activity.RESULT_OK) {
				// Relaunching with the same intent and finishing builds a fresh instance that
				// picks up the changed preferences.
				startActivity(getIntent());
				finish();
			}
			break;
		}
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// The context menu is registered whenever content is set, so the list view it uses exists.
		registerForContextMenu(getListView());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accounts);
		
		currencyFormat = NumberFormat.getCurrencyInstance();
		
		// A task retained across recreation also brings back the adapter. Otherwise the service's
		// running task is taken over, which stops the service. Accounts are queried only when no
		// adapter was recovered.
		backupWorker = (BackgroundTask) getLastNonConfigurationInstance();
		if (backupWorker != null) {
			adapter = (AccountListAdapter) backupWorker.getExtra("adapter");
		} else {
			backupWorker = AutoBackupService.detachWorker();
		}
		if (adapter == null) {
			adapter = new AccountListAdapter(this, this);
			reloadAccounts();
		} else {
			showTotal(FilterSettings.getCurrencyOrDefault());
		}
		setListAdapter(adapter);
		
		AppSettings version = new AppSettings();
		int savedVersion = version.getProgramVersionCode();
		// The changelog appears only when a stored version exists (above 0) and is older than the
		// running build.
		if (savedVersion > 0 && savedVersion < CashDroidApplication.getVersionCode()) {
			new ChangelogDialog(this, savedVersion).show();
		}
		processIntent(getIntent());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.accounts_context, menu);
		menu.setHeaderTitle(R.string.accounts);
		// The checkbox mirrors the stored setting each time the menu opens.
		menu.findItem(R.id.showClosed).setChecked(FilterSettings.isShowClosed());
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 2 : return createExportDialog();
		case 3 : 
			return new ResetOptionsDialog(this, new EraseConfirmListener(this));
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The row id is sent as the account ID, with request code 1 so edits there trigger a
		// reload.
		startActivityForResult(new Intent(this, getRegisterActivityClass())
				.putExtra("ID", id), 1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processIntent(intent);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2 :
			((PreparableDialog) dialog).prepare();
			break;
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return backupWorker;
	}

	@Override
	public boolean onSearchRequested() {
		reloadPending = true;
		return super.onSearchRequested();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if (backupWorker != null) {
			// A task that ended while the activity was stopped is dropped, and a reload picks up
			// its changes.
			if (backupWorker.isAlive()) {
				backupWorker.attach(this, this);
			} else {
				backupWorker = null;
				reloadPending = true;
			}
		}
		
		if (reloadPending) {
			reloadPending = false;
			reloadAccounts();
		}
	}

	@Override
	protected void onStop() {
		if (backupWorker != null) {
			// The task is released but kept in the field, so onRetainNonConfigurationInstance can
			// return it and onStart can reattach it.
			backupWorker.release();
		}
		
		// Leaving the screen for good while a backup is due hands the backup to AutoBackupService.
		if (isFinishing() && FilterSettings.isAutoBackupDue()) {
			AutoBackupService.startIfNeeded(this);
		}
		super.onStop();
	}
}
