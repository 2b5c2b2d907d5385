package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import java.io.File;
import java.util.Arrays;

/**
 * Represents a dialog allowing users to export report rows to a specified file name and format.
 */
public final class ExportFileDialog extends AlertDialog implements DialogInterface.OnClickListener,
	CompoundButton.OnCheckedChangeListener
{
	/** Holds the export callback listener to be informed of export file choices. */
	private ExportCallback listener;

	/** Holds the text box field used to specify the name of the file and populated with existing file names. */
	private AutoCompleteTextView fileNameInput;

	/** Holds the selected encoding in which the rows are to be exported. */
	private Spinner encodingSpinner;

	/** Holds the check box shown only when cloud backup is enabled; when checked, no file names are suggested. */
	private CheckBox uploadCheckBox;

	/**
	 * Initializes a new instance of the {@link ExportFileDialog} class with the specified context and export callback
	 * listener.
	 * 
	 * @param context
	 *            the Android application context to use
	 * @param listener
	 *            the export callback listener to be informed of export file choices
	 */
	protected ExportFileDialog(final Context context, final ExportCallback listener)
	{
		// Builds the whole dialog at construction, including the first list of file name
		// suggestions.
		super(context);

		// Initialize the listener to be informed of export file selections.
		this.listener = listener;

		// Create the view based on the XML layout.
		final LayoutInflater inflater = LayoutInflater.from(context);
		// The view is inflated with no parent, so the root's layout parameters are not applied.
		final View view = inflater.inflate(R.layout.export_file_dialog, null);
		this.fileNameInput = (AutoCompleteTextView)view.findViewById(R.id.fileNameInput);
		this.uploadCheckBox = (CheckBox)view.findViewById(R.id.encryptCheckBox);
		this.encodingSpinner = (Spinner)view.findViewById(R.id.formatSpinner);

		// Initialize the user interface controls based on the XML layout values.
		this.setView(view);

		// Get the program resources and check if the views were accessed successfully.
		final Resources res = context.getResources();
		// The OK button is always added. Cancel, the check box listener and the suggestions are
		// set up only when all three views are found.
		this.setTitle(R.string.exportFileTitle);
		this.setButton(BUTTON_POSITIVE, res.getString(android.R.string.ok), this);
		if ((this.fileNameInput != null) && (this.uploadCheckBox != null) && (this.encodingSpinner != null))
		{
			// Set the change listener for the check box.
			this.uploadCheckBox.setOnCheckedChangeListener(this);

			// Set the visibility of the check box based on application settings.
			this.uploadCheckBox.setVisibility(FilterSettings.isCloudBackup() ? View.VISIBLE : View.GONE);

			// Add the cancel button.
			this.setButton(BUTTON_NEGATIVE, res.getString(android.R.string.cancel), this);

			// Populate the CSV file names in the specified context.
			populateFileNames(context);
		}
	}

	/**
	 * Populate the CSV file names in the specified context.
	 */
	private void populateFileNames(final Context context)
	{
		// Search the application folder for all CSV files, unless the check box is checked.
		String items[] = new String[0];
		// filesRoot is assigned inside the condition, so it is looked up only when the box is
		// unchecked.
		final File filesRoot;
		// There are no suggestions while the upload box is checked, or when there is no
		// application folder.
		if ((!this.uploadCheckBox.isChecked()) && ((filesRoot = CashUtils.getAppFolder()) != null))
		{
			// Get all file items in the root of the folder.
			items = filesRoot.list(new CsvFileFilter(this));
			// An unreadable folder lists as null, which gives no suggestions either.
			if (items == null) items = new String[0];

			// Sort the list of available file names.
			Arrays.sort(items);
		}

		// Bind the file name combo box to the items.
		final ArrayAdapter<CharSequence> adapter =
			new ArrayAdapter<CharSequence>(context, android.R.layout.simple_dropdown_item_1line, items);
		// A new adapter replaces the old one on every check box change.
		this.fileNameInput.setAdapter(adapter);
	}

	/**
	 * The listener interface for receiving the events of the check box being checked or unchecked.
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Repopulate file names based on the current context and check box state.
		populateFileNames(getContext());
	}

	/**
	 * The listener interface for receiving the events of clicking OK or Cancel dialog buttons.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// OK falls through to dismiss after notifying the listener. Cancel only dismisses.
		switch (which)
		{
			case BUTTON_POSITIVE:
				// Call the specified listener's application method.
				if ((this.fileNameInput != null) && (this.uploadCheckBox != null) && (this.encodingSpinner != null))
				{
					// The file name is passed exactly as typed, possibly empty. The encoding is the
					// spinner's position index.
					this.listener.onExport(this.fileNameInput.getText().toString(),
						this.encodingSpinner.getSelectedItemPosition(), this.uploadCheckBox.isChecked());
				}

				//$FALL-THROUGH$
			case DialogInterface.BUTTON_NEGATIVE:
				// Both buttons end by dismissing the dialog.
				this.dismiss();
				break;
		}
	}
}
