/*
 * Manages widget refreshes: it finds this app's widget ids, starts the update service for a set of
 * ids, and keeps a daily repeating alarm that broadcasts the update action to the widget provider.
 */
package com.pelvelin.cashdroid.source;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public final class WidgetScheduler {

	private static PendingIntent createUpdateIntent(Context context, AlarmManager alarmMgr) {
		Intent intentRecurringUpdate = new Intent(context, CashDroidWidgetProvider.class);
		intentRecurringUpdate.setAction("com.pelvelin.cashdroid.action.widget.update");
		// Request code 0 with an equal intent yields a matching PendingIntent on every call, so
		// the cancel below removes any alarm set earlier; cancelDailyUpdate relies on that alone.
		PendingIntent updateIntent = PendingIntent.getBroadcast(context, 0, intentRecurringUpdate, 0);

		// prevent multiple recurring update actions
		alarmMgr.cancel(updateIntent);

		return updateIntent;
	}

	public static void startUpdateService(Context context, int[] widgetIds) {
		// An empty id array starts nothing.
		if (widgetIds.length > 0) {
			Intent intentEditWidget = new Intent(context, WidgetUpdateService.class);
			intentEditWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
			context.startService(intentEditWidget);
		}
	}

	public static int[] getWidgetIds(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, CashDroidWidgetProvider.class);
		return appWidgetManager.getAppWidgetIds(thisWidget);
	}

	public static void scheduleDailyUpdate(Context context) {
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Calendar schedule = CashUtils.getToday();
		schedule.add(Calendar.DATE, 1);
		// The first alarm fires one day after CashUtils.getToday() with seconds set to 5, then
		// repeats daily; RTC_WAKEUP wakes the device for it.
		schedule.set(Calendar.SECOND, 5);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, schedule.getTimeInMillis(), AlarmManager.INTERVAL_DAY, createUpdateIntent(context, alarmMgr));
	}

	public static void cancelDailyUpdate(Context context) {
		createUpdateIntent(context, (AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
	}

}
