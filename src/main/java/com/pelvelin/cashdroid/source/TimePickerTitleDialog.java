package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Displays a {@link TimePickerDialog} with the specified localized prefix title.
 */
final class TimePickerTitleDialog extends TimePickerDialog
{
	final PreferenceDisplayActivity activity;

	/**
	 * Initializes a new instance of the {@link TimePickerTitleDialog} class with the specified owner activity, context
	 * and current time.
	 * 
	 * @param activity
	 *            current activity
	 * @param context
	 *            application context
	 * @param time
	 *            current dialog time
	 */
	public TimePickerTitleDialog(final PreferenceDisplayActivity activity, final Context context, final Date time)
	{
		// The activity serves both as the time-set listener and as the source of the 12- or
		// 24-hour setting. Hours and minutes are read from the date in local time.
		super(context, activity, time.getHours(), time.getMinutes(), DateFormat.is24HourFormat(activity));
		// Every title set on this dialog, including the ones TimePickerDialog sets itself, gets
		// the localized prefix.
		this.activity = activity;
	}

	/**
	 * Sets the specified dialog title prefixed by a localized string.
	 */
	@Override
	public final void setTitle(CharSequence title)
	{
		// Apply the prefixed title.
		super.setTitle(new StringBuilder(getContext().getString(R.string.timePickerTitlePrefix)).append(" ")
			.append(title).toString());
	}
}
