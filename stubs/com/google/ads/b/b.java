// Stand-in for the ads SDK's mediation adapter type, which no registry serves: only what bh.java calls.
package com.google.ads.b;

public interface b {
    /** Releases what the adapter holds. */
    void destroy();
}
