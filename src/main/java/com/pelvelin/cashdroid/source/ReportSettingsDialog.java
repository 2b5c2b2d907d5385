/*
 * Dialog for editing a report's settings, working on new Report and Period objects built from the
 * given report. Spinners for the date range, start and end dates, report type, sign and currency
 * are set from these objects. Filter buttons open picker dialogs that receive the report's element
 * lists together with apply listeners that refresh the matching summary text. On OK, each spinner
 * position is mapped back to an enum value; the period, sign and three-letter currency are stored
 * on the report, and the report is handed to the callback. The report and period are written to
 * the saved instance state and read back from it.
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
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvelin.cashdroid.controls.DateSpinner;
import com.pelvelin.cashdroid.controls.DateSpinnerListener;

import java.util.ArrayList;
import java.util.Iterator;

public final class ReportSettingsDialog extends AlertDialog
	implements DialogInterface.OnClickListener, View.OnClickListener,
	AdapterView.OnItemSelectedListener, DateSpinnerListener {

	/**
	 * Report being edited; onRestoreInstanceState replaces it, so filter dialogs opened after a
	 * restore get the restored object's lists.
	 */
	private Report report;
	/**
	 * Working period; range choices and date edits change it, and it is stored into the report
	 * only on OK.
	 */
	private Period period;

	private ReportCallback callback;

	private Spinner dateRangeSpinner;
	private DateSpinner startDateSpinner;
	private DateSpinner endDateSpinner;
	private Spinner reportTypeSpinner;
	private Spinner signSpinner;
	private Spinner currencySpinner;

	private TextView accountsView;
	private TextView textView;
	private TextView categoriesView;
	private TextView projectsView;
	private TextView currenciesView;

	protected ReportSettingsDialog(Context context, Report report, ReportCallback callback) {
		super(context);

		// The dialog edits new objects built from the argument rather than the argument itself,
		// and the callback is where the caller receives the result.
		this.report = new Report(report);
		this.period = new Period(report.getPeriod());
		this.callback = callback;

		View view = LayoutInflater.from(context).inflate(R.layout.report_settings_dialog, null);

		// All five filter buttons share onClick(View), which dispatches on the view id.
		view.findViewById(R.id.text_button).setOnClickListener(this);
		view.findViewById(R.id.accounts_button).setOnClickListener(this);
		view.findViewById(R.id.categories_button).setOnClickListener(this);
		view.findViewById(R.id.projects_button).setOnClickListener(this);
		view.findViewById(R.id.rates_button).setOnClickListener(this);

		dateRangeSpinner = (Spinner) view.findViewById(R.id.period_spinner);
		// The initial position comes from the period type, where 0 stands for a custom range.
		dateRangeSpinner.setSelection(getDateRangeSelection());
		dateRangeSpinner.setOnItemSelectedListener(this);

		startDateSpinner = (DateSpinner) view.findViewById(R.id.start_date);
		// Both date spinners start from the period's computed start and end, and edits to either
		// one reach onSpinnerChanged.
		startDateSpinner.setDate(period.getStart());
		startDateSpinner.setDateChangeListener(this);

		endDateSpinner = (DateSpinner) view.findViewById(R.id.end_date);
		endDateSpinner.setDate(period.getEnd());
		endDateSpinner.setDateChangeListener(this);

		reportTypeSpinner = (Spinner) view.findViewById(R.id.report_type_spinner);

		accountsView = (TextView) view.findViewById(R.id.accounts_summary);
		textView = (TextView) view.findViewById(R.id.text_summary);
		categoriesView = (TextView) view.findViewById(R.id.categories_summary);
		projectsView = (TextView) view.findViewById(R.id.projects_summary);
		currenciesView = (TextView) view.findViewById(R.id.rates_summary);

		signSpinner = (Spinner) view.findViewById(R.id.sign_spinner);

		// The list is passed in empty and then searched for the report's currency, so its order
		// must match the adapter entries; a currency that is not found gives indexOf -1.
		ArrayList<String> currencies = new ArrayList<String>();
		currencySpinner = (Spinner) view.findViewById(R.id.currency_spinner);
		currencySpinner.setAdapter(CashUtils.createCurrencyAdapter(getContext(), DatabaseManager.getDatabase(), currencies));
		currencySpinner.setSelection(currencies.indexOf(this.report.getCurrency()));

		setView(view);

		Resources res = context.getResources();

		setTitle(R.string.report_settings);
		this.setButton(BUTTON_POSITIVE, res.getString(android.R.string.ok), this);
		this.setButton(BUTTON_NEGATIVE, res.getString(android.R.string.cancel), this);

		// Positions 0 to 10 must stay in step with the reverse switch in onClick; for example,
		// CASH_FLOW selects 8, and 8 maps back to CASH_FLOW on OK. A type that is not listed keeps
		// 0.
		int pos = 0;
		switch (this.report.getType()) {
		case PIE_BY_CATEGORIES:
			pos = 0;
			break;
		case PIE_BY_SUBCATEGORIES:
			pos = 1;
			break;
		case PIE_BY_PROJECTS:
			pos = 2;
			break;
		case PIE_BY_SUBPROJECTS:
			pos = 3;
			break;
		case PIE_BY_PAYEES:
			pos = 4;
			break;
		case PIE_BY_ACCOUNTS:
			pos = 5;
			break;
		case PIE_BY_CURRENCIES:
			pos = 6;
			break;
		case PIE_BY_EXPENSE_INCOME:
			pos = 7;
			break;
		case CASH_FLOW:
			pos = 8;
			break;
		case MONTHLY_ANALYSIS:
			pos = 9;
			break;
		case TRANSACTIONS_LIST:
			pos = 10;
			break;
		}
		reportTypeSpinner.setSelection(pos);

		// Sign positions are 0 for all, 1 for expenses and 2 for incomes, matching the switch in
		// onClick.
		pos = 0;
		switch (this.report.getSign()) {
		case ALL:
			pos = 0;
			break;
		case EXPENSES:
			pos = 1;
			break;
		case INCOMES:
			pos = 2;
			break;
		}
		signSpinner.setSelection(pos);

		// The summaries are filled here and after a restore. Each filter's refresh listener fills
		// its own summary again after changes are applied.
		refreshSummaries();
	}

	/**
	 * Maps the period type to a range spinner position; CUSTOM and any unlisted type give 0, and
	 * positions 1 to 5 match the ids handled in onItemSelected.
	 */
	private int getDateRangeSelection() {
		int index = 0;
		switch (period.getType()) {
		case ACTUAL_MONTH:
			index = 1;
			break;
		case LAST_MONTH:
			index = 2;
			break;
		case ACTUAL_YEAR:
			index = 3;
			break;
		case LAST_YEAR:
			index = 4;
			break;
		case LAST_NEXT:
			index = 5;
			break;
		}
		return index;
	}

	private void setSummaryText(TextView textView, Iterator<?> items) {
		// Items are joined with a comma and a line break, so each filter element appears on its
		// own line.
		String summary = MoneyUtils.join(items, ",\n");
		// When join returns null, the no-filter string is shown instead.
		textView.setText(summary == null ? getContext().getString(R.string.no_filter) : summary);
	}

	private void refreshSummaries() {
		refreshAccountsSummary();
		refreshTextSummary();
		refreshCategoriesSummary();
		refreshProjectsSummary();
		refreshCurrenciesSummary();
	}

	/**
	 * Called again by the refresh listeners built in onClick once their picker applies.
	 */
	final void refreshAccountsSummary() {
		setSummaryText(accountsView, report.getAccountElements().iterator());
	}

	final void refreshTextSummary() {
		setSummaryText(textView, report.getTextElements().iterator());
	}

	final void refreshCategoriesSummary() {
		setSummaryText(categoriesView, report.getCategoryElements().iterator());
	}

	final void refreshProjectsSummary() {
		setSummaryText(projectsView, report.getProjectElements().iterator());
	}

	final void refreshCurrenciesSummary() {
		setSummaryText(currenciesView, report.getCurrencyElements().iterator());
	}

	@Override
	public void onSpinnerChanged(DateSpinner spinner) {
		// Either date edit turns the period into a custom range built from both spinners. The
		// range spinner is set to 0 first and then to the position for whatever type
		// setCustomRange leaves.
		dateRangeSpinner.setSelection(0);
		period.setCustomRange(startDateSpinner.getDate(), endDateSpinner.getDate());
		dateRangeSpinner.setSelection(getDateRangeSelection());
	}

	@Override
	public void onClick(DialogInterface dialog, int button) {
		switch (button) {
		case BUTTON_POSITIVE:
			ReportType reportType;
			// An unexpected position falls back to PIE_BY_CATEGORIES, the same type that position
			// 0 gives.
			switch (reportTypeSpinner.getSelectedItemPosition()) {
			case 0:
				reportType = ReportType.PIE_BY_CATEGORIES;
				break;
			case 1:
				reportType = ReportType.PIE_BY_SUBCATEGORIES;
				break;
			case 2:
				reportType = ReportType.PIE_BY_PROJECTS;
				break;
			case 3:
				reportType = ReportType.PIE_BY_SUBPROJECTS;
				break;
			case 4:
				reportType = ReportType.PIE_BY_PAYEES;
				break;
			case 5:
				reportType = ReportType.PIE_BY_ACCOUNTS;
				break;
			case 6:
				reportType = ReportType.PIE_BY_CURRENCIES;
				break;
			case 7:
				reportType = ReportType.PIE_BY_EXPENSE_INCOME;
				break;
			case 8:
				reportType = ReportType.CASH_FLOW;
				break;
			case 9:
				reportType = ReportType.MONTHLY_ANALYSIS;
				break;
			case 10:
				reportType = ReportType.TRANSACTIONS_LIST;
				break;
			default:
				reportType = ReportType.PIE_BY_CATEGORIES;
			}
			report.setType(reportType);

			// Range choices and date edits reach the report only here, so Cancel discards them.
			this.report.setPeriod(period);

			SignFilter sign;
			// Any position other than 1 or 2 gives ALL.
			switch (signSpinner.getSelectedItemPosition()) {
			case 1:
				sign = SignFilter.EXPENSES;
				break;
			case 2:
				sign = SignFilter.INCOMES;
				break;
			default:
				sign = SignFilter.ALL;
			}
			this.report.setSign(sign);

			// Only the first three characters of the selected entry are kept; for example, an
			// entry whose text begins with EUR stores EUR.
			this.report.setCurrency(currencySpinner.getSelectedItem().toString().substring(0, 3));

			// The callback gets this dialog's own report object, which carries the element lists
			// that were handed to the picker dialogs as well as the spinner values.
			callback.onReportChanged(this.report);
			break;
		case BUTTON_NEGATIVE:
			dismiss();
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Each branch passes the report's own element list for one filter to a picker, together
		// with a listener for the matching summary; the text button uses the payee filter, and the
		// rates button uses the currency list.
		int itemId = view.getId();

		if (itemId == R.id.text_button) {
			Context context = getContext();
			TextElementList groupList = report.getTextElements();
			ApplyListener listener = new TextRefreshListener(this);
			PayeeFilterDialog dialog = new PayeeFilterDialog(context, groupList, listener);
			dialog.show(getOwnerActivity());
		} else if (itemId == R.id.accounts_button) {
			AccountElementList elementList = report.getAccountElements();
			ApplyListener listener = new AccountRefreshListener(this);
			AccountPickerDialog dialog = new AccountPickerDialog(elementList, listener);
			dialog.showDialog(getOwnerActivity());
		} else if (itemId == R.id.categories_button) {
			Context context = getContext();
			CategoryList categoryList = report.getCategoryElements();
			ApplyListener listener = new CategoryRefreshListener(this);
			CategoryFilterDialog adapter = new CategoryFilterDialog(context, categoryList, listener);
			adapter.setOwnerActivity(getOwnerActivity());
			adapter.show();
		} else if (itemId == R.id.projects_button) {
			Context context = getContext();
			ProjectList projectList = report.getProjectElements();
			ApplyListener listener = new ProjectRefreshListener(this);
			ProjectFilterDialog adapter = new ProjectFilterDialog(context, projectList, listener);
			adapter.setOwnerActivity(getOwnerActivity());
			adapter.show();
		} else if (itemId == R.id.rates_button) {
			Context context = getContext();
			CurrencyElementList rateList = report.getCurrencyElements();
			ApplyListener listener = new CurrencyRefreshListener(this);
			ItemPickerDialog dialog = new ItemPickerDialog(rateList, listener);
			dialog.show(getOwnerActivity());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window spans the full width and resizes for the soft keyboard, so that fields lower
		// in the layout stay reachable while typing.
		Window window = getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Nothing is done here; the period keeps its last type.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// Only the date range spinner is handled here; the report type, sign and currency spinners
		// are read on OK.
		if (dateRangeSpinner == adapterView) {
			// The row id picks the type: 1 to 5 give fixed ranges matching getDateRangeSelection,
			// and any other id gives CUSTOM.
			switch ((int) id) {
			case 1:
				period.setType(PeriodType.ACTUAL_MONTH);
				break;
			case 2:
				period.setType(PeriodType.LAST_MONTH);
				break;
			case 3:
				period.setType(PeriodType.ACTUAL_YEAR);
				break;
			case 4:
				period.setType(PeriodType.LAST_YEAR);
				break;
			case 5:
				period.setType(PeriodType.LAST_NEXT);
				break;
			default:
				period.setType(PeriodType.CUSTOM);
				break;
			}
			// The date spinners are reset from the period, so choosing a fixed range shows the
			// start and end it computes.
			startDateSpinner.setDate(period.getStart());
			endDateSpinner.setDate(period.getEnd());
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// The report and period copies are read back under the same keys that
		// onSaveInstanceState writes, and the summaries show the restored filters.
		report = (Report) bundle.getSerializable("Report");
		period = (Period) bundle.getSerializable("Period");
		refreshSummaries();
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		// Report and Period must be Serializable for putSerializable.
		bundle.putSerializable("Report", report);
		bundle.putSerializable("Period", period);
		return bundle;
	}
}
