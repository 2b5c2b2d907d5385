/*
 * Refreshes home-screen widgets in the background for WidgetUpdateService. It drains the service's
 * shared widgetIds collection one id at a time and builds each widget's text from the accounts
 * listed in its settings. It then wires the tap targets and pushes the result to AppWidgetManager.
 * When it finishes, it starts a fresh task if more ids arrived meanwhile and stops the service
 * otherwise.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.RemoteViews;

import java.util.Date;

final class WidgetUpdateTask extends AsyncTask {

	final WidgetUpdateService service;

	/**
	 * Update widget text
	 */
	private Void updateWidgets() {
		// Registration brackets all database use, and the finally block unregisters even when an
		// update throws.
		DatabaseManager.register(this);
		try {
			final SQLiteDatabase database = DatabaseManager.getDatabase();

			Context appContext = service.getApplicationContext();
			WidgetPrefs prefs = new WidgetPrefs(appContext);

			final Date today = CashUtils.getToday().getTime();

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);

			for (;;) {
				Integer appId;
				// Only taking and removing the id is locked, so the service can queue more ids
				// while an update is being built.
				synchronized (service.widgetIds) {
					if (!service.widgetIds.iterator().hasNext())
						break;
					appId = (Integer) service.widgetIds.iterator().next();
					service.widgetIds.remove(appId);
				}

				// prepare widget text
				String[] accountElement = prefs.getElement(appId).split(",");
				StringBuilder buffer = new StringBuilder();
				// The setting holds comma-separated account ids. Accounts whose text comes back
				// empty are skipped, and <br> separates the rest for Html.fromHtml.
				for (String accountId : accountElement) {
					String accountInfo = service.buildAccountText(database, accountId, today);
					if (accountInfo.length() > 0) {
						if (buffer.length() > 0)
							buffer.append("<br>");
						buffer.append(accountInfo);
					}
				}

				RemoteViews contentViews = new RemoteViews(appContext.getPackageName(), R.layout.widget_configure);
				contentViews.setTextViewText(R.id.ConfigureInfo, Html.fromHtml(buffer.toString()));

				// create intent to run the main activity when clicking today label
				Intent intent = new Intent(appContext, CashDroidApplication.getActivityClass());
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				contentViews.setOnClickPendingIntent(R.id.ItemFlag, pendingIntent);

				// create intent to add a new transaction
				Intent intentAdd = new Intent(appContext, CashDroidApplication.getActivityClass());
				// The distinct action keeps this PendingIntent separate from the launcher one
				// above, even though both use request code 0.
				intentAdd.setAction("action.com.financial.cashdroid.transaction.ADD");
				intentAdd.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PendingIntent pendingIntentAdd = PendingIntent.getActivity(appContext, 0, intentAdd, PendingIntent.FLAG_UPDATE_CURRENT);
				contentViews.setOnClickPendingIntent(R.id.AddTransaction, pendingIntentAdd);

				// push widget update to surface
				RemoteViews widgetViews = new RemoteViews(appContext.getPackageName(), R.layout.widget);
				// Clearing the frame first keeps repeated updates from stacking content views.
				widgetViews.removeAllViews(R.id.FrameLayout1);
				widgetViews.addView(R.id.FrameLayout1, contentViews);

				appWidgetManager.updateAppWidget(appId, widgetViews);
			}
			return null;
		}
		finally {
			DatabaseManager.unregister(this);
		}
	}

	WidgetUpdateTask(WidgetUpdateService parent) {
		service = parent;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return updateWidgets();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);

		// Runs on the UI thread after the background pass.
		if (service.widgetIds.size() > 0)
			new WidgetUpdateTask(service).execute();
		else
			service.stopSelf();
	}
}
