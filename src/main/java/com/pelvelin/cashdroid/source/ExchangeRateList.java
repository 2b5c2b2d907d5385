package com.pelvelin.cashdroid.source;

import java.util.ArrayList;

/**
 * A named list type for exchange rates; it adds no behaviour.
 */
public final class ExchangeRateList extends ArrayList<ExchangeRate> {

}
