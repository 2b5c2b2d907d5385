package com.pelvelin.cashdroid.source;

/**
 * Implements the listener to be executed once the user requests logging out from Dropbox.
 */
final class CloudServicesListener implements Action
{
	final PreferenceCloudServicesActivity activity;

	/**
	 * Initializes a new instance of the {@link CloudServicesListener} class with the specified owner activity.
	 * 
	 * @param activity
	 *            the cloud services set-up activity
	 */
	CloudServicesListener(final PreferenceCloudServicesActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Gets called after an action is performed, that is, the user has just logged out from Dropbox.
	 */
	@Override
	public final void execute()
	{
		// When the user logs out, it just reset the stored Dropbox keys and secrets.
		SettingsEditor editor = new SettingsEditor();
		// Null values are used because hasDropboxCredentials treats only null as unset. Clearing
		// them also turns off isCloudBackup and isCloudAutoBackup.
		editor.setDropboxKey(null);
		editor.setDropboxSecret(null);
		// Neither value is persisted until commit.
		editor.commit();
	}
}
