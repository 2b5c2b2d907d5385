// Stand-in for the ads SDK's mediation adapter type, which no registry serves: bh.java only names it.
package com.google.ads.b;

public interface b {
}
