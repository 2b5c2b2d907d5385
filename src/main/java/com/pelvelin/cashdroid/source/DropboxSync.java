/*
 * Moves backup files to and from the app's Dropbox folder through the Dropbox API. A first login
 * runs startSession, then finishAuthentication once the user returns, which stores the granted
 * token pair in settings. Later uses call authenticate to load that pair into the session before
 * listFiles, upload, download or deleteAll. Remote paths are file names under the folder root.
 */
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
	/**
	 * APP_FOLDER access roots every path in the app's own folder.
	 */
	private static final com.dropbox.client2.session.Session.AccessType accessType = com.dropbox.client2.session.Session.AccessType.APP_FOLDER;
	private com.dropbox.client2.DropboxAPI api;
	public DropboxSync() {
		com.dropbox.client2.session.AppKeyPair appKeys = new com.dropbox.client2.session.AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
		com.dropbox.client2.android.AndroidAuthSession session = new com.dropbox.client2.android.AndroidAuthSession(appKeys, accessType);
		this.api = new com.dropbox.client2.DropboxAPI(session);
	}
	/**
	 * Only the root folder's direct entries are listed, and the filter sees each name with a null
	 * directory. Names come back in descending order, so c, a, b are returned as c, b, a.
	 */
	public List listFiles(FilenameFilter a_filter) {
		com.dropbox.client2.DropboxAPI.Entry entry = this.api.metadata("/", 0, true);
		List sources = new ArrayList<String>();
		for (com.dropbox.client2.DropboxAPI.Entry child : entry.contents) {
			String name = child.fileName();
			if (a_filter.accept(null, name))
				sources.add(name);
		}
		Collections.sort(sources, new ReverseStringComparator(this));
		return sources;
	}
	/**
	 * Throws InterruptedException when no token pair has been stored, which is the case before a
	 * successful finishAuthentication.
	 */
	public void authenticate() throws InterruptedException {
		AppSettings settings = new AppSettings();
		String key = settings.getDropboxKey();
		String secret = settings.getDropboxSecret();
		if (key != null && secret != null) {
		    com.dropbox.client2.session.AccessTokenPair accessToken = new com.dropbox.client2.session.AccessTokenPair(key, secret);
		    com.dropbox.client2.android.AndroidAuthSession session = (com.dropbox.client2.android.AndroidAuthSession) this.api.getSession();
		    session.setAccessTokenPair(accessToken);
		} else
			throw new InterruptedException();
	}
	public void startSession(Context a_context) {
		com.dropbox.client2.android.AndroidAuthSession session = (com.dropbox.client2.android.AndroidAuthSession) this.api.getSession();
		session.startAuthentication(a_context);
	}
	/**
	 * A remote file of the same name is overwritten; the local file length is passed as the upload
	 * size.
	 */
	public void upload(File a_source, String a_targetRemote) throws IOException {
		BufferedInputStream source = new BufferedInputStream(new FileInputStream(a_source), 16384);
		this.api.putFileOverwrite("/" + a_targetRemote, source, a_source.length());
		source.close();
	}
	/**
	 * Does nothing unless the authentication flow reported success. On success the new key and
	 * secret are saved and committed for authenticate to reuse.
	 */
	public void finishAuthentication() {
		com.dropbox.client2.android.AndroidAuthSession session = (com.dropbox.client2.android.AndroidAuthSession) this.api.getSession();
		if (com.dropbox.client2.android.AndroidAuthSession.authenticationSuccessful()) {
		    session.finishAuthentication();
		    SettingsEditor settings = new SettingsEditor();
		    com.dropbox.client2.session.AccessTokenPair accessToken = session.getAccessTokenPair();
		    settings.setDropboxKey(accessToken.key);
		    settings.setDropboxSecret(accessToken.secret);
		    settings.commit();
		}
	}
	public void download(File a_target, String a_sourceRemote) throws IOException {
		BufferedOutputStream target = new BufferedOutputStream(new FileOutputStream(a_target), 16384);
		this.api.getFile("/" + a_sourceRemote, target);
		target.close();
	}
	/**
	 * Asks the API to delete the root path of the app folder.
	 */
	public void deleteAll() {
		this.api.delete("/", 1, false);
	}
}
