// Stand-in for the Dropbox 1.x SDK's "not linked" error (no registry serves that SDK).
package com.dropbox.client2.a;

public class i extends a_2 {
    public i() {
        super("Not linked to Dropbox");
    }
}
