// Stand-in for the Dropbox 1.x SDK's folder entry (no registry serves that SDK).
package com.dropbox.client2;

import java.util.List;

public class e {
    private final String name;
    /** The entries of a folder; null for a file. */
    public List<e> n;

    e(String name) {
        this.name = name;
    }

    /** The entry's file name. */
    public String a() {
        return name;
    }
}
