/*
 * Row view for one saved report. Constructing it loads the report by id, inflates the row layout
 * into itself, labels its radio button with the report name and attaches the button, registers
 * itself for a context menu, and adds itself to the activity's group layout for the report's type.
 * When the row opens a context menu, it supplies a ReportContextMenuInfo holding its item and
 * fills the menu from the report context resource with a fixed header title.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;

final class ReportItemView extends LinearLayout {

	final ReportsActivity activity;

	public final ReportItem item;

	public ReportItemView(ReportsActivity activity, Context context, SQLiteDatabase db, long id) {
		super(context);

		this.activity = activity;

		item = new ReportItem(activity, this);
		// Loading has to come before the rest, because both the button label and the choice of
		// group layout read the loaded name and type.
		item.load(db, id);

		inflate(context, R.layout.report_item, this);

		RadioButton button = (RadioButton) this.findViewById(R.id.report_button);
		button.setText(item.getName());
		ReportsActivity.attachReportButton(activity, button, item);

		// Without this registration, a long press on the row would open no context menu.
		activity.registerForContextMenu(this);

		LinearLayout container = ReportsActivity.getGroupLayout(activity, item.getType());
		container.addView(this);
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return new ReportContextMenuInfo(activity, item);
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);

		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.report_context, menu);

		menu.setHeaderTitle(R.string.report_menu_title);
	}
}
