/*
 * One selectable entry for AccountPickerDialog: id and name are fixed at construction, while
 * selected can change.
 */
package com.pelvelin.cashdroid.source;

final class IdNamePair {
	final AccountPickerDialog owner;
	
	public IdNamePair(AccountPickerDialog owner, long id, String name) {
		this.owner = owner;
		this.id = id;
		this.name = name;
	}

	final public long id;
	final public String name;
	public boolean selected;
}
