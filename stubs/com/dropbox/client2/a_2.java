// Stand-in for the Dropbox 1.x SDK's API (no registry serves that SDK): a folder of this machine, named
// by the system property "cashdroid.cloud.dir" (default: <tmp>/cashdroid-cloud), is the remote app
// folder. Paths are "/" + file name.
package com.dropbox.client2;

import com.dropbox.client2.a.i;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class a_2 {
    private final com.dropbox.client2.android.a_2 session;

    public a_2(com.dropbox.client2.android.a_2 session) {
        this.session = session;
    }

    public Object a() {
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
            throw new i();
        }
        return new File(root(), path.replaceFirst("^/+", ""));
    }

    /**
     * The entry at path. With list, its files are in n. A removal of 1 first deletes the files in
     * the folder.
     */
    public e a(String path, int removal, boolean list) {
        File folder = file(path);
        File[] files = folder.listFiles();
        if (removal == 1 && files != null) {
            for (File f : files) {
                if (f.isFile() && !f.delete()) {
                    throw new com.dropbox.client2.a.a_2("Cannot delete " + f.getName());
                }
            }
            files = folder.listFiles();
        }
        e entry = new e(folder.getName());
        if (list) {
            entry.n = new ArrayList<e>();
            for (File f : files) {
                if (f.isFile()) {
                    entry.n.add(new e(f.getName()));
                }
            }
        }
        return entry;
    }

    /** Puts the stream's content at path, replacing what is there. */
    public e a(String path, InputStream source, long length) {
        File target = file(path);
        try (OutputStream out = new FileOutputStream(target)) {
            copy(source, out);
        } catch (IOException ex) {
            throw new com.dropbox.client2.a.a_2(ex.getMessage());
        }
        return new e(target.getName());
    }

    /** Copies the file at path into the stream and flushes it. */
    public e a(String path, OutputStream target) {
        File source = file(path);
        if (!source.isFile()) {
            throw new com.dropbox.client2.a.a_2("Not found: " + path);
        }
        try (InputStream in = new FileInputStream(source)) {
            copy(in, target);
            target.flush();
        } catch (IOException ex) {
            throw new com.dropbox.client2.a.a_2(ex.getMessage());
        }
        return new e(source.getName());
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
