package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen that shows slices corresponding to each top category 
 * (or its immediate subcategory, depending on settings), 
 * along with a legend with the percents.
 */
public class ReportPieCategoriesActivity extends ReportPieBaseActivity
{
	/**
	 * Keeps the clicked category if already listed. Otherwise keeps the listed categories whose
	 * parent is the clicked one, and failing that, the clicked one alone.
	 */
	@Override
	protected final void onReportItemSelected(Report report, int position, long categoryId)
	{
		super.onReportItemSelected(report, position, categoryId);
		
		CategoryList array = report.getCategoryElements();
		List parentIDs = new ArrayList();
		
		// If the clicked category is already in the list, keep only it.
		
		for(LabeledItem item : array)
		{
			if (item.id == categoryId)
			{
				array.clear();
				array.add(new LabeledItem(categoryId, getItemAt(position).label, categoryId > 0));
				// Returns at the first match, so later items are never examined.
				return;
			}
			else
			{
				parentIDs.add(item.id);
			}
		}
		
		// Keep only the listed categories whose parent is the clicked category
		
		if (parentIDs.size() > 0)
		{
			SQLiteDatabase db = DatabaseManager.getDatabase();
		
			array.clear();
			
			for(Object item : parentIDs)
			{
				long id = ((Long)item).longValue();
				Cursor cursor = db.rawQuery("SELECT IDCategory, Name FROM Categories WHERE ID = ?", 
					new String[] { String.valueOf(id) });
				
				try
				{
					// A listed ID with no row in Categories, or with another parent, is dropped.
					if (cursor.moveToFirst() && cursor.getLong(0) == categoryId)
					{
						array.add(new LabeledItem(id, cursor.getString(1), false));
					}
				}
				finally
				{
					cursor.close();
				}
			}
		}
		
		// If nothing remains, select the clicked category itself.
		
		if (array.size() == 0)
		{
			array.add(new LabeledItem(categoryId, getItemAt(position).label, categoryId > 0));
		}
	}
	
	
	@Override
	protected final void applyFilters(QueryBuilder sb)
	{
		sb.outerColumns = "ID, Name, SUM(ROUND(CASE WHEN Exchange < 0 THEN - CAST(Amount AS FLOAT) / Exchange ELSE CAST(Amount AS FLOAT) * Exchange END)), Color";
		
		super.applyFilters(sb);

		String expression;

		if (getReportType() == ReportType.PIE_BY_SUBCATEGORIES)
		{
			// Rows where TR.ID is set all share ID -1 and are shown as the other-category slice.
			expression = ", CASE WHEN TR.ID IS NULL THEN CA.ID ELSE -1 END AS ID, CA.Name AS Name, CA.Color AS Color";
		}
		else
		{
			// In this mode a subcategory is grouped under its parent, so ID, name and color come
			// from CP when present.
			expression = ", CASE WHEN TR.ID IS NULL THEN CASE WHEN CP.ID IS NULL THEN CA.ID ELSE CP.ID END ELSE -1 END AS ID, CASE WHEN CP.ID IS NULL THEN CA.Name ELSE CP.Name END AS Name, CASE WHEN CP.ID IS NULL THEN CA.Color ELSE CP.Color END AS Color";
		}
		
		sb.transactionColumns += expression;
		sb.scheduleTransactionColumns += expression;
		sb.splitColumns += expression;
		sb.scheduleSplitColumns += expression;
		
		// Name and Color are grouped with ID so they can be selected alongside it.
		sb.whereClause += " GROUP BY ID, Name, Color ORDER BY ABS(SUM(ROUND(CASE WHEN Exchange < 0 THEN - Amount / Exchange ELSE Amount * Exchange END, 2))) DESC";
	}
	

	/**
	 * Gets the slice color from the query result.
	 */
	@Override
	protected final int getSliceColor(Cursor c)
	{
		// Column 3 is Color from the select.
		return c.getInt(3);
	}
	
	
	/**
	 * Gets the category name or "Others" if the category is omitted.
	 */
	@Override
	protected final String getSliceLabel(Cursor c)
	{
		return getSliceId(c) == -1 ? getString(R.string.labelOtherCategory) : super.getSliceLabel(c);
	}
}
