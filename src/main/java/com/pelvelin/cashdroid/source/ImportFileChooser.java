/*
 * Stores the picked cloud file in the task's fileName, clears the UI and wakes the thread waiting
 * on this chooser. A null choice cancels the import.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import java.util.List;

final class ImportFileChooser extends ChoiceDialog {
	final ImportTask owner;
	
	public ImportFileChooser(ImportTask owner, List choices) {
		super(owner, choices, R.string.import_title);
		this.owner = owner;
	}
	
	@Override
	public final void onChoiceSelected(String choice)
	{
		this.owner.fileName = choice;
		this.owner.setUi(null);
		notify();
	}
}
