/*
 * Builds the project pie chart and narrows the report's project filter when a slice is clicked.
 * applyFilters adds a converted-amount sum and an ID/Name grouping to each of the four column
 * lists of the shared QueryBuilder, then groups and orders the slices. onReportItemSelected
 * rewrites the report's ProjectList so that the next query shows either the clicked project alone
 * or the listed subprojects whose parent is the clicked project.
 */
package com.pelvelin.cashdroid.source;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ReportPieProjectsActivity extends ReportPieBaseActivity
{
    @Override
    protected final void onReportItemSelected(Report i_Report,int i_Position,long i_ID)
    {
        // Drill down into the subprojects of the clicked project

        super.onReportItemSelected(i_Report,i_Position,i_ID);

        // If the clicked ID is already in the filter, the list is cut down to that one item.
        // Otherwise each listed project whose parent (IDProject) is the clicked ID is kept,
        // unchecked, and when none qualify the clicked project alone is used.
        ProjectList l_Projects=i_Report.getProjectElements();
        List<Long> l_Elements=new ArrayList<Long>();

        for (CheckedItem l_Item : l_Projects)
        {
            if (l_Item.id==i_ID)
            {
                // Clearing inside the for-each loop works only because the method returns right
                // after, before the iterator advances again.
                l_Projects.clear();
                l_Projects.add(new CheckedItem(i_ID,getItemAt(i_Position).label,i_ID>0));
                return;
            }
            else
            {
                l_Elements.add(l_Item.id);
            }
        }

        // Reached only when no item matched; an empty list skips the lookups and falls through to
        // the single-item fallback below.
        if (l_Elements.size()>0)
        {
            SQLiteDatabase l_DB=DatabaseManager.getDatabase();
            l_Projects.clear();

            for (long l_ID : l_Elements)
            {
                Cursor l_Cursor=l_DB.rawQuery("SELECT IDProject, Name FROM Projects WHERE ID = ?",new String[]
                {
                    String.valueOf(l_ID)
                });

                try
                {
                    if (l_Cursor.moveToFirst())
                    {
                        if (l_Cursor.getLong(0)==i_ID)
                        {
                            l_Projects.add(new CheckedItem(l_ID,l_Cursor.getString(1),false));
                        }
                    }
                }
                finally
                {
                    l_Cursor.close();
                }
            }
        }

        if (l_Projects.size()==0)
        {
            l_Projects.add(new CheckedItem(i_ID,getItemAt(i_Position).label,i_ID>0));
        }
    }

    @Override
    protected final void applyFilters(QueryBuilder i_Query)
    {
        // Each amount is converted by its Exchange: a negative rate divides and a positive one
        // multiplies, e.g. Amount 1000 with Exchange -4 gives 250, and with 4 gives 4000.
        i_Query.outerColumns="ID, Name, SUM(ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END))";

        super.applyFilters(i_Query);

        String l_Grouping;

        if (getReportType()==ReportType.PIE_BY_SUBPROJECTS)
        {
            l_Grouping=", PR.ID AS ID, PR.Name AS Name";
        }
        else
        {
            // Top-level grouping: a project with a parent (PP) is folded into that parent's slice,
            // and a project with no parent forms its own slice.
            l_Grouping=", CASE WHEN PP.ID IS NULL THEN PR.ID ELSE PP.ID END AS ID, CASE WHEN PP.ID IS NULL THEN PR.Name ELSE PP.Name END AS Name";
        }

        i_Query.transactionColumns+=l_Grouping;
        i_Query.scheduleTransactionColumns+=l_Grouping;
        i_Query.splitColumns+=l_Grouping;
        // The same grouping goes into all four column lists so that every part of the query
        // exposes ID and Name for the GROUP BY below.
        i_Query.scheduleSplitColumns+=l_Grouping;

        // Slices are sorted by the size of their total regardless of sign, so large negative and
        // large positive totals both come first.
        i_Query.whereClause+=" GROUP BY ID, Name ORDER BY ABS(SUM(ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END))) DESC";
    }

    @Override
    protected final int getSliceColor(Cursor i_Cursor)
    {
        // The cursor is ignored; the colour follows the running slice count, so it depends only on
        // the slice's position in the ordered result.
        return CashUtils.colorForIndex(getSliceCount());
    }
}
