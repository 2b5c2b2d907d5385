// Stand-in for the Dropbox 1.x SDK's Android session (no registry serves that SDK, and its sign-in
// service is not rebuilt): authorising succeeds at once, with a local token.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.c.k;
import com.dropbox.client2.c.l;
import com.dropbox.client2.c.n;

public class a_2 {
    /** Set by a sign-in that has not been finished yet. */
    private static boolean pending;
    private k token;

    public a_2(l appKeys, n accessType) {
    }

    /** Links the session with a stored token. */
    public void a(k accessToken) {
        token = accessToken;
    }

    /** Starts sign-in; the stand-in authorises at once. */
    public void a(Context context) {
        pending = true;
    }

    /** Whether a sign-in has succeeded and waits to be finished. */
    public static boolean a() {
        return pending;
    }

    /** Finishes the sign-in and links the session. */
    public void b() {
        pending = false;
        token = new k("local", "local");
    }

    /** The linked token, or null. */
    public k d() {
        return token;
    }

    /** Whether a token links the session. */
    public boolean isLinked() {
        return token != null;
    }
}
