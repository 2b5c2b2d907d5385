/*
 * Base activity that sets up a custom title, with an action bar on HONEYCOMB and later or a custom
 * window title before that, and ties each activity into the lock and database managers across its
 * lifecycle. Its onCreate has to run before the subclass calls setContentView, because
 * requestWindowFeature fails once content is set. Subclasses supply getTitleText and can turn off
 * up navigation through shouldShowHomeUp.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

public abstract class CashDroidActivity extends Activity
{

    /**
     * A null name leaves both views untouched; without a filter the subtitle is hidden, except on
     * HONEYCOMB through HONEYCOMB_MR2, where it keeps a single space.
     */
    public static void setHeaderText(Activity activity, CharSequence name, CharSequence filter)
    {
        TextView textView;

        if (name != null)
        {
            textView = (TextView)activity.findViewById(R.id.title);
            textView.setText(name);

            textView = (TextView)activity.findViewById(R.id.subtitle);
            if (filter != null)
                textView.setText(filter);
            else
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2)
                    textView.setText(" ");
                else
                    textView.setVisibility(View.GONE);
        }
    }

    /**
     * The mask includes DISPLAY_SHOW_TITLE but only DISPLAY_SHOW_CUSTOM is set, so the built-in
     * title is switched off for action_bar_title. A main screen shows no up arrow and, from
     * ICE_CREAM_SANDWICH where setHomeButtonEnabled exists, no clickable home.
     */
    public static void setupActionBar(Activity activity, boolean main)
    {
        ActionBar actionBar;

        actionBar = activity.getActionBar();

        actionBar.setCustomView(R.layout.action_bar_title);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);

        if (main)
        {
            actionBar.setDisplayHomeAsUpEnabled(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                actionBar.setHomeButtonEnabled(false);
        }
        else
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected abstract CharSequence getTitleText();

    public final void setClickListener(int resId, View.OnClickListener l)
    {
        View view;

        view = findViewById(resId);
        if (view != null)
            view.setOnClickListener(l);
    }

    /**
     * Returning false makes a main screen: no up arrow, and home does not finish the activity.
     */
    protected boolean shouldShowHomeUp()
    {
        return true;
    }

    public final void hideSoftInputOnEntry()
    {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setupActionBar(this, !shouldShowHomeUp());

            setHeaderText(this, getTitleText(), null);
        }
        else
        {
            // The feature was requested in onCreate; its layout is set here, once content exists.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xdialog);

            ((Spinner)findViewById(R.id.title_spinner)).setVisibility(View.GONE);
            setHeaderText(this, getTitleText(), null);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle state)
    {
        super.onCreate(state);

        // Applies the app's language and font scale before any content is inflated.
        CashDroidApplication.applyLocaleAndFontScale();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        LockActivity.registerActivity(this);

        DatabaseManager.register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        LockActivity.unregisterActivity(this);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean answer;

        if (item.getItemId() == android.R.id.home && shouldShowHomeUp())
        {

            finish();

            answer = true;
        }
        else
        {
            answer = super.onOptionsItemSelected(item);
        }

        return answer;
    }

    @Override
    protected void onPause()
    {
        // The lock timeout starts on pause and checkLock runs on each resume.
        LockActivity.startLockTimeout();

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        LockActivity.checkLock(this);
    }

    @Override
    protected void onStart()
    {
        // Registered before super.onStart and unregistered after super.onStop; onCreate registers
        // as well.
        DatabaseManager.register(this);

        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        DatabaseManager.unregister(this);
    }
}
