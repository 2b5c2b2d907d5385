package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.ListActivity;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Spinner;

/**
 * A {@link ListActivity} that provides support for swipe gestures, specific
 * rendering of the ActionBar in the different configurations and a generic
 * HOME/BACK handling.
 */

public abstract class CashDroidListActivity extends ListActivity implements View.OnClickListener, View.OnTouchListener
{
    /**
     * Created in onCreate. onTouch relies on it, so subclasses set their content view only after
     * super.onCreate has returned.
     */
    private GestureDetector gestureDetector;

    /**
     * Recursive function to set the {@link View.OnTouchListener} for the
     * contents of the activity.
     *
     * @param control container {@link View}, can be null.
     */

    private void setTouchListenerRecursively(final View control)
    {
        // A null container is ignored, so a layout without the background view gets no swipe
        // handling and raises no error.
        if (control != null)
        {
            // Containers get the listener as well as their children, so a swipe starting anywhere
            // in the tree reaches the gesture detector.
            control.setOnTouchListener(this);

            if (control instanceof ViewGroup)
            {
                ViewGroup group = (ViewGroup)control;

                for (int i = 0; i < group.getChildCount(); i++)
                    setTouchListenerRecursively(group.getChildAt(i));
            }

        }
    }

    /**
     * Sets the click listener for a {@link View} control, if it exists.
     *
     * @param controlId ID of the {@link View}.
     * @param clickListener OnClickListener for the {@link View}.
     */

    protected final void setClickListener(final int controlId, final View.OnClickListener clickListener)
    {
        final View control = findViewById(controlId);

        if (control != null)
            control.setOnClickListener(clickListener);
    }

    /**
     * Called when a View is clicked. The view ID should be used to determine the
     * function to be performed.
     *
     * @param viewId ID of the clicked view.
     * @return true if the event was handled
     */

    protected boolean handleClick(final int viewId)
    {
        return false;
    }

    @Override
    public void onClick(final View view)
    {
        // The result of handleClick is ignored for plain view clicks; it only matters for menu
        // items.
        handleClick(view.getId());
    }

    /**
     * Called within {@link #setupLegacyActionBar()} to decide whether
     * the spinner is shown in the ActionBar for older Androids.
     *
     * @param spinner {@link Spinner} control inside the ActionBar
     * @return true if necessary to leave the spinner visible.
     */

    protected boolean isSpinnerSelectionEnabled(final Spinner spinner)
    {
        return false;
    }

    /**
     * Retrieves the ActionBar title resource/string.
     *
     * @return String or string resource.
     */

    protected abstract CharSequence getActionTitle();

    /**
     * Retrieves the ActionBar subtitle resource/string. Can be
     * overridden if a subtitle is needed or used in the Spinner area.
     *
     * @return String or string resource. null if no subtitle.
     */

    protected CharSequence getActionSubtitle()
    {
        return null;
    }

    /**
     * Initializes the ActionBar in older Androids.
     */

    protected void setupLegacyActionBar()
    {
        // This needs FEATURE_CUSTOM_TITLE to have been requested in onCreate before any content
        // was set.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xdialog);

        final Spinner spinner = (Spinner)findViewById(R.id.title_spinner);

        // If the spinner stays, the custom title block is hidden. Otherwise the spinner is hidden
        // and the title and subtitle text are shown instead.
        if (isSpinnerSelectionEnabled(spinner))
        {
            findViewById(R.id.title_custom).setVisibility(View.GONE);
        }
        else
        {
            spinner.setVisibility(View.GONE);
            CashDroidActivity.setHeaderText(this, getActionTitle(), getActionSubtitle());
        }

        // Swipes are detected only inside the background view and its descendants.
        setTouchListenerRecursively(findViewById(R.id.background));
    }

    /**
     * Retrieves the resource identifier of the options menu for Honeycomb+.
     * To be overridden by implementing classes.
     *
     * @return Resource identifier of the options menu. 0 if empty.
     */

    protected int getModernMenuResId()
    {
        return 0;
    }

    /**
     * Retrieves the resource identifier of the options menu used when
     * {@link #getModernMenuResId()} gives none. To be overridden by implementing classes.
     *
     * @return Resource identifier of the options menu. 0 if empty.
     */

    protected int getLegacyMenuResId()
    {
        return 0;
    }

    /**
     * Invoked as part of the handling of the UP button click to figure out whether
     * the Activity should be the destination of the home intent.
     *
     * @return true if the Activity is the root screen of the app.
     */

    protected boolean isTaskRootScreen()
    {
        return isTaskRoot();
    }

    /**
     * Initializes the ActionBar in Honeycomb and newer Androids, showing
     * the title and subtitle strings. To be overridden by implementing classes.
     */

