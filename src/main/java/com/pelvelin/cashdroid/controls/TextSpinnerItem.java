/*
 * The single adapter item of a TextSpinner; its toString supplies the text the adapter displays.
 */
package com.pelvelin.cashdroid.controls;

final class TextSpinnerItem {
	public String text;
	final TextSpinner spinner;
	
	TextSpinnerItem(TextSpinner spinner) {
		this.spinner = spinner;
	}
	public final String toString() {
		return text;
	}
}
