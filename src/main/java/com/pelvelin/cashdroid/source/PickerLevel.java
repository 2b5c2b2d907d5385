/*
 * GROUP shows headers and standalone entries, and ITEM shows one group's members.
 */
package com.pelvelin.cashdroid.source;

enum PickerLevel {
	GROUP, ITEM
}
