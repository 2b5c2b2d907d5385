package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import java.util.List;

final class NameChoiceDialog extends ChoiceDialog {
	final RestoreTask owner;

	public NameChoiceDialog(RestoreTask owner, List choices) {
		super(owner, choices, R.string.restore_title);
		this.owner = owner;
	}

	@Override
	public final void onChoiceSelected(final String chosen) {
		this.owner.fileName = chosen;
		// fileName is set before the confirm dialog appears. This dialog also serves as that
		// confirm dialog's lock.
		this.owner.setUi(new ConfirmDialog(this.owner, this));
	}
}
