// Stand-in for the Dropbox 1.x SDK's API (no registry serves that SDK): a folder of this machine, named
// by the system property "cashdroid.cloud.dir" (default: <tmp>/cashdroid-cloud), is the remote app
// folder. Paths are "/" + file name.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI {
    private final AndroidAuthSession session;

    public DropboxAPI(AndroidAuthSession session) {
        this.session = session;
    }

    /**
     * Returns Object, where the SDK's DropboxAPI is a generic class whose getSession returns its
     * session type.
     */
    public Object getSession() {
        return session;
    }

    private static File root() {
        File dir = new File(System.getProperty("cashdroid.cloud.dir",
                new File(System.getProperty("java.io.tmpdir"), "cashdroid-cloud").getPath()));
        dir.mkdirs();
        return dir;
    }

    private File file(String path) {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
        // Leading slashes are stripped so that "/a" names a file in the local root folder, where
        // the SDK would send the path to Dropbox's servers.
        return new File(root(), path.replaceFirst("^/+", ""));
    }

    /** The entry at path. With list, its files are in contents. The stand-in has no file limit. */
    public Entry metadata(String path, int fileLimit, boolean list) {
        File folder = file(path);
        Entry entry = new Entry(folder.getName());
        if (list) {
            entry.contents = new ArrayList<Entry>();
            for (File f : folder.listFiles()) {
                if (f.isFile()) {
                    entry.contents.add(new Entry(f.getName()));
                }
            }
        }
        return entry;
    }

    /**
     * Deletes the files in the folder at path. The stand-in takes the file limit and list flag
     * that DropboxSync passes with the path, and does not use them.
     */
    public void delete(String path, int fileLimit, boolean list) {
        File[] files = file(path).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && !f.delete()) {
                    throw new DropboxException("Cannot delete " + f.getName());
                }
            }
        }
    }

    /** Puts the stream's content at path, replacing what is there. */
    public Entry putFileOverwrite(String path, InputStream source, long length) {
        File target = file(path);
        try (OutputStream out = new FileOutputStream(target)) {
            copy(source, out);
        } catch (IOException ex) {
            throw new DropboxException(ex.getMessage());
        }
        return new Entry(target.getName());
    }

    /** Copies the file at path into the stream and flushes it. */
    public Entry getFile(String path, OutputStream target) {
        File source = file(path);
        if (!source.isFile()) {
            throw new DropboxException("Not found: " + path);
        }
        try (InputStream in = new FileInputStream(source)) {
            copy(in, target);
            target.flush();
        } catch (IOException ex) {
            throw new DropboxException(ex.getMessage());
        }
        return new Entry(source.getName());
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }

    // Stand-in for the Dropbox 1.x SDK's folder entry.
    public static class Entry {
        private final String name;
        /** The entries of a folder; null for a file. */
        public List<Entry> contents;

        Entry(String name) {
            this.name = name;
        }

        /** The entry's file name. */
        public String fileName() {
            return name;
        }
    }
}
