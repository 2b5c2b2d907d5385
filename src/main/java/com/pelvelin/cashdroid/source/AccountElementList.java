/*
 * Adds linear searches by ID to a list of AccountElement; both lookups act only on the first entry
 * with a matching ID.
 */
package com.pelvelin.cashdroid.source;

import java.util.ArrayList;

/**
 * A list of AccountElement with lookups by id.
 */
public final class AccountElementList extends ArrayList<AccountElement> {

    /**
     * Returns -1 when no entry has the ID.
     */
    public final int indexOfId(long id) {
        int result = -1;
        for (int i = 0; i < size(); i++)
            if (get(i).id == id) {
                result = i;
                break;
            }
        return result;
    }
    
    /**
     * Returns whether an entry was removed; any later entry with the same ID stays in the list.
     */
    public final boolean removeById(long id) {
        boolean result = false;
        for (int i = 0; i < size(); i++)
            if (get(i).id == id) {
                remove(i);
                result = true;
                break;
            }
        return result;
    }
    
}
