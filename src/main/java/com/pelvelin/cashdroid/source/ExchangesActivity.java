/*
 * Lists saved currency exchange rates grouped by currency pair, with a header row before each
 * pair's run of rows. loadExchanges reads every row of the Exchanges table and folds any row whose
 * pair is the reverse of one seen earlier into that earlier direction. It then sorts, reformats
 * dates and inserts the headers. Add, context edit and list clicks open ExchangeActivity with
 * request code 1, and a RESULT_OK from it rebuilds the list through refreshAfterSave. Deletes go
 * through a confirm dialog carrying an ExchangeDeleteTask.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class ExchangesActivity extends CashDroidListActivity {
	ExchangeAdapter exchangeAdapter;

	/**
	 * Package-visible so other classes can call it. It also sets RESULT_OK so the screen that
	 * started this list learns the data changed, then rebuilds the adapter from the database.
	 */
	final void refreshAfterSave() {
		this.setResult(RESULT_OK);
		loadExchanges();
	}

	/**
	 * The add button passes 0 as the id; the result comes back in onActivityResult under request
	 * code 1.
	 */
	private void openExchange(long id) {
		startActivityForResult(new Intent(this, ExchangeActivity.class)
				.putExtra("ID", id), 1);
	}

	private void loadExchanges() {
		String pairFrom;
		DateFormat dateFormat;
		String pair;
		ExchangeRow e;
		ExchangeRow header;
		SQLiteDatabase db = DatabaseManager.getDatabase();
		Cursor cursor = db.rawQuery(
				"SELECT ID, Date, CurrencyFrom, CurrencyTo, Exchange "
						+ "FROM Exchanges ORDER BY Date", null);
		try {
			// Notification is switched off so the clear and each add do not redraw the list; the
			// single notifyDataSetChanged at the end shows the result.
			exchangeAdapter.setNotifyOnChange(false);
			// Remove all objects from the existing adapter
			exchangeAdapter.clear();
			// Holds each pair, as "FROM-TO", in the direction it was first met. Rows arrive
			// ordered by date, so the oldest row of a pair fixes the direction used for all later
			// rows of that pair or its reverse.
			List<String> inverseList = new ArrayList<String>();
			while (cursor.moveToNext()) {
				BigDecimal exchRate;
				e = new ExchangeRow(this);
				e.id = cursor.getLong(0);
				// rate holds the raw date text for now; the second loop replaces it with a long,
				// localised date.
				e.rate = cursor.getString(1);
				// Is This an Inverse Entry?
				if (inverseList.indexOf(cursor.getString(3) + "-" + cursor.getString(2)) >= 0) {
					e.currencyFrom = cursor.getString(3);
					e.currencyTo = cursor.getString(2);
					exchRate = MoneyUtils.fromDouble(1.00 / cursor.getDouble(4));
				} else {
					e.currencyFrom = cursor.getString(2);
					e.currencyTo = cursor.getString(3);
					exchRate = MoneyUtils.fromDouble(cursor.getDouble(4));
					pairFrom = cursor.getString(2) + "-" + cursor.getString(3);
					if (inverseList.indexOf(pairFrom) < 0) {
						inverseList.add(pairFrom);
					}
				}
				e.label = String.format("1 %s = %s %s", e.currencyFrom,
						exchRate.toPlainString(), e.currencyTo);
				exchangeAdapter.add(e);
			}
			// The header loop below adds a header at every change of pair, so a pair gets a single
			// header only where this sort places its rows next to each other.
			exchangeAdapter.sort(new ExchangeComparator(this));

			dateFormat = DateFormat.getDateInstance(DateFormat.LONG);

			// Every pair string contains "-", so it never equals this empty start value and the
			// first row always gets a header.
			pairFrom = "";

			for (int i = 0; i < exchangeAdapter.getCount(); i++) {
				e = (ExchangeRow) exchangeAdapter.getItem(i);

				// Only data rows reach this parse, because the insert below steps i past each new
				// header.
				e.rate = dateFormat.format(MoneyUtils.parseDate(e.rate));

				pair = e.currencyFrom + "-" + e.currencyTo;
				if (!pairFrom.equalsIgnoreCase(pair)) {
					header = new ExchangeRow(this);
					header.currencyFrom = e.currencyFrom;
					header.currencyTo = e.currencyTo;
					// Inserts at i, then advances i past the header. With a header inserted at
					// index 2, the data row moves to 3, i becomes 3 and the loop's own increment
					// goes to 4, so no row is handled twice.
					exchangeAdapter.insert(header, i++);
					pairFrom = pair;
				}
			}

			exchangeAdapter.notifyDataSetChanged();
		} finally {
			// The cursor is closed even if the date parse or the adapter throws.
			cursor.close();
		}
	}

	@Override
	protected final boolean handleClick(int id) {
		boolean handled = true;
		if (id == R.id.addButton) {
			// Add Button
			openExchange(0);
		} else {
			handled = super.handleClick(id);
		}
		return handled;
	}

	@Override
	protected final boolean handleMenuItem(int id, MenuItem menuItem) {
		boolean handled = true;
		if (id == R.id.menuEdit) {
			// Edit
			openExchange(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).id);
		} else if (id == R.id.menuDelete) {
			// Delete
			String title = getString(R.string.deleteExchangeTitle);
			String msg = getString(R.string.deleteExchangeMessage);
			long exchangeId = ((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).id;
			// The delete runs only if the user confirms; the task gets this activity and the row
			// id.
			Dialogs.showConfirm(this, title, msg, new ExchangeDeleteTask(this,
					exchangeId));
		} else {
			handled = super.handleMenuItem(id, menuItem);
		}
		return handled;
	}

	@Override
	protected final CharSequence getActionTitle() {
		return getText(R.string.appName);
	}

	@Override
	protected final CharSequence getActionSubtitle() {
		return getText(R.string.exchanges);
	}
	
	@Override
	protected final void setupLegacyActionBar() {
		super.setupLegacyActionBar();
		setClickListener(R.id.addButton, this);
	}
	
	@Override
	protected final int getModernMenuResId() {
		return R.menu.exchanges_options;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1, from openExchange, is handled here.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				refreshAfterSave();
			}
			break;
		}
	}

	@Override
	public void onContentChanged() {
		// Runs once the layout is set in onCreate, so the list view exists. Registering it makes
		// long presses show the menu built in onCreateContextMenu.
		super.onContentChanged();
		ListView list = this.getListView();
		LayoutAnimationController anim = AnimationUtils.loadLayoutAnimation(this,
				LayoutIds.listLayout);
		list.setLayoutAnimation(anim);
		list.setFastScrollEnabled(true);
		registerForContextMenu(list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.exchanges);

		// The adapter must exist before loadExchanges fills it.
		exchangeAdapter = new ExchangeAdapter(this, this);
		setListAdapter(exchangeAdapter);
		loadExchanges();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.exchange_context, menu);
		menu.setHeaderTitle(R.string.exchanges);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		openExchange(id);
	}
}
