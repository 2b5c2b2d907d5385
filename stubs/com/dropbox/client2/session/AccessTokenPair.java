// Stand-in for the Dropbox 1.x SDK's access token pair (no registry serves that SDK).
package com.dropbox.client2.session;

public class AccessTokenPair {
    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
