// Stand-in for the Dropbox 1.x SDK's access token pair (no registry serves that SDK).
package com.dropbox.client2.c;

public class k {
    public final String a;
    public final String b;

    public k(String key, String secret) {
        this.a = key;
        this.b = secret;
    }
}
