/*
 * Asks which data to wipe, with one checkbox per table group, and reports the choice to a
 * ResetOptionsListener on OK. The boxes are linked: accounts, categories and projects cannot be
 * cleared without budgets, reports and transactions. This matches DatabaseManager.clearTables,
 * which removes those dependent tables whenever one of the three is cleared.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class ResetOptionsDialog extends AlertDialog implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public ResetOptionsDialog(Context a_context, ResetOptionsListener a_listener) {
		super(a_context);
		this.listener = a_listener;
	    LayoutInflater inflater = LayoutInflater.from(a_context);
	    DialogInterface.OnClickListener buttonHandler = this;
	    View view = inflater.inflate(R.layout.reset_dialog, null);
	    this.setView(view);
	    this.transactionsBox = (CheckBox) view.findViewById(R.id.reset_transactions);
	    this.transactionsBox.setOnCheckedChangeListener(this);
	    this.categoriesBox = (CheckBox) view.findViewById(R.id.reset_categories);
	    this.categoriesBox.setOnCheckedChangeListener(this);
	    this.projectsBox = (CheckBox) view.findViewById(R.id.reset_projects);
	    this.projectsBox.setOnCheckedChangeListener(this);
	    this.budgetsBox = (CheckBox) view.findViewById(R.id.reset_budgets);
	    this.budgetsBox.setOnCheckedChangeListener(this);
	    this.reportsBox = (CheckBox) view.findViewById(R.id.reset_reports);
	    this.reportsBox.setOnCheckedChangeListener(this);
	    this.accountsBox = (CheckBox) view.findViewById(R.id.reset_accounts);
	    this.accountsBox.setOnCheckedChangeListener(this);
	    this.exchangesBox = (CheckBox) view.findViewById(R.id.reset_exchanges);
	    this.exchangesBox.setOnCheckedChangeListener(this);
	    Resources resources = a_context.getResources();
	    this.setTitle(R.string.reset_dialog_title);
	    this.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(android.R.string.ok), buttonHandler);
	    this.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(android.R.string.cancel), buttonHandler);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = this.getWindow();
		// The dialog spans the screen width and resizes when the soft keyboard appears.
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	@Override
	public void onCheckedChanged(CompoundButton a_button, boolean a_isChecked) {
		// Ticking accounts, categories or projects also ticks budgets, reports and transactions;
		// unticking one of those three unticks accounts, categories and projects. The nested
		// setChecked calls re-enter this method but never cascade further, because the boxes they
		// touch do not trigger on that state. For example, ticking accounts ticks budgets, and a
		// ticked budgets box triggers nothing.
		if (a_isChecked) {
			if (this.accountsBox == a_button || this.categoriesBox == a_button || this.projectsBox == a_button) {
				this.budgetsBox.setChecked(true);
				this.reportsBox.setChecked(true);
				this.transactionsBox.setChecked(true);
			}
		} else {
			if (this.budgetsBox == a_button || this.reportsBox == a_button || this.transactionsBox == a_button) {
				this.accountsBox.setChecked(false);
				this.categoriesBox.setChecked(false);
				this.projectsBox.setChecked(false);
			}
		}
	}
	@Override
	public void onClick(DialogInterface a_dialog, int a_which) {
		switch (a_which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Arguments follow the listener's order: transactions, categories, projects, budgets,
			// reports, accounts, exchanges. This differs from the parameter order of clearTables.
			this.listener.clearSelected(
				this.transactionsBox.isChecked(),
				this.categoriesBox.isChecked(),
				this.projectsBox.isChecked(),
				this.budgetsBox.isChecked(),
				this.reportsBox.isChecked(),
				this.accountsBox.isChecked(),
				this.exchangesBox.isChecked()
			);
		// The positive case falls through to here, so the dialog closes after the listener runs.
		case DialogInterface.BUTTON_NEGATIVE:
			dismiss();
		}
	}
	private CheckBox accountsBox;
	private CheckBox budgetsBox;
	private CheckBox categoriesBox;
	private CheckBox projectsBox;
	private CheckBox reportsBox;
	private CheckBox exchangesBox;
	private CheckBox transactionsBox;
	private ResetOptionsListener listener;
}
