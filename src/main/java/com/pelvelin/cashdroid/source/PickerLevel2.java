package com.pelvelin.cashdroid.source;

/**
 * HINT is the top list, ITEM lists names, SUB_ITEM lists one name's sub-items.
 */
enum PickerLevel2 {
	HINT, ITEM, SUB_ITEM;
}
