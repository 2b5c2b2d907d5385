/*
 * Kinds of stored entity a change notification can name; ALL_TYPES holds every constant.
 */
package com.pelvelin.cashdroid.source;

import java.util.EnumSet;

public enum EntityType {
	ACCOUNT, GROUP, CATEGORY, PROJECT, EXCHANGE, TRANSATION, SCHEDULED, BUDGET, REPORT;

	public static final EnumSet ALL_TYPES = EnumSet.allOf(EntityType.class);
}
