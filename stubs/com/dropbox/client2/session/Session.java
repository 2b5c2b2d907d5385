// Stand-in for the Dropbox 1.x SDK's session and its access type (no registry serves that SDK): the
// one access type value DropboxSync names.
package com.dropbox.client2.session;

public interface Session {
    enum AccessType {
        APP_FOLDER
    }
}
