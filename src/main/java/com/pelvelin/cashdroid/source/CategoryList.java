package com.pelvelin.cashdroid.source;

import java.util.ArrayList;

/**
 * A named list type for category filter entries; it adds no behaviour.
 */
public final class CategoryList extends ArrayList<LabeledItem> {

}
