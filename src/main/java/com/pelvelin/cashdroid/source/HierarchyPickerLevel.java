/*
 * Declaration order gives HINT, ITEM and SUB_ITEM the ordinals 0, 1 and 2.
 */
package com.pelvelin.cashdroid.source;

/**
 * HINT is the top list, ITEM lists names, SUB_ITEM lists one name's sub-items.
 */
enum HierarchyPickerLevel {
	HINT, ITEM, SUB_ITEM;
}
