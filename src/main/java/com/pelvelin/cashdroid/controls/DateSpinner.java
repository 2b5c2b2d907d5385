/*
 * A spinner that shows a date as text and opens a date picker when tapped. setDate stores the date
 * and shows it in the default locale's medium date format, or clears the text when given null. The
 * date is kept across instance-state saves through DateSaveState. Click listeners are refused,
 * since a tap always opens the picker.
 */
package com.pelvelin.cashdroid.controls;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateSpinner extends TextSpinner {
	private Date date;
	DateSpinnerListener dateChangeListener;
	
	public DateSpinner(Context context) {
		super(context);
	}
    public DateSpinner(Context context, AttributeSet attrs) {
    	super(context, attrs);
	}
    public DateSpinner(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
	}

	public final Date getDate() {
		return date;
	}
	public final void setDateChangeListener(DateSpinnerListener listener) {
		dateChangeListener = listener;
	}
	public final void setDate(Date newDate) {
		date = newDate;
		setText(
			(date == null) ? null : 
			DateFormat.getDateInstance(DateFormat.MEDIUM).format(date));
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable passedState) {
		DateSaveState state = (DateSaveState) passedState;
		super.onRestoreInstanceState(state.getSuperState());
		// A null saved date leaves the current date as it is rather than clearing it.
		if (state.date != null) setDate(state.date);
	}
	@Override
	public Parcelable onSaveInstanceState() {
		DateSaveState state = new DateSaveState(super.onSaveInstanceState());
		state.date = date;
		return state;
	}
	@Override
	public boolean performClick() {
		// The picker opens on the current date, or on today while none is set. The chosen date is
		// passed back through DateChangeRelay.
		DatePickerHost pickerHost = new DatePickerHost();
		Context context = getContext();
		Date currentDate = date;
		DateChangeRelay changeDate = new DateChangeRelay(this);
		
    	Calendar cal = Calendar.getInstance();
        if (currentDate != null) cal.setTime(currentDate);
        // Calendar months are zero-based, matching the month argument DatePickerDialog takes, so
        // the values pass straight through.
        DatePickerDialog dialog = new DatePickerDialog(
 			context, new DatePickerListener(pickerHost, changeDate),
 			cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 
 			cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
		return true;
	}
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Throws for any listener, null included, so a tap cannot be redirected away from the
		// picker.
		throw new RuntimeException("setOnClickListener cannot be used with a DateSpinner.");
	}
}
