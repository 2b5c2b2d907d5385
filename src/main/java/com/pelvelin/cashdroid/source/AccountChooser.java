package com.pelvelin.cashdroid.source;

import java.util.List;

final class AccountChooser extends ChoiceDialog {
	private String chosen;
	final ImportTask owner;
	public AccountChooser(ImportTask owner, List choices) {
		super(owner, choices, StringIds.select_account);
		this.owner = owner;
	}
	
	@Override
	public final void onChoiceSelected(String choice)
	{
		chosen = choice;
		this.owner.setUi((TaskUi) null);
		// Wakes the import thread waiting in resolveAccount. The caller must hold this object's
		// monitor.
		notify();
	}
	
	public final String getChosen()
	{
		return this.chosen;
	}
}
