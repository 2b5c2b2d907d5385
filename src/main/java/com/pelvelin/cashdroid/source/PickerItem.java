/*
 * An entry in GroupItemPicker: a display name plus the integer value reported on selection, with
 * -1 reserved for group headers.
 */
package com.pelvelin.cashdroid.source;

class PickerItem {
	final GroupItemPicker owner;
	public final String name;
	public final int position;

	public PickerItem(GroupItemPicker owner, String name, int position) {
		this.owner = owner;
		this.name = name;
		this.position = position;
	}

	@Override
	public boolean equals(Object another) {
		if (another instanceof PickerItem) {
			PickerItem pickerItem = (PickerItem) another;
			// Equality uses name and position, and hashCode multiplies the same two, so equal
			// items hash alike. toString supplies the text ArrayAdapter shows.
			return this.position == pickerItem.position
					&& this.name.equals(pickerItem.name);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.name.hashCode() * this.position;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
