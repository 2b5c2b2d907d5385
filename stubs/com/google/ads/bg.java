// Stand-in for a class of the ads SDK's internals, which no registry serves: only what bh.java uses.
package com.google.ads;

class bg {
    /** The mediation adapter that bh destroys. */
    com.google.ads.b.b g;

    /** Whether there is an adapter to destroy. */
    boolean h() {
        return g != null;
    }

    /** A name for the adapter, for the log. */
    String f() {
        return g == null ? "none" : g.getClass().getSimpleName();
    }
}
