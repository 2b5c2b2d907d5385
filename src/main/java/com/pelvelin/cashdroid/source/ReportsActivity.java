/*
 * Shows the report choices as radio buttons, one for each built-in report type plus one for each
 * saved report, and opens the chosen report. The buttons sit in several layouts, so
 * onCheckedChanged keeps them mutually exclusive by hand through the shared reportButtons list,
 * and selectedButton records the current choice. onStart checks the button that matches a Report
 * passed in the intent. onClick launches the activity for the selected report's type with a new
 * Report built from the tagged one, then closes this screen.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportsActivity extends CashDroidActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener
{
    /**
     * Every report radio button, built-in and saved, each tagged with its Report; created in
     * onCreate before any button is bound.
     */
    List reportButtons;
    private RadioButton selectedButton;

    // Layout holding the reports of the given type
    static LinearLayout getGroupLayout(ReportsActivity i_Activity,ReportType i_Type)
    {
        int l_LayoutId;

        // Both project pie types share one layout; any type not listed here, PIE_BY_CATEGORIES
        // included, falls to the category layout.
        switch (i_Type)
        {
            case PIE_BY_PROJECTS:
            case PIE_BY_SUBPROJECTS:
                l_LayoutId=R.id.projectReports;
                break;
            case PIE_BY_PAYEES:
                l_LayoutId=R.id.payeeReports;
                break;
            case PIE_BY_ACCOUNTS:
                l_LayoutId=R.id.accountReports;
                break;
            case PIE_BY_CURRENCIES:
                l_LayoutId=R.id.currencyReports;
                break;
            case PIE_BY_EXPENSE_INCOME:
                l_LayoutId=R.id.expenseIncomeReports;
                break;
            case CASH_FLOW:
                l_LayoutId=R.id.cashFlowReports;
                break;
            case MONTHLY_ANALYSIS:
                l_LayoutId=R.id.monthlyAnalysisReports;
                break;
            case TRANSACTIONS_LIST:
                l_LayoutId=R.id.transactionsListReports;
                break;
            default:
                l_LayoutId=R.id.categoryReports;
                break;
        }

        return (LinearLayout)i_Activity.findViewById(l_LayoutId);
    }

    private void addReportButton(RadioButton i_Button,Report i_Report)
    {
        // The tag carries the Report that onClick and onStart read back from the button.
        i_Button.setTag(i_Report);
        i_Button.setOnCheckedChangeListener(this);
        reportButtons.add(i_Button);
    }

    /**
     * Static entry point to the private addReportButton for callers that hold the activity.
     */
    static void attachReportButton(ReportsActivity i_Activity,RadioButton i_Button,Report i_Report)
    {
        i_Activity.addReportButton(i_Button,i_Report);
    }

    private void bindReportOption(ReportType i_Type,int i_Id)
    {
        // Each built-in option gets a fresh ReportItem of its type, with that type's period
        // applied before it is tagged onto the button.
        Report l_Report=new ReportItem(this,null);
        l_Report.setType(i_Type);
        l_Report.applyTypePeriod();
        addReportButton((RadioButton)findViewById(i_Id),l_Report);
    }

    @Override
    protected final CharSequence getTitleText()
    {
        return getText(R.string.reports);
    }

    @Override
    protected final boolean shouldShowHomeUp()
    {
        return false;
    }

    public void onCheckedChanged(CompoundButton i_Button,boolean i_State)
    {
        // Unchecking events are ignored; this also stops the setChecked(false) calls below from
        // starting another pass through the list.
        if (!i_State)
        {
            return;
        }

        for (Iterator l_Iterator=reportButtons.iterator();l_Iterator.hasNext();)
        {
            RadioButton l_Button=(RadioButton)l_Iterator.next();

            if (l_Button!=i_Button)
            {
                l_Button.setChecked(false);
            }
        }

        selectedButton=(RadioButton)i_Button;
    }

    public void onClick(View i_View)
    {
        // showReport first starts the activity for the selected report's type, passing a new
        // Report built from the tagged one; any other click, such as close, just finishes.
        if (i_View.getId()==R.id.showReport)
        {
            Report l_Report=(Report)selectedButton.getTag();
            startActivity(new Intent(this,ReportType.getActivityClass(l_Report.getType()))
            .putExtra("Report",new Report(l_Report)));
        }

        finish();
    }

    public void onContentChanged()
    {
        super.onContentChanged();

        setClickListener(R.id.showReport,this);
        setClickListener(R.id.close,this);
    }

    public boolean onContextItemSelected(MenuItem i_Item)
    {
        ReportContextMenuInfo l_Info=(ReportContextMenuInfo)i_Item.getMenuInfo();
        boolean l_Handled=true;

        // Deletion waits for confirmation, and DeleteReportTask receives the ReportItem carried by
        // the context menu info.
        if (i_Item.getItemId()==R.id.deleteReport)
        {
            ReportItem l_Report=l_Info.item;

            Dialogs.createConfirmDialog(this,R.string.deleteReport,R.string.deleteReportConfirm,new DeleteReportTask(this,l_Report))
            .show();
        }
        else
        {
            l_Handled=super.onContextItemSelected(i_Item);
        }

        return l_Handled;
    }

    protected void onCreate(Bundle i_SavedInstanceState)
    {
        super.onCreate(i_SavedInstanceState);

        setContentView(R.layout.reports);

        // Must exist before the bindReportOption calls below, which add to it.
        reportButtons=new ArrayList();

        bindReportOption(ReportType.PIE_BY_CATEGORIES,R.id.pieByCategories);
        bindReportOption(ReportType.PIE_BY_PROJECTS,R.id.pieByProjects);
        bindReportOption(ReportType.PIE_BY_PAYEES,R.id.pieByPayees);
        bindReportOption(ReportType.PIE_BY_ACCOUNTS,R.id.pieByAccounts);
        bindReportOption(ReportType.PIE_BY_EXPENSE_INCOME,R.id.pieByExpenseIncome);
        bindReportOption(ReportType.PIE_BY_CURRENCIES,R.id.pieByCurrencies);
        bindReportOption(ReportType.TRANSACTIONS_LIST,R.id.transactionsList);
        bindReportOption(ReportType.CASH_FLOW,R.id.cashFlow);
        bindReportOption(ReportType.MONTHLY_ANALYSIS,R.id.monthlyAnalysis);

        SQLiteDatabase l_DB=DatabaseManager.getDatabase();
        Cursor l_Cursor=l_DB.rawQuery("SELECT ID FROM Reports ORDER BY Name",null);

        try
        {
            // Creates one ReportItemView per saved report, in name order. The objects are not kept
            // here.
            for (;l_Cursor.moveToNext();new ReportItemView(this,this,l_DB,l_Cursor.getLong(0)));
        }
        finally
        {
            l_Cursor.close();
        }
    }

    protected void onStart()
    {
        super.onStart();

        // A Report passed in the intent selects the matching button; without one, the categories
        // pie button is checked.
        Report l_Requested=(Report)getIntent().getSerializableExtra("Report");
        RadioButton l_Button=(RadioButton)findViewById(R.id.pieByCategories);

        if (l_Requested!=null)
        {
            // falls back to the last button of the same type when no ID matches
            RadioButton l_Fallback=l_Button;
            Report l_ButtonReport;
            // Trace: for a requested PIE_BY_PAYEES report with ID 7, buttons of other types are
            // skipped and a payees button with ID 7 ends the loop at once. If no payees button has
            // ID 7, the last payees button seen is used; with no payees button at all, the
            // categories button stays.
            for (Iterator l_Iterator=reportButtons.iterator();;)
            {
                if (!l_Iterator.hasNext())
                {
                    l_Button=l_Fallback;
                    break;
                }

                l_Button=(RadioButton)l_Iterator.next();
                l_ButtonReport=(Report)l_Button.getTag();

                if (l_Requested.getType()!=l_ButtonReport.getType())
                {
                    continue;
                }

                if (l_Requested.getId()==l_ButtonReport.getId())
                {
                    break;
                }

                l_Fallback=l_Button;
            }
        }

        // Checking fires onCheckedChanged, which unchecks every other button and sets
        // selectedButton.
        l_Button.setChecked(true);
        // Posting queues the scroll on the UI thread's message queue, so it runs after onStart
        // returns rather than inside it.
        l_Button.post(new ScrollToViewRunnable(this,l_Button));
    }
}
