/*
 * Gates the app behind a PIN and forwards to the real destination once it is entered. Static state
 * is shared by every activity: a registry of live activities and unlockUntil, the time up to which
 * returning to the app needs no PIN. Activities register in onCreate, call startLockTimeout when
 * paused, checkLock when resumed and unregisterActivity when destroyed. A subclass names the
 * default destination through getTargetClass; widget configuration and two custom intent actions
 * are routed elsewhere.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.animation.AnimationSet;

import java.util.ArrayList;

public abstract class LockActivity extends LockBaseActivity {

	private static ArrayList activeActivities;
	private static long unlockUntil = 0;
	
	private int failedAttempts;
	private String pin;
	
	abstract protected Class getTargetClass();
	
	public static void registerActivity(final Activity activity) {
		if (activeActivities == null) {
			activeActivities = new ArrayList();
		}
		// An activity already in the list is not added again.
		if (activeActivities.indexOf(activity) < 0) {
			activeActivities.add(activity);
		}
	}

	public static void checkLock(final Activity activity) {
		// Zero means no timeout is running, so nothing happens.
		if (unlockUntil > 0) {
			// Example: with a 30000 ms timeout, a pause at 1000 sets unlockUntil to 31000. A
			// resume at 20000 only clears it; a resume at 40000 opens the app's activity class
			// with "ActivityLock" so the PIN is asked over the current screen.
			if (isLocked()) {
				unlockUntil = 0;
			} else {
				Intent intent = new Intent(activity, CashDroidApplication.getActivityClass());
				intent.putExtra("ActivityLock", true);
				activity.startActivity(intent);
			}
		}
	}

	public static void unregisterActivity(final Activity activity)
	{
		if (activeActivities != null) {
			activeActivities.remove(activity);
			// When the last registered activity goes, the timer is cleared as well.
			if (activeActivities.size() == 0) {
				activeActivities = null;
				unlockUntil = 0;
			}
		}
	}

	public static void startLockTimeout() {
		// A running timeout is not pushed back by later pauses. One starts only when a PIN is set
		// and the timeout is positive.
		if (unlockUntil == 0) {
			AppSettings settings = new AppSettings();
			String lockPin = settings.getLockPin();
			if (lockPin != null && lockPin.length() > 0) {
				int timeout = settings.getLockTimeoutMillis();
				if (timeout > 0) {
					unlockUntil = System.currentTimeMillis() + timeout;
				}
			}
		}
	}
	
	private void launchTargetActivity() {
		Intent intent;
		String action = getIntent().getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equalsIgnoreCase(action)) {
			int appWidgetId = getIntent().getExtras().getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

			// If they gave us an intent without the widget id, just bail.
			if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				finish();
				return;
			}
			intent = new Intent(this, WidgetConfigurationActivity.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			
			// FORWARD_RESULT lets WidgetConfigurationActivity's result reach the widget host
			// rather than this lock screen, which finishes below.
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		} else if ("action.com.financial.cashdroid.schedules.SHOW".equalsIgnoreCase(action)) {
			intent = new Intent(this, SchedulesActivity.class);
			// REORDER_TO_FRONT with SINGLE_TOP brings an existing instance forward instead of
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} else if ("action.com.financial.cashdroid.transaction.ADD".equalsIgnoreCase(action)) {
			intent = new Intent(this, TransactionActivity.class);
			intent.putExtra("SelectAccount", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);			
		} else {
			intent = new Intent(this, getTargetClass());
		}
		this.startActivity(intent);
		this.finish();
	}

	@Override
	protected final void onKeyPinEntered(String enteredPin) {
		// The match ignores case. A correct PIN clears the timer; a lock screen opened by
		// checkLock just finishes to show the covered activity, any other launches the
		// destination.
		if (pin.equalsIgnoreCase(enteredPin)) {
			unlockUntil = 0;
			Intent i = getIntent();
			if (i != null && i.getBooleanExtra("ActivityLock", false)) {
				this.finish();
			} else {
				launchTargetActivity();
			}
			return;
		}

		// failedAttempts belongs to this instance, so a new lock screen starts again at zero. On
		// the third miss a widget setup finishes; otherwise the whole task moves to the
		// background.
		if (++failedAttempts >= 3) {
			// Failed 3 times so quit
			final Intent intent = getIntent();
			if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
					.equalsIgnoreCase(intent.getAction())) {
				this.finish();
			} else {
				this.moveTaskToBack(true);
			}
		} else {
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(new ColorFadeAnimation(this, 0xa0ff0000, 0x00ffffff)); // Fade out red
			set.addAnimation(new ColorFadeAnimation(this, 0x00ffffff, 0xa0ff0000)); // Fade in red
			getContentLayout().startAnimation(set);
		}
	}
	
	private static boolean isLocked() {
		// True while the current time is at or before unlockUntil, which is inside the grace
		// period; with unlockUntil at 0 it is false.
		return (unlockUntil >= System.currentTimeMillis());
	}
	
	@Override
	protected final void initLockScreen() {
		pin = new AppSettings().getLockPin();
		// With no PIN set, or still inside the grace period, the lock layout is never built and
		// the destination opens at once.
		if (pin == null || pin.length() == 0 || isLocked()) {
			launchTargetActivity();
		} else {
			super.initLockScreen();
		}
	}
	
	@Override
	protected final int getLayoutResId() {
		return R.layout.lock;
	}

	@Override
	protected final CharSequence getTitleText() {
		return getText(R.string.lockTitle);
	}
	
	@Override
	protected final void applyModernTheme() {
		super.applyModernTheme();
		setTheme(ButtonIds.lockTheme);
	}
}
