/*
 * Lists all scheduled transactions in date order under headings for overdue, today, this month,
 * next month, later months of this year, and later years. reloadTransactions runs one query, then
 * walks the rows while the local l_Month value records the last heading emitted, and inserts a
 * heading item into scheduleAdapter only when a row falls into a later group. onCreate must attach
 * the adapter before the first reload. Clicking a row opens its transaction, and the new-schedule
 * action starts TransactionActivity with a repetition flag.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Calendar;

public class SchedulesActivity extends TransactionsBaseActivity
{
    private ScheduleListAdapter scheduleAdapter;

    protected final ListMode getContextItemType(AdapterView.AdapterContextMenuInfo i_Info)
    {
        // Every row in this list is a scheduled transaction, so the context menu always treats it
        // as one.
        return ListMode.SCHEDULED;
    }

    protected final boolean handleClick(int i_ViewId)
    {
        boolean l_Handled=true;

        if (i_ViewId==R.id.newSchedule)
        {
            // Starts the transaction editor with the MakeRepetition extra set to true, under
            // request code 1.
            startActivityForResult(new Intent(this,TransactionActivity.class)
            .putExtra("MakeRepetition",true),1);
        }
        else
        {
            // Any other view is passed to the base class, whose answer is returned.
            l_Handled=super.handleClick(i_ViewId);
        }

        return l_Handled;
    }

    protected final CharSequence getActionTitle()
    {
        return getText(R.string.schedules);
    }

    protected final void onDeleteSelected(AdapterView.AdapterContextMenuInfo i_Info)
    {
        confirmRemoval(i_Info.id,true);
    }

    protected final void reloadTransactions()
    {
        SQLiteDatabase l_DB=DatabaseManager.getDatabase();

        // Columns used below: 0 ID, 1 Date, 2 Color, 3 Payee, 4 category as parent + separator +
        // name, 5 transfer target account, 6 own account, 7 currency, 8 amount, 9 status, 10 first
        // split ID or NULL, 11 due flag (date not after today and a notification set), 12 reminder
        // flag (date within the notification days from today). Only transactions with a schedule
        // row are kept, ordered by date and then ID so that headings come out in sequence.
        String l_Query="SELECT TS.ID, TS.Date, CA.Color, TS.Payee, "+
        "CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ?1 || CA.Name END, "+
        "AT.Name, AF.Name, AF.Currency, TS.Amount, TS.Status, "+
        "(SELECT SP.ID FROM Splits SP WHERE TS.ID = SP.IDTransaction LIMIT 1), "+
        "TS.Date <= ?2 AND SC.Notification IS NOT NULL, "+
        "TS.Date <= Date(?2, SC.Notification || ' days') "+
        "FROM Transactions TS "+
        "LEFT JOIN Categories CA ON TS.IDCategory = CA.ID "+
        "LEFT JOIN Categories CP ON CA.IDCategory = CP.ID "+
        "LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND TR.IDSplit IS NULL "+
        "LEFT JOIN Accounts AT ON TR.IDAccount = AT.ID "+
        "LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction, Accounts AF "+
        "WHERE TS.IDAccount = AF.ID AND SC.ID IS NOT NULL "+
        "ORDER BY 2, 1";

        // The arguments fill ?1 with the subitem separator and ?2 with today's formatted date.
        Cursor l_Cursor=l_DB.rawQuery(l_Query,new String[]
        {
            FilterSettings.getSubitemsSeparator(),
            MoneyUtils.formatDate(Calendar.getInstance().getTime())
        });

        try
        {
            ScheduleListItem l_Item;

            Calendar l_Today=CashUtils.getToday();
            Calendar l_Date=Calendar.getInstance();

            int l_TodayYear=l_Today.get(Calendar.YEAR);
            // Months are keyed as year*12+month so they compare across years; a date in month m of
            // year Y becomes Y*12+m.
            int l_TodayMonth=l_TodayYear*12+l_Today.get(Calendar.MONTH);

            // Last heading emitted: 0 for none, 1 for Overdue, 2 for Today, otherwise the month
            // key of the last future heading. Any real month key is far above 2, so the first
            // future row always gets a heading.
            int l_Month=0;

            // Change notifications stay off while the list is rebuilt and are sent once after the
            // loop.
            scheduleAdapter.setNotifyOnChange(false);
            scheduleAdapter.clear();

            while (l_Cursor.moveToNext())
            {
                l_Date.setTime(MoneyUtils.parseDate(l_Cursor.getString(1)));
                // Calendar.compareTo compares exact instants, so a row counts as today only when
                // its parsed date equals l_Today to the millisecond.
                int l_Compare=l_Date.compareTo(l_Today);

                if (l_Compare<0)
                {
                    // Only the first overdue row adds the heading; later ones find l_Month already
                    // at 1.
                    if (l_Month<=0)
                    {
                        l_Month=1;

                        scheduleAdapter.add(l_Item=new ScheduleListItem(this));
                        l_Item.category=getString(R.string.overdue);
                    }
                }
                else if (l_Compare==0)
                {
                    // Only the first row for today adds the heading; later ones find l_Month
                    // already at 2.
                    if (l_Month<2)
                    {
                        l_Month=2;

                        scheduleAdapter.add(l_Item=new ScheduleListItem(this));
                        l_Item.category=getString(R.string.today);
                    }
                }
                else
                {
                    int l_DateYear=l_Date.get(Calendar.YEAR);
                    int l_DateMonth=l_DateYear*12+l_Date.get(Calendar.MONTH);

                    // Rows of a month that already has a heading skip this block, since dates
                    // arrive in ascending order.
                    if (l_Month<l_DateMonth)
                    {
                        scheduleAdapter.add(l_Item=new ScheduleListItem(this));

                        if (l_DateMonth==l_TodayMonth)
                        {
                            // upcoming - this month
                            l_Month=l_DateMonth;

                            l_Item.category=getString(R.string.thisMonth);
                        }
                        else
                        {
                            int l_MonthDiff=l_DateMonth-l_TodayMonth;
                            int l_YearDiff=l_DateYear-l_TodayYear;

                            // A difference of 1 also covers a December-to-January step, so such a
                            // row reads as next month, and the next-year heading comes with the
                            // next later month.
                            if (l_MonthDiff==1)
                            {
                                // upcoming - next month
                                l_Month=l_DateMonth;

                                l_Item.category=getString(R.string.nextMonth);
                            }
                            else
                            {
                                if (l_DateYear==l_TodayYear)
                                {
                                    // upcoming - months
                                    l_Month=l_DateMonth;

                                    // Example: with today in month 2 and a row in month 6 of the
                                    // same year, the difference is 4, which picks the few-months
                                    // wording formatted with 4.
                                    l_Item.category=String.format
                                    (
                                        getString(l_MonthDiff<5
                                            ?R.string.inMonthsFew
                                            :R.string.inMonthsMany),
                                        l_MonthDiff
                                    );
                                }
                                else
                                {
                                    // upcoming - next year
                                    l_Month=12-l_Date.get(Calendar.MONTH)+l_DateMonth;

                                    // l_Month was just pushed to the key of January of the
                                    // following year. For a row in month 1 with key K it becomes
                                    // K-1+12, so later rows of that year add no heading, and the
                                    // next heading appears at the following year's first row.
                                    if (l_YearDiff==1)
                                    {
                                        l_Item.category=getString(R.string.nextYear);
                                    }
                                    else
                                    {
                                        // upcoming - years
                                        l_Item.category=String.format(getString
                                        (
                                            l_YearDiff<5
                                            ?R.string.inYearsFew
                                            :R.string.inYearsMany
                                        ),l_YearDiff);
                                    }
                                }
                            }
                        }
                    }
                }

                // Every row also gets its own item, after any heading added above.
                scheduleAdapter.add(l_Item=new ScheduleListItem(this));

                l_Item.id=l_Cursor.getLong(0);
                l_Item.date=l_Cursor.getString(1);
                l_Item.color=l_Cursor.getInt(2);
                l_Item.account=l_Cursor.getString(6);
                l_Item.payee=l_Cursor.getString(3);

                // SQLite yields these comparisons as 1 or 0, and a NULL result reads as 0, so it
                // counts as false.
                l_Item.due=l_Cursor.getInt(11)==1;
                l_Item.reminderDue=l_Cursor.getInt(12)==1;
                l_Item.status=Transaction.parseStatusCode(l_Cursor.getString(9));

                // A transaction with splits shows the split label, a transfer shows its target
                // account, and anything else shows the category path from column 4.
                if (!l_Cursor.isNull(10))
                {
                    l_Item.category=getString(R.string.split);
                }
                else if (!l_Cursor.isNull(5))
                {
                    l_Item.category=getString(R.string.transfer)+" "+l_Cursor.getString(5);
                }
                else
                {
                    l_Item.category=l_Cursor.getString(4);
                }

                l_Item.amount=MoneyUtils.fromCents(l_Cursor.getLong(8));
                l_Item.currency=l_Cursor.getString(7);
            }

            scheduleAdapter.notifyDataSetChanged();
        }
        finally
        {
            l_Cursor.close();
        }
    }

    protected final void setupLegacyActionBar()
    {
        super.setupLegacyActionBar();
        setClickListener(R.id.newSchedule,this);
    }

    protected final int getModernMenuResId()
    {
        return R.menu.schedules;
    }

    public void onContentChanged()
    {
        super.onContentChanged();

        ListView l_ListView=getListView();
        l_ListView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this,LayoutIds.listLayout));
        l_ListView.setFastScrollEnabled(true);

        registerForContextMenu(l_ListView);
    }

    protected void onCreate(Bundle i_SavedInstanceState)
    {
        super.onCreate(i_SavedInstanceState);

        setContentView(R.layout.schedules);

        scheduleAdapter=new ScheduleListAdapter(this,this);
        // The adapter must be attached before reloadTransactions, which fills it.
        setListAdapter(scheduleAdapter);

        reloadTransactions();
    }

    protected void onListItemClick(ListView i_ListView,View i_View,int i_Position,long i_Id)
    {
        super.onListItemClick(i_ListView,i_View,i_Position,i_Id);

        // The row's adapter ID is used as the transaction ID to open.
        openTransaction(i_Id);
    }
}
