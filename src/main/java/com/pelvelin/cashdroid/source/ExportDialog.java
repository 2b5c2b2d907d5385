/*
 * Shows the export form and turns its choices into a background export task. The constructor
 * inflates the layout and registers the dialog as listener for the format, period and account
 * spinners, the upload checkbox and both date spinners. loadAccounts must fill the account spinner
 * before selectedAccount is read by updateOptions and the OK handler. Changing the format or the
 * upload box rebuilds the file-name suggestions. A period choice sets both dates, and a manual
 * date change resets the period to position 0. OK builds a QifExporter for format position 0, or
 * calls createExporter otherwise, and hands a non-null result to the TaskListener.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvelin.cashdroid.controls.DateSpinner;
import com.pelvelin.cashdroid.controls.DateSpinnerListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public abstract class ExportDialog extends AlertDialog implements DialogInterface.OnClickListener, 
	AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, DateSpinnerListener {
    
	/**
	 * Supplies the task for any format other than position 0; returning null makes OK start
	 * nothing.
	 */
	protected abstract BackgroundTask createExporter();
	
	// private variables
	
    private Spinner formatSpinner;
    private Spinner periodSpinner;
    private CheckBox uploadCheck;
    private DateSpinner startDate;
    private DateSpinner endDate;
    private Spinner accountSpinner;
    private ArrayAdapter accountAdapter;
    private CheckBox accountOption;
    private CheckBox categoryOption;
    private Spinner dateFormatSpinner;
    private TextView dateFormatLabel;
    private Spinner numberFormatSpinner;
    private TextView numberFormatLabel;
    private Spinner encodingSpinner;
    private AutoCompleteTextView fileNameField;
    /**
     * Receives the finished exporter from onClick through onTaskStart.
     */
    private TaskListener runner;
    
    
    public ExportDialog(Context context, TaskListener runner) {
        super(context);

		this.runner = runner;

		LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.export_dialog, null);

        fileNameField = (AutoCompleteTextView) view.findViewById(R.id.file_name);
        
        formatSpinner = (Spinner) view.findViewById(R.id.file_format);
        formatSpinner.setOnItemSelectedListener(this);
        formatSpinner.setSelection(0);
        
        // The use_dropbox checkbox is kept as uploadCheck. When it is checked, no local file
        // names are suggested and the export goes to DropboxSync. It is visible only when cloud
        // backup is on.
        uploadCheck = (CheckBox) view.findViewById(R.id.use_dropbox);
        uploadCheck.setOnCheckedChangeListener(this);
        uploadCheck.setVisibility(FilterSettings.isCloudBackup() ? View.VISIBLE : View.GONE);
        
        periodSpinner = (Spinner) view.findViewById(R.id.period);
        periodSpinner.setOnItemSelectedListener(this);
        // Preselects period 1, which onItemSelected turns into the first to last day of the
        // current month.
        periodSpinner.setSelection(1);
        
        startDate = (DateSpinner) view.findViewById(R.id.start_date);
        startDate.setDateChangeListener(this);

        endDate = (DateSpinner) view.findViewById(R.id.end_date);
        endDate.setDateChangeListener(this);
        
        // Starts empty; loadAccounts fills it.
        accountAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        accountSpinner = (Spinner) view.findViewById(R.id.account);
        accountSpinner.setOnItemSelectedListener(this);
        accountSpinner.setAdapter(accountAdapter);
        accountSpinner.setSelection(0);
        
        accountOption = (CheckBox) view.findViewById(R.id.account_option);
        categoryOption = (CheckBox) view.findViewById(R.id.category_option);
        
        dateFormatSpinner = (Spinner) view.findViewById(R.id.date_format);
        dateFormatLabel = (TextView) view.findViewById(R.id.date_format_label);
        
        numberFormatSpinner = (Spinner) view.findViewById(R.id.number_format);
        numberFormatLabel = (TextView) view.findViewById(R.id.number_format_label);
        
        encodingSpinner = (Spinner) view.findViewById(R.id.encoding);

        setView(view);
        
        Resources res = context.getResources();
        setTitle(R.string.export_dialog_title);
        setButton(DialogInterface.BUTTON_POSITIVE, res.getString(android.R.string.ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(android.R.string.cancel), this);
    }

    
    private static FileFormat fileFormatAt(int index) {
    	// Position 0 is QIF and every other position is CSV, so adding formats to the spinner
    	// needs a change here.
    	return (index == 0) ? FileFormat.QIF : FileFormat.CSV;
    }
    
    
    private void refreshFileList(Context context) {
    	FileFormat fileFormat = selectedFormat();
    	populateFileList(context, fileFormat);
    }
    
    
    private void populateFileList(Context context, FileFormat fileFormat) {
		String[] fileNames;
		
    	// A null folder, whether because upload is checked or because getAppFolder returned null,
    	// leads to an empty suggestion list.
    	File folder = uploadCheck.isChecked() ? null : CashUtils.getAppFolder();
		if (folder == null) {
			fileNames = new String[0];
		} else {
			FilenameFilter filter = new ExtensionFilter(this, fileFormat);
			fileNames = folder.list(filter);
			// An unreadable folder lists as null, which gives no suggestions either.
			if (fileNames == null) fileNames = new String[0];
			// Sorts in String natural order, so upper-case names come before lower-case ones.
			Arrays.sort(fileNames);
		}
    	
    	ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, fileNames);
    	fileNameField.setAdapter(adapter);
    }
    
	private void updateOptions(FileFormat fileFormat) {
		AccountItem accountItem = selectedAccount();
		
   	 	// The per-account option applies only to QIF with a single account, and the category
   	 	// option only to QIF with a group, so at most one of the two is enabled.
   	 	accountOption.setEnabled(fileFormat == FileFormat.QIF && accountItem.isAccount);
   	 	categoryOption.setEnabled(fileFormat == FileFormat.QIF && !accountItem.isAccount);
   	 	
        // Date and number formats only affect QifExporter, so they are greyed out for other
        // formats.
        dateFormatSpinner.setEnabled(fileFormat == FileFormat.QIF);
        dateFormatLabel.setEnabled(fileFormat == FileFormat.QIF);
	        
   	 	numberFormatSpinner.setEnabled(fileFormat == FileFormat.QIF);
   	 	numberFormatLabel.setEnabled(fileFormat == FileFormat.QIF);
	}

	private FileFormat selectedFormat() {
		return fileFormatAt(formatSpinner.getSelectedItemPosition());
	}
	
	private AccountItem selectedAccount() {
		return (AccountItem) accountSpinner.getSelectedItem();
	}
	
	
	// public
	
    public final void loadAccounts() {
    	Context context = getContext();

    	refreshFileList(context);
    	
    	// Notification is turned off during the bulk adds and restored by notifyDataSetChanged at
    	// the end, so the spinner redraws once.
    	accountAdapter.setNotifyOnChange(false);
    	accountAdapter.clear();
    	// The first entry has an empty filter and isAccount false; it is what the spinner shows by
    	// default.
    	accountAdapter.add(new AccountItem(this, context.getString(R.string.all_accounts)));
    	
		// The register/unregister pair brackets all database use here, and the finally block
		// releases it even if a query throws.
		DatabaseManager.register(this);
		try {
			SQLiteDatabase database = DatabaseManager.getDatabase();

			// currency groups
  	      	Cursor cursor = database.rawQuery("SELECT Currency FROM Accounts GROUP BY Currency ORDER BY Currency", null);
		    try {
		    	// Currency groups are added only when there are at least two distinct currencies;
		    	// with a single currency, isLast is already true on the first row and no group
		    	// entry is created.
		    	if (cursor.moveToFirst() && !cursor.isLast()) {
		    		do {
			    		String title = context.getString(R.string.currency_accounts, cursor.getString(0));
			    		// Single quotes are doubled so the currency can sit inside a quoted SQL
			    		// literal; for example O'X becomes 'O''X'.
			    		String filter = " WHERE AC.Currency = '" + String.valueOf(cursor.getString(0)).replace("'", "''") + "'";
			    		accountAdapter.add(new AccountItem(this, title, filter, false));
		    		} while (cursor.moveToNext());
		    	}
		    } finally {
		    	cursor.close();
		    }

			// accounts
  	      	cursor = database.rawQuery("SELECT ID, Name FROM Accounts ORDER BY Closed, Position, Name", null);
		    try {
		    	while (cursor.moveToNext()) {
		    		String title = cursor.getString(1);
		    		String filter = " WHERE AC.ID = " + cursor.getString(0);
		    		accountAdapter.add(new AccountItem(this, title, filter, true));
		    	}
		    } finally {
		    	cursor.close();
		    }
		} finally {
			DatabaseManager.unregister(this);
		}
    	
		accountAdapter.notifyDataSetChanged();
	}
    

	
	// interface implementations

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		Context context = getContext();
		// Toggling upload switches between the local file list and no suggestions.
		refreshFileList(context);
	}
	
	 @Override
	 public void onClick(DialogInterface dialog, int which) {
		 switch (which) {
		 	case DialogInterface.BUTTON_NEGATIVE:
		 		dismiss();
		 		break;
		 	case DialogInterface.BUTTON_POSITIVE:
		 		BackgroundTask exporter;
		 		
	 			String fileName = fileNameField.getText().toString();
	 			
		 		Date fromDate = startDate.getDate();
		 		Date toDate = endDate.getDate();
		 		
				AccountItem accountItem = selectedAccount();
		 		
				// Each checkbox counts only when its matching kind of entry is selected, the same
				// rule updateOptions uses to enable it. A box left checked while disabled has no
				// effect.
				boolean oneFilePerAccount = accountOption.isChecked() && accountItem.isAccount;
		 		boolean expensesOnly = categoryOption.isChecked() && !accountItem.isAccount;
		 		
		 		int dateFormatIndex = dateFormatSpinner.getSelectedItemPosition();
		 		int numberFormatIndex = numberFormatSpinner.getSelectedItemPosition();
		 		int encodingIndex = encodingSpinner.getSelectedItemPosition();
		 		
		 		boolean uploadToDropbox = uploadCheck.isChecked();
		 		
		 		if (formatSpinner.getSelectedItemPosition() == 0) {
		 			// QIF file export
		 			exporter = new QifExporter(fileName, fromDate, toDate, accountItem.filter, oneFilePerAccount, expensesOnly, 
		 					dateFormatIndex, numberFormatIndex, encodingIndex, uploadToDropbox);
		 		} else {
		 			// CSV file export
		 			exporter = createExporter();
		 		}
		 		
		 		if (exporter != null) {
		 			runner.onTaskStart(exporter);
		 		}
		 		break;
		 }
	 }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Window window = getWindow();
        // Full width and content height; with ADJUST_RESIZE the window shrinks for the soft
        // keyboard instead of hiding the file-name field under it.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

	@Override
	public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
		if (formatSpinner == adapterView) {
			FileFormat fileFormat = fileFormatAt(position);
			populateFileList(getContext(), fileFormat);
			// Uses the position from the event, because the spinner's selection may not yet be
			// read back here.
			updateOptions(fileFormat);
		} else if (periodSpinner == adapterView) {
	        Calendar calendar = CashUtils.getToday();
	        // Cases 2 and 4 step back one month or one year and then fall through to 1 and 3. This
	        // gives the current or previous month, and the current or previous year.
	        // getActualMaximum returns the real last day, so a 28-day month ends on 28 and a leap
	        // year on day 366. Any other id, including 0, leaves the dates alone.
	        switch ((int) id) {
	        	case 2:
	        		calendar.add(Calendar.MONTH, -1);
	        	case 1:
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					startDate.setDate(calendar.getTime());
					calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
					endDate.setDate(calendar.getTime());
					break;
	        	case 4:
	        		calendar.add(Calendar.YEAR, -1);
	        	case 3:
	        		calendar.set(Calendar.DAY_OF_YEAR, 1);
	        		startDate.setDate(calendar.getTime());
	        		calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
					endDate.setDate(calendar.getTime());
					break;
	        }
		} else if (accountSpinner == adapterView) {
			FileFormat fileFormat = selectedFormat();
			// A new account entry can switch which of the two option checkboxes is enabled.
			updateOptions(fileFormat);
		}
	}

	@Override
	public void onNothingSelected(AdapterView adapterView) {
	}

	@Override
	public final void onSpinnerChanged(DateSpinner dateSpinner) {
		// Position 0 matches no case in onItemSelected, so a hand-picked date marks the period as
		// custom without resetting the dates.
		periodSpinner.setSelection(0);
	}

	
}
