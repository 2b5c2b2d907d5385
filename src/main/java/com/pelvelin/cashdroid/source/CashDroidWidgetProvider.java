package com.pelvelin.cashdroid.source;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Provider for the home screen widgets.
 */

public class CashDroidWidgetProvider extends AppWidgetProvider
{
	/**
	 * Static and shared by all provider instances in the process. Non-null means the change
	 * listener is registered and the daily update has been scheduled.
	 */
	private static WidgetRefreshListener changeListener;

    /**
     * Registers the change listener and schedules the daily update if
     * widgets exist and this was not done yet.
     */

    public static void startScheduler()
    {
		// Repeated calls register at most one listener.
		if (changeListener != null)
			return;

        final Context context = CashDroidApplication.getAppContext();

		// Without placed widgets, neither the listener nor the alarm is set up.
		if (WidgetScheduler.getWidgetIds(context).length <= 0)
			return;

        ChangeNotifier.addListener(changeListener = new WidgetRefreshListener());
        WidgetScheduler.scheduleDailyUpdate(context);
    }

	@Override
	public void onDeleted(final Context context, final int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);

        final WidgetPrefsEditor widgetData = new WidgetPrefsEditor(context);

        for (final int widgetId : appWidgetIds)
        widgetData.removeElement(widgetId);

		// A single commit after all removals, rather than one per widget.
		widgetData.commit();
	}

	/**
	 * When all instances of the widget has been removed, deactivates the
     * change notifier if it was active and stops the alarm.
	 */

	@Override
	public void onDisabled(final Context context)
	{
		super.onDisabled(context);

		if (changeListener != null)
		{
            ChangeNotifier.removeListener(changeListener);
			changeListener = null;
        }
        WidgetScheduler.cancelDailyUpdate(context);
    }

    /**
     * Called when the first instance of the widget has been created. Schedules
     * a daily widget update.
     *
     * @param context Context of the instance.
     */

    @Override
    public void onEnabled(final Context context)
    {
        super.onEnabled(context);
        WidgetScheduler.scheduleDailyUpdate(context);
    }

    /**
     * Catches the widget update action, {@link Intent#ACTION_TIME_CHANGED}
     * and {@link Intent#ACTION_TIMEZONE_CHANGED}.
     */

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();

        // equalsIgnoreCase with a null action returns false, so intents without an action go to
        // the default handling.
        if (Intent.ACTION_TIMEZONE_CHANGED.equalsIgnoreCase(action) || Intent.ACTION_TIME_CHANGED.equalsIgnoreCase(action))
        {
            final int[] widgetIds = WidgetScheduler.getWidgetIds(context);

            // A clock or time zone change moves the next daily boundary, so the alarm is
            // rescheduled and the widgets are refreshed immediately.
            if (widgetIds.length > 0)
            {
                WidgetScheduler.scheduleDailyUpdate(context);
                WidgetScheduler.startUpdateService(context, widgetIds);
            }
        }
        else
        {
            if ("com.pelvelin.cashdroid.action.widget.update".equalsIgnoreCase(action))
                WidgetScheduler.startUpdateService(context, WidgetScheduler.getWidgetIds(context));
            else
                super.onReceive(context, intent);
        }
	}

	/**
	 * Called when a widget must be updated. Starts the update and registers
	 * the change listener if needed.
	 */

	@Override
	public void onUpdate(final Context context, final AppWidgetManager manager, final int[] appWidgetIds)
	{
		WidgetScheduler.startUpdateService(context, appWidgetIds);

		// The first update in a process also registers the listener and schedules the daily
		// update, using the same rule as startScheduler.
		if (changeListener == null)
		{
            ChangeNotifier.addListener(changeListener = new WidgetRefreshListener());
            WidgetScheduler.scheduleDailyUpdate(context);
        }
	}
}
