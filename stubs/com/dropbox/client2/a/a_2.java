// Stand-in for the Dropbox 1.x SDK's general error (no registry serves that SDK).
package com.dropbox.client2.a;

public class a_2 extends RuntimeException {
    public a_2(String message) {
        super(message);
    }
}
