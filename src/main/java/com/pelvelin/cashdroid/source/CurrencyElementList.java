package com.pelvelin.cashdroid.source;

import java.util.ArrayList;

/**
 * A named list type for currency filter entries; it adds no behaviour.
 */
public final class CurrencyElementList extends ArrayList<CurrencyElement> {

}
