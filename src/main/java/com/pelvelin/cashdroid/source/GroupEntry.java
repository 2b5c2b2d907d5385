/*
 * Holds one group row's database id and display label for GroupsAdapter.
 */
package com.pelvelin.cashdroid.source;

final class GroupEntry {
	final GroupsActivity owner;

	GroupEntry(GroupsActivity owner) {
		this.owner = owner;
	}

	public long rowId;
	public String label;
}
