/*
 * The base class for Robolectric tests that drive the app from its launcher. Its static helpers
 * start StartActivity and follow it to the screen it opens. They also run the main looper's queue,
 * fake context menu items and press dialog buttons. finishTasks waits for BackgroundTask threads
 * and keeps the main queue running while it waits. After each test, clearStatics stops those
 * threads, closes the database if one exists, and sets the non-final statics of a fixed list of
 * classes back to their default values.
 */
package com.pelvelin.cashdroid.source;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the tests: the app starts from its launcher, and the statics it keeps are cleared after
 * each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Starts the launcher with the given intent and follows it to the screen it opens. */
    protected static Activity launch(Intent intent) {
        // setup drives the activity through create, start and resume, so by the next line it has
        // either shown itself or finished.
        Activity lock = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // A lock screen that is finishing has already started its target, which open builds;
        // otherwise the lock itself is returned.
        return lock.isFinishing() ? open(lock) : lock;
    }

    /** The accounts screen, reached through the launcher. */
    protected static FreeAccountsActivity launch() {
        return (FreeAccountsActivity) launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Builds and shows the activity that the given one started last. */
    protected static Activity open(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call follows a different
        // start.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the main thread has queued. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A context menu item as a long press on the list row at the position gives it. */
    protected static MenuItem rowItem(int id, ListView list, int position) {
        // The row view is looked up by child index, which equals the adapter position only while
        // the list shows its first row at the top.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // RoboMenuItem is subclassed because getMenuInfo is the one method that must return the
        // row's info.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    /** The dialog shown last. */
    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses OK on the dialog and runs what that queues. */
    protected static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Presses OK on the dialog shown last. */
    protected static void confirm() {
        confirm(latestDialog());
    }

    /** Lets every running BackgroundTask finish, running the main thread's queue meanwhile. */
    protected static void finishTasks() throws InterruptedException {
        // At most 500 rounds, each joining every live task for up to 20 ms, so a stuck task fails
        // the test instead of hanging it.
        for (int round = 0; round < 500; round++) {
            idle();
            boolean running = false;
            // Tasks are found by type among all live threads, so tasks started from anywhere are
            // included.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof BackgroundTask && thread.isAlive()) {
                    running = true;
                    thread.join(20);
                }
            }
            if (!running) {
                // A last idle runs whatever the finished tasks posted to the main thread.
                idle();
                return;
            }
        }
        throw new AssertionError("A background task did not finish");
    }

    @After
    public void clearStatics() throws Exception {
        // Leftover tasks are interrupted and given a second to stop before the statics they may
        // use are cleared.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof BackgroundTask) {
                thread.interrupt();
                thread.join(1000);
            }
        }
        // The field is read directly, so the database is closed only when an instance exists.
        Field manager = DatabaseManager.class.getDeclaredField("s_instance");
        manager.setAccessible(true);
        if (manager.get(null) != null) {
            DatabaseManager.getDatabase().close();
        }
        for (Class<?> type : new Class<?>[] {ChangeNotifier.class, ReportBaseActivity.class,
                CalculatorDialog.class, ReportTableBuilder.class, CashDroidWidgetProvider.class,
                LockActivity.class, AutoBackupService.class, CashDroidApplication.class,
                DatabaseManager.class, CategoryTransferTable.class, BudgetDateTables.class,
                ScheduleDates.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final statics are skipped, because they cannot be reset this way.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    // The type's default value: null, 0 or false.
                    field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
                }
            }
        }
    }
}
