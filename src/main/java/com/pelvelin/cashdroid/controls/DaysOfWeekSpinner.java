/*
 * A spinner that holds a set of selected weekdays as Calendar DAY_OF_WEEK values 1 to 7 and shows
 * them as short weekday names. Days are added or removed by passing a date, and the text is
 * rebuilt after every change, listed in week order starting at firstDayOfWeek. nextSelectedDate
 * searches from the start of a date's week. The selection survives instance-state saves as an
 * Integer array.
 */
package com.pelvelin.cashdroid.controls;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class DaysOfWeekSpinner extends TextSpinner {
	OnDaysChangedListener changeListener;
	Set selectedDays;
	
	private int firstDayOfWeek;
	
	public DaysOfWeekSpinner(Context context) {
		super(context);
		firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
	}
    public DaysOfWeekSpinner(Context context, AttributeSet attrs) {
    	super(context, attrs);
		firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
	}
    public DaysOfWeekSpinner(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
		firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
	}

    /**
     * Maps a position 0 to 6 in the displayed week to a Calendar day; example: with firstDayOfWeek
     * 2, index 0 gives 2 and index 6 gives (2 + 6 - 1) % 7 + 1 = 1.
     */
    int toDayOfWeek(int index) {
    	return (firstDayOfWeek + index - 1) % 7 + 1;
    }
	final void updateText() {
		StringBuilder sb = new StringBuilder();
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			int day = toDayOfWeek(i); 
			if (selectedDays.contains(day)) {
				if (sb.length() > 0) sb.append(", ");
				// getShortWeekdays is indexed by Calendar day constants 1 to 7, so the day value
				// picks its name directly.
				sb.append(weekdays[day]);
			}
		}
		setText(sb.toString());
	}
	private static int dayOfWeekOf(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_WEEK);
	}
    public final void setFirstDayOfWeek(int dayOfWeek) {
    	firstDayOfWeek = dayOfWeek;
		updateText();
	}
	public final void setDaysChangeListener(OnDaysChangedListener listener) {
		changeListener = listener;
	}
	public final void addDay(Date date) {
		selectedDays.add(dayOfWeekOf(date));
		updateText();
	}
	public final void setDays(Set days) {
		selectedDays.clear();
		selectedDays.addAll(days);
		updateText();
	}
	public final void removeDay(Date date) {
		selectedDays.remove(dayOfWeekOf(date));
		updateText();
	}
	public final Integer[] getDays() {
		// The array follows HashSet order, not week order.
		return (Integer[])selectedDays.toArray(new Integer[selectedDays.size()]);
	}
	
	public final Date nextSelectedDate(Date date) {
		// With no selected days, the date comes back unchanged.
		if (selectedDays.isEmpty()) return date;
		
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(date);
		// Steps back to the first day of the date's week; example: a Thursday (5) with
		// firstDayOfWeek 2 gives (5 + 7 - 2) % 7 = 3, so it moves back three days to Monday.
		cal.add(Calendar.DATE, -(cal.get(Calendar.DAY_OF_WEEK) + 7 - firstDayOfWeek) % 7);
		// Walks forward one day at a time to the first selected weekday, so the result can fall
		// before the given date. The walk ends within seven steps only if the set holds a value
		// from 1 to 7.
		while (!selectedDays.contains(cal.get(Calendar.DAY_OF_WEEK)))
			cal.add(Calendar.DATE, 1);
		return cal.getTime(); 
	}
	@Override
	protected final void initAdapter() {
		super.initAdapter();
		// Runs from the TextSpinner constructor, before this class's constructor bodies;
		// selectedDays has no field initializer, so the set made here is kept.
		selectedDays = new HashSet();
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable passedState) {
		DaysOfWeekSaveState state = (DaysOfWeekSaveState) passedState;
		super.onRestoreInstanceState(state.getSuperState());
		if (state.days != null) {
			Integer[] days = state.days;
			selectedDays.clear();
			// Replaces the whole selection with the saved days, not merging them.
			for (Integer day: days)
				selectedDays.add(day);
			updateText();
		}
	}
	@Override
	public Parcelable onSaveInstanceState() {
		DaysOfWeekSaveState state = new DaysOfWeekSaveState(super.onSaveInstanceState());
		state.days = getDays();
		return state;
	}
	@Override
	public boolean performClick() {
		new DaysOfWeekDialogBuilder(this).create().show();
		return true;
	}
}
