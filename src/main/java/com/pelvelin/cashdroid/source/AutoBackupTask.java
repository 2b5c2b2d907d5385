/*
 * Runs a backup with fixed automatic-backup file naming and, once the backup reports done, stores
 * today's date in the settings as the last automatic backup.
 */
package com.pelvelin.cashdroid.source;

final class AutoBackupTask extends BackupTask {

	final AutoBackupService service;

	public AutoBackupTask(AutoBackupService service, boolean toCloud) {
		super(toCloud);
		this.service = service;
	}

	@Override
	protected final String getFileNamePrefix() {
		return "AutoBackup";
	}

	@Override
	protected final String getDateFormat() {
		// In date-format pattern syntax, quoted text is literal, so only yyyy-MM-dd is filled in.
		return "'AutoBackup 'yyyy-MM-dd'.cdb'";
	}

	@Override
	protected final void onBackupDone() {
		// save backup time in settings
		SettingsEditor settings = new SettingsEditor();
		settings.setAutoBackupDate(CashUtils.getToday().getTime());
		settings.commit();
	}
	
}
