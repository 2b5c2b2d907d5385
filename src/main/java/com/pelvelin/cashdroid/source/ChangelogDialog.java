/*
 * Shows a What's New dialog built from the changelog entries newer than a given version code, and
 * records the current version when the user closes it. The constructor collects the texts, and
 * show() does nothing when none was found. Both the OK button and cancelling save the version when
 * saving is allowed.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public final class ChangelogDialog extends AlertDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

	/**
	 * Set only when at least one non-empty entry was appended; the header text alone does not
	 * count.
	 */
	private boolean hasText;
	private boolean saveVersionOnDismiss;
	protected ChangelogDialog(Activity parent, int lastVersion) {
		super(parent);

		StringBuilder builder = new StringBuilder(parent.getText(R.string.Changelog));
		// Newest entries come first. For lastVersion 34, the checks against 37, 36 and 35 match,
		// adding Changelog2_6_2, Changelog2_6_1 and Changelog2_6_0 and nothing older.
		if (lastVersion < 37)
			appendText(builder, R.string.Changelog2_6_2);
		if (lastVersion < 36)
			appendText(builder, R.string.Changelog2_6_1);
		if (lastVersion < 35)
			appendText(builder, R.string.Changelog2_6_0);
		if (lastVersion < 34)
			appendText(builder, R.string.Changelog2_5_2);
		if (lastVersion < 33)
			appendText(builder, R.string.Changelog2_5_1);
		if (lastVersion < 32)
			appendText(builder, R.string.Changelog2_5);
		if (lastVersion < 31)
			appendText(builder, R.string.Changelog2_4);
		if (lastVersion < 28)
			appendText(builder, R.string.Changelog2_1_2);
		if (lastVersion < 27)
			appendText(builder, R.string.Changelog2_1_1);
		if (lastVersion < 26)
			appendText(builder, R.string.Changelog2_1);
		if (lastVersion < 25)
			appendText(builder, R.string.Changelog2_0_4);
		if (lastVersion < 24)
			appendText(builder, R.string.Changelog2_0_2);
		if (lastVersion < 23)
			appendText(builder, R.string.Changelog2_0_1);
		if (lastVersion < 22)
			appendText(builder, R.string.Changelog2_0);
		if (lastVersion < 20)
			appendText(builder, R.string.Changelog1_5_8);
		if (lastVersion < 19)
			appendText(builder, R.string.Changelog1_5);

		View view = LayoutInflater.from(parent).inflate(R.layout.changelog, null);
		TextView text = (TextView)view.findViewById(R.id.Text);
		text.setText(Html.fromHtml(builder.toString()));

		setOwnerActivity(parent);
		setIcon(android.R.drawable.ic_dialog_info);
		setTitle(R.string.MenuWhatsNew);
		setView(view);
		setButton(CashDroidApplication.getAppContext().getText(android.R.string.ok), this);
		setOnCancelListener(this);

		// A negative lastVersion still lets the dialog show but skips saving the version on close.
		saveVersionOnDismiss = (lastVersion >= 0);
	}

	private void appendText(StringBuilder target, int resourceId) {
		CharSequence text = getContext().getText(resourceId);
		if (text.length() > 0) {
			hasText = true;
			// Puts a blank line between texts; nothing is inserted while the builder is still
			// empty.
			if (target.length() > 0)
				target.append("<br><br>");
			target.append(text);
		}
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (saveVersionOnDismiss)
			FilterSettings.saveProgramVersion(CashDroidApplication.getVersionCode());
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (saveVersionOnDismiss)
			FilterSettings.saveProgramVersion(CashDroidApplication.getVersionCode());
	}

	@Override
	public final void show() {
		if (hasText)
			super.show();
	}

}
