// Stand-in for the Dropbox 1.x SDK's app key pair (no registry serves that SDK).
package com.dropbox.client2.session;

public class AppKeyPair {
    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
