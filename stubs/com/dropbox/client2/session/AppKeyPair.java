// Stand-in for the Dropbox 1.x SDK's app key pair (no registry serves that SDK): the folder stand-in
// signs nothing, so the key and secret are not kept.
package com.dropbox.client2.session;

public class AppKeyPair {
    public AppKeyPair(String key, String secret) {
    }
}
