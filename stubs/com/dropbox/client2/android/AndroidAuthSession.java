// Stand-in for the Dropbox 1.x SDK's Android session (no registry serves that SDK, and its sign-in
// service is not rebuilt): authorising succeeds at once, with a local token.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession {
    /** Set by a sign-in that has not been finished yet. */
    private static boolean pending;
    private AccessTokenPair token;

    public AndroidAuthSession(AppKeyPair appKeys, Session.AccessType accessType) {
    }

    /** Links the session with a stored token. */
    public void setAccessTokenPair(AccessTokenPair accessToken) {
        token = accessToken;
    }

    /** Starts sign-in; the stand-in authorises at once. */
    public void startAuthentication(Context context) {
        // Only sets a flag, where the SDK opens Dropbox's sign-in; finishAuthentication then links
        // the session with a fixed "local" token and not one issued by Dropbox.
        pending = true;
    }

    /** Whether a sign-in has succeeded and waits to be finished. */
    public static boolean authenticationSuccessful() {
        return pending;
    }

    /** Finishes the sign-in and links the session. */
    public void finishAuthentication() {
        pending = false;
        token = new AccessTokenPair("local", "local");
    }

    /** The linked token, or null. */
    public AccessTokenPair getAccessTokenPair() {
        return token;
    }

    /** Whether a token links the session. */
    public boolean isLinked() {
        return token != null;
    }
}
