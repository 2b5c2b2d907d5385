/*
 * Lets an import task's worker thread pick an account. The chosen name is stored, the task's UI is
 * cleared and the thread waiting on this chooser is woken.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import java.util.List;

final class AccountChooser extends ChoiceDialog {
	private String chosen;
	final ImportTask owner;
	public AccountChooser(ImportTask owner, List choices) {
		super(owner, choices, R.string.select_account);
		this.owner = owner;
	}
	
	@Override
	public final void onChoiceSelected(String choice)
	{
		// Stays null until a choice arrives, and resolveAccount reads null as a cancelled import.
		chosen = choice;
		this.owner.setUi((TaskUi) null);
		notify();
	}
	
	public final String getChosen()
	{
		return this.chosen;
	}
}
