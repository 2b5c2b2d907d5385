/*
 * Lets the user choose which accounts an app widget shows. onCreate reads the widget ID from the
 * intent and fills a multiple-choice list with the accounts (only open ones when closed accounts
 * are hidden), each option carrying the value "A" followed by the account ID. Saving joins the
 * checked values with commas, stores them under the widget ID, starts the widget update service
 * and returns RESULT_OK with that ID. If nothing is checked, a toast asks for a selection and the
 * screen stays open.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class WidgetConfigurationActivity extends CashDroidListActivity
    implements View.OnClickListener
{
    /**
     * The widget being configured; 0 when the intent has no ID extra.
     */
    private int appWidgetId;
    private ArrayAdapter accountAdapter;
    
    @Override
    protected final CharSequence getActionTitle()
    {
        return getText(R.string.widgetTitle);
    }
    @Override
    protected final CharSequence getActionSubtitle()
    {
        return getText(R.string.widgetSubtitle);
    }
    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.saveButton)
        {
            ArrayList<String> list = new ArrayList<String>();
            SparseBooleanArray checked =
                getListView().getCheckedItemPositions(); 

            // Checked positions match adapter items one to one; for example, checking options
            // holding A3 and A9 saves "A3,A9".
            for (int i = 0; i < accountAdapter.getCount(); i++)
            {
                if (checked.get(i))
                {
                    list.add(((WidgetOption)accountAdapter.getItem(i)).value);
                }
            }
            
            if (list.size() > 0)
            {
                WidgetPrefsEditor editor = new WidgetPrefsEditor();
                
                editor.putElement(appWidgetId,
                                  MoneyUtils.join(list.iterator(), ","));
                editor.commit();

                WidgetScheduler.startUpdateService(this,
                    new int[] { appWidgetId });

                // A configuration activity returns RESULT_OK with EXTRA_APPWIDGET_ID so the widget
                // host knows setup finished for that widget.
                setResult(RESULT_OK,
                          new Intent().putExtra(
                              AppWidgetManager.EXTRA_APPWIDGET_ID,
                              appWidgetId));

                finish();
            }
            else
            {
                Toast.makeText(this, R.string.selectAccountMessage,
                               Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.cancelButton)
        {
            // Finishing without setResult leaves the activity's default canceled result.
            finish();
        }
    }
    @Override
    public void onContentChanged()
    {
        super.onContentChanged();

        // The buttons exist only after setContentView, which triggers onContentChanged.
        setClickListener(R.id.saveButton, this);
        setClickListener(R.id.cancelButton, this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.widget_layout);

        appWidgetId = getIntent().getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        accountAdapter = new ArrayAdapter(
            this, android.R.layout.simple_list_item_multiple_choice);

        StringBuilder query = new StringBuilder();

        // Through these joins, an account in several groups appears once per group, and one in no
        // group gets NULL group columns.
        query.append("SELECT AC.ID, AC.Name FROM Accounts AC" +
            " LEFT JOIN GroupAccounts GA ON AC.ID = GA.IDAccount LEFT JOIN" +
            " Groups GR ON GA.IDGroup = GR.ID ");

        if (!FilterSettings.isShowClosed())
        {
            query.append("WHERE AC.Closed = 'N' ");
        }

        // GR.ID IS NULL is 0 for grouped accounts, so they come first by group position and name
        // and ungrouped ones come last; within each, rows sort by the Closed flag, then position
        // and name.
        query.append("ORDER BY GR.ID IS NULL, GR.Position, GR.Name," +
            " AC.Closed, AC.Position, AC.Name");

        Cursor cursor = DatabaseManager.getDatabase().rawQuery(
            query.toString(), null);

        try
        {
            while (cursor.moveToNext())
            {
                accountAdapter.add(
                    new WidgetOption(this, cursor.getString(1),
                        "A" + cursor.getString(0)));
            }
        }
        finally
        {
            cursor.close();
        }
        
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setListAdapter(accountAdapter);
    }
}
