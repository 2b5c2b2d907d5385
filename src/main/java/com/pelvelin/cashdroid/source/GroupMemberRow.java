/*
 * A checkbox row that adds or removes one account in the group being edited. Its initial check
 * mirrors whether groupModel's account list holds this.groupId, and each toggle edits that list
 * directly.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

final class GroupMemberRow extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	final GroupActivity activity;
	private final String name;
	private final long groupId;
	private CheckBox checkBox;

	public GroupMemberRow(final GroupActivity activity, final Context context,
			final long groupId, final String name) {
		super(context);
		this.activity = activity;
		this.groupId = groupId;
		this.name = name;

		inflate(context, R.layout.group_account_row, this);

		this.checkBox = (CheckBox) findViewById(R.id.account_check);
		// The listener is attached only after the initial state is set, so this setChecked call
		// does not add an element.
		this.checkBox.setChecked(activity.groupModel.getAccounts().indexOfId(this.groupId) >= 0);
		this.checkBox.setText(this.name);
		this.checkBox.setOnCheckedChangeListener(this);
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			this.activity.groupModel.getAccounts()
					.add(new AccountElement(this.groupId, this.name));
		} else {
			this.activity.groupModel.getAccounts().removeById(this.groupId);
		}
	}
}
