/*
 * Service that collects app widget ids to refresh and builds the account text they show. Each
 * start request adds ids to widgetIds and starts a WidgetUpdateTask only if the set was empty. It
 * also clears the text cache so balances are recomputed. buildAccountText serves cached HTML per
 * key; on a miss it queries the account and its balance.
 */
package com.pelvelin.cashdroid.source;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WidgetUpdateService extends Service {
	Set widgetIds;
	private NumberFormat currencyFormat;
	private Map textCache;

	/**
	 * Keys made of A plus an account id yield the name, a colon and the bold coloured amount;
	 * other keys, or an unknown id, cache an empty string. The colour is the sign colour with
	 * alpha masked off, written in decimal, so red 0xFFFF0000 becomes 16711680. The lock is not
	 * held during the query, so two threads can build the same entry and the later put wins.
	 */
	final String buildAccountText(SQLiteDatabase database, String text, Date startDate) {
		String result;
		synchronized (textCache) {
			result = (String) textCache.get(text);
		}
		if (result == null) {
			result = "";
			if (text.startsWith("A")) {
				String accountId = text.substring(1);
				Cursor cursor = database.rawQuery("SELECT Name, Currency FROM Accounts WHERE ID = ?1", new String [] {accountId});
				try {
					if (cursor.moveToFirst()) {
						String currencyCode = cursor.getString(1);
						// The shared format is switched to this account's currency right before it
						// is used.
						CashUtils.applyCurrencyFormat(currencyFormat, Currency.getInstance(currencyCode));
						BigDecimal matchedAmount = MoneyUtils.fromCents(Balances.balanceOnDate(database, accountId, startDate));
						result = cursor.getString(0) + ": <b><font color=" + (MoneyUtils.signColor(matchedAmount) & 0xffffff) + ">" + MoneyUtils.formatAmount(matchedAmount, currencyFormat) + "</font></b>";
					}
				} finally {
					cursor.close();
				}
			}
			synchronized (textCache) {
				textCache.put(text, result);
			}
		}
		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		widgetIds = new HashSet();
        textCache = new HashMap();
        currencyFormat = NumberFormat.getCurrencyInstance();
	}

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service with a null intent, which is skipped
		// here.
		if (intent != null) {
			int [] widgets = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			if (widgets != null) {
				synchronized (widgetIds) {
					WidgetUpdateTask task;
					// Only start a new update task when none is already pending.
					if (widgetIds.size() == 0) {
						task = new WidgetUpdateTask(this);
					} else {
						task = null;
					}
					for (int i : widgets) {
						widgetIds.add(i);
					}
                    if (task != null) {
                    	task.execute();
                    }
                    synchronized (textCache) {
                    	textCache.clear();
                    }
				}
			}
		}
		return START_STICKY;
	}
}
