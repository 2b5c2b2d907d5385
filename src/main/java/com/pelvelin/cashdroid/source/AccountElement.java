/*
 * Holds an account ID and its name as an immutable, serializable pair, whose string form is just
 * the name.
 */
package com.pelvelin.cashdroid.source;

import java.io.Serializable;

public final class AccountElement implements Serializable {

    public final long id;
    public final String name;
    
    public AccountElement(long id, String name) {
        this.id = id;
        this.name = name;
    }
    
    @Override
    public final String toString() {
        return name;
    }

}
