/*
 * Single-method callback that receives one BigDecimal value.
 */
package com.pelvelin.cashdroid.source;

import java.math.BigDecimal;

public interface DecimalCallback {
	void accept(BigDecimal value);
}