    protected void setupModernActionBar()
    {
        // The UP affordance depends on whether this screen is the root of its task.
        CashDroidActivity.setupActionBar(this, isTaskRootScreen());
        CashDroidActivity.setHeaderText(this, getActionTitle(), getActionSubtitle());
    }

    /**
     * Overriding method to initialize the ActionBar, both for Honeycomb
     * (and above) and pre-Honeycomb contexts.
     */

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();

        // onContentChanged runs on every setContentView, so the ActionBar is set up again each
        // time the content is replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setupModernActionBar();
        else
            setupLegacyActionBar();
    }

    /**
     * Called when an item from the Context Menu is touched. Forwards
     * the call to {@link #handleMenuItem(int, MenuItem)}.
     *
     * @param item Menu item that was pressed.
     */

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        // Subclass handling comes first. The framework default runs only when the subclass returns
        // false.
        return handleMenuItem(item.getItemId(), item) || super.onContextItemSelected(item);
    }

    /**
     * Standard method called by Android to start the activity. Performs
     * basic initialization work, such as the database connection, the lock
     * screen, the swipe gestures and the custom title (where it's needed).
     *
     * @param savedState parcelled activity state.
     */

    @Override
    protected void onCreate(final Bundle savedState)
    {
        super.onCreate(savedState);

        // Applied before subclasses inflate their layouts, so the views pick up the locale and
        // font scale.
        CashDroidApplication.applyLocaleAndFontScale();

        // requestWindowFeature must come before any content is added. Subclasses call
        // setContentView only after this method returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        LockActivity.registerActivity(this);
        // Registered here as well as in onStart, so the database is already available to subclass
        // onCreate code that loads data.
        DatabaseManager.register(this);

        gestureDetector = new GestureDetector(this, new SwipeBackListener(this));
    }

    /**
     * Callback to initialize the options menu. Inflates the menu identified
     * with {@link #getModernMenuResId()} on Honeycomb and upper, falling back
     * to {@link #getLegacyMenuResId()}.
     *
     * @param menu inflated menu.
     * @return true if the menu is displayed.
     */

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Pre-Honeycomb skips the modern menu. Either version falls back to the legacy menu when
        // the modern one is 0. If both are 0, the framework default is used.
        int menuId = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            menuId = getModernMenuResId();

        if (menuId == 0)
            menuId = getLegacyMenuResId();

        if (menuId == 0)
            return super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(menuId, menu);
        return true;
    }

    /**
     * Called when an option was selected in the options menu. Also handles
     * the HOME (as an UP) handling.
     *
     * @param item menu item selected.
     * @return true if the item was correctly handled.
     */

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int menuId = item.getItemId();

        // On the task root, HOME is not consumed here and goes on to handleMenuItem. Elsewhere,
        // finishing returns to the previous screen.
        if (menuId == android.R.id.home && !isTaskRootScreen())
        {
            finish();
            return true;
        }

        return handleMenuItem(menuId, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Called when an item was selected in the options or context menu.
     *
     * @param menuItemId ID of the selected item.
     * @param item menu item selected.
     * @return true if the item was correctly handled, false otherwise.
     */

    protected boolean handleMenuItem(final int menuItemId, final MenuItem item)
    {
        return handleClick(menuItemId);
    }

    /**
     * Destructor for the activity, unregisters it from the lock screen.
     */

    @Override
    protected void onDestroy()
    {
        LockActivity.unregisterActivity(this);
        super.onDestroy();
    }

    /**
     * Called when the activity is taken to background. It starts the automatic timer
     * in the lock screen.
     */

    @Override
    protected void onPause()
    {
        // The lock timeout starts when the activity leaves the foreground. checkLock runs on
        // return to decide whether to show the lock screen.
        LockActivity.startLockTimeout();
        super.onPause();
    }

    /**
     * Called when the activity is taken to foreground. It checks for the lock screen.
     */

    @Override
    protected void onResume()
    {
        super.onResume();
        LockActivity.checkLock(this);
    }

    /**
     * Called when the activity is set to be visible in the UI. Registers the database-related
     * activity.
     */

    @Override
    protected void onStart()
    {
        DatabaseManager.register(this);
        super.onStart();
    }

    /**
     * Called when the activity is no longer visible in the UI. Frees the database-related
     * activities.
     */

    @Override
    protected void onStop()
    {
        super.onStop();
        // Paired with the register call in onStart.
        DatabaseManager.unregister(this);
    }

	/*
     * Called when a TouchEvent was received. Forwards it to the gesture detector.
	 *
	 * @see View.OnTouchListener#onTouch(View, MotionEvent)
	 */

    @Override
    public boolean onTouch(final View view, final MotionEvent event)
    {
        // When the detector reports the event as consumed, the view's own touch handling is
        // skipped.
        return gestureDetector.onTouchEvent(event);
    }
}
