// Stand-in for the ads SDK's logger, which no registry serves: only what bh.java calls.
package com.google.ads.util;

import android.util.Log;

public final class d {
    private d() {
    }

    /** Debug log. */
    public static void a(String message) {
        Log.d("Ads", message);
    }

    /** Error log. */
    public static void b(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
