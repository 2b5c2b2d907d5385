/*
 * Tracks one tooltip through forward-only states and persists under its key how many times it
 * reached the seen step. The constructor reads that count from the Tooltips preferences, and
 * showIfNeeded shows the message as a toast while the count is below three. The mark methods and
 * both restoreState overloads all go through advanceState, so within one instance the state never
 * goes down.
 */
package com.pelvelin.cashdroid.source;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

public final class TooltipState {

	private final String key;

	/**
	 * States are 0 for not shown, 1 for shown and 3 for completed; 2 exists only inside
	 * advanceState.
	 */
	private int state;

	/**
	 * Read once in the constructor; a commit in advanceState does not update this field.
	 */
	private int shownCount;

	public TooltipState(String key) {
		this.key = key;
		state = 0;

		shownCount = TooltipPreferences.getPreferences().getInt(this.key, 0);
	}

	// The state only moves forward; reaching state 2 counts one showing
	// (at most three are stored) and then jumps to the final state 3.
	public void advanceState(int newState) {
		// Lower or equal values are ignored; for example, restoring 1 while at 3 changes nothing.
		if (state < newState) {
			state = newState;
			if (state == 2) {
				// The stored count stops growing at 3: a count of 2 is written as 3, and a count
				// of 3 writes nothing.
				if (shownCount < 3) {
					SharedPreferences.Editor editor = TooltipPreferences.getPreferences().edit();
					editor.putInt(key, shownCount + 1);
					editor.commit();
				}
				state = 3;
			}
		}
	}

	public void showIfNeeded(Context context, int messageId) {
		// The toast appears only from state 0 while fewer than three showings are counted; with a
		// stored count of 3, it never appears.
		if (state == 0 && shownCount < 3) {
			Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
			advanceState(1);
		}
	}

	public void restoreState(Intent intent) {
		// The current state is the default when the intent lacks the key, which leaves the state
		// unchanged.
		advanceState(intent.getIntExtra(key, state));
	}

	public void markShown() {
		advanceState(1);
	}

	public String getKey() {
		return key;
	}

	public int getState() {
		return state;
	}

	public boolean isShown() {
		// True only in state 1; after markSeen the state is 3, so this turns false.
		return state == 1;
	}

	public void markSeen() {
		advanceState(2);
	}

	public boolean isCompleted() {
		return state == 3;
	}

	public void markCompleted() {
		// Jumping straight to 3 skips state 2, so no showing is counted.
		advanceState(3);
	}

	public void saveState(Bundle bundle) {
		// Written under the tooltip's key, which restoreState(Bundle) reads back.
		bundle.putInt(key, state);
	}

	public void restoreState(Bundle bundle) {
		// A null bundle, as on a first creation, leaves the state unchanged.
		if (bundle != null) {
			advanceState(bundle.getInt(key, state));
		}
	}
}
