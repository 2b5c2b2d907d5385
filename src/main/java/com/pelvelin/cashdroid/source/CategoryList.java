package com.pelvelin.cashdroid.source;

import java.util.ArrayList;

/**
 * A named list type for categories; it adds no behaviour.
 */
public final class CategoryList extends ArrayList<Category> {

}
