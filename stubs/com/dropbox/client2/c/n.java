// Stand-in for the Dropbox 1.x SDK's access type (no registry serves that SDK): the one value DropboxSync names.
package com.dropbox.client2.c;

public enum n {
    APP_FOLDER
}
