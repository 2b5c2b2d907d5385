package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvelin.cashdroid.controls.ChartPieView;

/**
 * Base class for pie chart activities that show slices along with 
 * a legend consisting of slice names and the respective percents.
 * Provides a generic way of data processing for the legend. 
 */
public abstract class ReportPieBaseActivity extends ReportBaseActivity
{
	private PieLegendAdapter adapter;
	private ChartPieView pieChartView;
	
	
	@Override
	protected void populateFromCursor(Cursor cursor)
	{
		adapter.setNotifyOnChange(false);
		adapter.clear();
		
		// Sum of magnitudes, so expenses and incomes both count toward the percentages.
		long total = 0;
		
		while(cursor.moveToNext())
		{
			long amount = getSliceValue(cursor);
			
			PieSlice item = new PieSlice(this);
			item.id = getSliceId(cursor);
			item.label = getSliceLabel(cursor);
			// Read before adapter.add, so getSliceCount() here still equals this slice's
			// index.
			item.color = getSliceColor(cursor);
			
			item.isPositive = amount >= 0;
			
			if (item.isPositive)
			{
				item.value = amount;
			}
			else
			{
				item.value = -amount;
			}
			
			adapter.add(item);
			
			total += item.value;
		}
		
		pieChartView.clearSlices();

		// A second pass is needed because percentages require the final total. For example, values
		// 300 and 100 give 75% and 25%.
		for(int index = 0; index < adapter.getCount(); index++)
		{
			PieSlice item = (PieSlice)adapter.getItem(index);
			
			// With a zero total every slice shows 100% instead of dividing by zero.
			item.percent = total == 0 ? 100f : (float)item.value / (float)total * 100f;
			pieChartView.addSlice(item.value, item.color);
		}
		
		adapter.notifyDataSetChanged();
	}
	

	protected final PieSlice getItemAt(int position)
	{
		return (PieSlice)adapter.getItem(position);
	}
	

	// CHART DATA ITEM RESOLUTION
	
	
	/**
	 * Gets the slice color.
	 */
	protected abstract int getSliceColor(Cursor c);
	
	
	/**
	 * Gets the slice identifier.
	 */
	protected long getSliceId(Cursor c)
	{
		return c.getLong(0);
	}
	
	
	/**
	 * Gets the slice name.
	 */
	protected String getSliceLabel(Cursor c)
	{
		// ID 0 marks rows with no linked item.
		return getSliceId(c) == 0 ? getString(R.string.labelUnspecified) : c.getString(1);
	}
	

	/**
	 * Gets the slice value (percents are calculated automatically).
	 */
	protected long getSliceValue(Cursor c)
	{
		return c.getLong(2);
	}
	
	
	@Override
	protected final BackgroundTask createWorker(String fileName, int encoding, boolean useDropbox)
	{
		return new PieReportCsvTask(this, fileName, encoding, useDropbox, adapter);
	}
	
	
	@Override
	protected final boolean isFilterItemVisible()
	{
		return true;
	}
	

	// INTERACTION WITH THE ACTIVITY


	@Override
	public void onContentChanged()
	{
		super.onContentChanged();

		registerForContextMenu(getListView());
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_pie);
		
		pieChartView = (ChartPieView)findViewById(R.id.chartPie);
		// Sorting is off so slices keep the legend's order.
		pieChartView.disableSort();
		
		adapter = new PieLegendAdapter(this, this);
		setListAdapter(adapter);
		
		reloadTransactions();
	}
	
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		 // Works on a copy, leaving the current report unchanged.
		 Report report = copyReport();
		 ReportType type = report.getType();
		 
		 // For an item with a positive ID, go from "Categories" to "Subcategories",
		 // or from "Projects" to "Subprojects"; otherwise show the transactions list.
		 
		 if (id > 0 && type == ReportType.PIE_BY_CATEGORIES)
		 {
			report.setType(ReportType.PIE_BY_SUBCATEGORIES);
		 }
		 else if (id > 0 && type == ReportType.PIE_BY_PROJECTS)
		 {
			report.setType(ReportType.PIE_BY_SUBPROJECTS);
		 }
		 else
		 {
			 report.setType(ReportType.TRANSACTIONS_LIST);
		 }
		 
		 openReportAndNotify(report, position, id);
	}
	
	
	@Override
	protected final void onDataLoaded()
	{
		adapter.setCurrency(getReportCurrency());
		
		super.onDataLoaded();

		restoreListPosition();
	}
	
	
	/**
	 * Gets the number of legend items.
	 */
	protected final int getSliceCount()
	{
		return adapter.getCount();
	}
}
