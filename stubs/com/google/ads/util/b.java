// Stand-in for the ads SDK's thread check, which no registry serves: only what bh.java calls.
package com.google.ads.util;

public final class b {
    private b() {
    }

    /** Checks that the given object is there. */
    public static void a(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("null");
        }
    }
}
