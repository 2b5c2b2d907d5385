/*
 * Holds one currency name shown in ItemPickerDialog and whether it is ticked.
 */
package com.pelvelin.cashdroid.source;

final class CheckItem {
	final ItemPickerDialog owner;
	public CheckItem(ItemPickerDialog a_owner, String a_name) {
		this.owner = a_owner;
		this.name = a_name;
	}
	public final String name;
	public boolean checked;
}
