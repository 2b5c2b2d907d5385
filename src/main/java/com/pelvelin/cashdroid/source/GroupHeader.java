/*
 * A group title whose position of -1 makes GroupItemPicker open the group instead of reporting a
 * choice.
 */
package com.pelvelin.cashdroid.source;

final class GroupHeader extends PickerItem {
	final GroupItemPicker picker;

	public GroupHeader(GroupItemPicker owner, String name) {
		super(owner, name, -1);
		picker = owner;
	}
}
