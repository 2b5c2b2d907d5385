// Stand-in for the Dropbox 1.x SDK's app key pair (no registry serves that SDK).
package com.dropbox.client2.c;

public class l {
    public final String a;
    public final String b;

    public l(String key, String secret) {
        this.a = key;
        this.b = secret;
    }
}
