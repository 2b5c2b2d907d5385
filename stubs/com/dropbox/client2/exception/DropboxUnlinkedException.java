// Stand-in for the Dropbox 1.x SDK's "not linked" error (no registry serves that SDK).
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {
    public DropboxUnlinkedException() {
        super("Not linked to Dropbox");
    }
}
