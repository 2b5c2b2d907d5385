/*
 * Named ArrayList of CheckedItem entries; it adds no behaviour.
 */
package com.pelvelin.cashdroid.source;

import java.util.ArrayList;

public final class ProjectList extends ArrayList<CheckedItem> {

}
