// Stand-in for the Dropbox 1.x SDK's general error (no registry serves that SDK); unchecked here, as
// DropboxSync declares none.
package com.dropbox.client2.exception;

public class DropboxException extends RuntimeException {
    public DropboxException(String message) {
        super(message);
    }
}
