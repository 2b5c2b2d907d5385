package com.pelvelin.cashdroid.source;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DropboxSync {
	private static final com.dropbox.client2.c.n accessType = com.dropbox.client2.c.n.APP_FOLDER;
	private com.dropbox.client2.a_2 api;
	public DropboxSync() {
		com.dropbox.client2.c.l appKeys = new com.dropbox.client2.c.l("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
		com.dropbox.client2.android.a_2 session = new com.dropbox.client2.android.a_2(appKeys, accessType);
		this.api = new com.dropbox.client2.a_2(session);
	}
	public List listFiles(FilenameFilter a_filter) {
		com.dropbox.client2.e entry = this.api.a("/", 0, true);
		List sources = new ArrayList<String>();
		for (com.dropbox.client2.e child : (List<com.dropbox.client2.e>) entry.n) {
			String name = child.a();
			if (a_filter.accept(null, name))
				sources.add(name);
		}
		Collections.sort(sources, new ReverseStringComparator(this));
		return sources;
	}
	public void authenticate() throws InterruptedException {
		AppSettings settings = new AppSettings();
		String key = settings.getDropboxKey();
		String secret = settings.getDropboxSecret();
		if (key != null && secret != null) {
		    com.dropbox.client2.c.k accessToken = new com.dropbox.client2.c.k(key, secret);
		    com.dropbox.client2.android.a_2 session = (com.dropbox.client2.android.a_2) this.api.a();
		    session.a(accessToken);
		} else
			throw new InterruptedException();
	}
	public void startSession(Context a_context) {
		com.dropbox.client2.android.a_2 session = (com.dropbox.client2.android.a_2) this.api.a();
		session.a(a_context);
	}
	public void upload(File a_source, String a_targetRemote) throws IOException {
		BufferedInputStream source = new BufferedInputStream(new FileInputStream(a_source), 16384);
		this.api.a("/" + a_targetRemote, source, a_source.length());
		source.close();
	}
	public void finishAuthentication() {
		com.dropbox.client2.android.a_2 session = (com.dropbox.client2.android.a_2) this.api.a();
		if (com.dropbox.client2.android.a_2.a()) {
		    session.b();
		    SettingsEditor settings = new SettingsEditor();
		    com.dropbox.client2.c.k accessToken = session.d();
		    settings.setDropboxKey(accessToken.a);
		    settings.setDropboxSecret(accessToken.b);
		    settings.commit();
		}
	}
	public void download(File a_target, String a_sourceRemote) throws IOException {
		BufferedOutputStream target = new BufferedOutputStream(new FileOutputStream(a_target), 16384);
		this.api.a("/" + a_sourceRemote, target);
		target.close();
	}
	public void deleteAll() {
		this.api.a("/", 1, false);
	}
}
