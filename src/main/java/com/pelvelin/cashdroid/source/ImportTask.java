/*
 * Imports a QIF file, or another format through a subclass's parser, into the database.
 * chooseAndImport lists candidate files and hands the pick to a StringCallback, with null meaning
 * the cloud entry. A null fileName makes doWork download a file from Dropbox first. The worker
 * thread blocks on chooser dialogs for the cloud file and the account, then runs the whole import
 * in one transaction. It reports the counts or any error as messages.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ImportTask extends ImportCache {
	private ImportParser importer;
	private Account account;
	String fileName;

	public ImportTask(final String fileName) {
		this.fileName = fileName;
	}

	public static void chooseAndImport(final Activity activity,
			final StringCallback callback) {
		File appFolder = CashUtils.getAppFolder();
		// A null app folder means storage is unavailable, which is reported at the end.
		if (appFolder != null) {
			String[] sFileNames = appFolder.list(new ImportFileFilter());
			List choices = new ArrayList();
			if (sFileNames != null && sFileNames.length > 0) {
				// Sorting is case-sensitive, so "B.qif" comes before "a.qif".
				Arrays.sort(sFileNames, new StringOrderComparator());
				int fileNameCount = sFileNames.length;
				for (int i = 0; i < fileNameCount; i++) {
					choices.add(sFileNames[i]);
				}
			}

			int cloudCount = 0;
			// The cloud entry goes first, so with [cloud, a.qif, b.csv] and index 1, row 0 yields
			// null through ChoiceClickListener and row 2 yields "b.csv".
			if (FilterSettings.isCloudBackup()) {
				choices.add(
						0,
						CashDroidApplication.getAppContext().getString(
								R.string.import_from_dropbox));
				cloudCount = 1;
			}
			if (choices.size() > 0) {
				// If the cloud entry is the only choice, the dialog is skipped and the callback
				// receives null at once.
				if (choices.size() > cloudCount) {
					Dialog choiceDialog = Dialogs.createChoiceDialog(activity,
							R.string.import_title, choices, -1, new ChoiceClickListener(
									cloudCount, callback, choices), null);
					choiceDialog.setOwnerActivity(activity);
					choiceDialog.show();
					return;
				}
				callback.onChosen(null);
				return;
			}
			Dialogs.showMessageRes(activity, R.string.import_title,
					R.string.no_import_files);
			return;
		}
		Dialogs.showMessageRes(activity, R.string.import_title,
				R.string.storage_unavailable);
	}

	protected final Account resolveAccount(
			final SQLiteDatabase database) throws InterruptedException {
		// The account is asked for once and reused for the rest of the import.
		if (this.account == null) {
			ArrayList accountNames = new ArrayList();
			Cursor cursor = database
					.rawQuery(
							"SELECT Name FROM Accounts ORDER BY Closed, Position, Name",
							null);
			try {
				while (cursor.moveToNext()) {
					accountNames.add(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}

			// With no accounts the import aborts with a message.
			if (accountNames.size() <= 0) {
				throw new InterruptedException(CashDroidApplication.getAppContext()
						.getString(R.string.no_accounts));
			}

			AccountChooser accountChooser = new AccountChooser(this,
					accountNames);
			// postUi runs while the lock is held, so the chooser's notify cannot happen before
			// wait releases the monitor.
			synchronized (accountChooser) {
				this.postUi(accountChooser);
				accountChooser.wait();
				// A null choice means the user backed out, which aborts the import.
				if (accountChooser.getChosen() == null) {
					throw new InterruptedException();
				}
				this.account = findAccount(database, accountChooser.getChosen());
			}
		}
		return this.account;
	}

	@Override
	protected void doWork() throws InterruptedException {
		File fileToUse = null;
		try {
			try {
				File importFile;
				// The cloud path downloads into a temporary file in the app folder, which the
				// outer finally deletes.
				if (this.fileName == null) {
					fileToUse = File.createTempFile("Dropbox",
							null, new File(CashUtils.getFolderPath()));
					fileToUse.deleteOnExit();
					DropboxSync dropboxSync = new DropboxSync();
					dropboxSync.authenticate();
					List fileNames = dropboxSync.listFiles(new ImportFileFilter());
					if (fileNames.size() <= 0) {
						throw new InterruptedException(CashDroidApplication.getAppContext()
								.getString(R.string.no_dropbox_import_files));
					}
					ImportFileChooser fileChooser = new ImportFileChooser(this,
							fileNames);
					synchronized (fileChooser) {
						this.postUi(fileChooser);
						fileChooser.wait();
					}
					// The chooser sets fileName, so a value still null here means nothing was
					// picked.
					if (this.fileName == null) {
						throw new InterruptedException();
					}
					dropboxSync.download(fileToUse, this.fileName);
					importFile = fileToUse;
				} else {
					// A local file is read from the app folder path joined with the chosen name.
					importFile = new File(CashUtils.getFolderPath() + this.fileName);
				}
				DatabaseManager.register(this);
				try {
					SQLiteDatabase database = DatabaseManager.getDatabase();
					database.beginTransaction();
					try {
						// The parser is picked from fileName's extension. On the cloud path that
						// is the downloaded file's remote name.
						if (this.fileName.toLowerCase().endsWith(".qif")) {
							this.importer = new QifImporter(database, this);
						} else {
							this.importer = this.createImporter();
						}
						this.importer.openFile(importFile);
						// Any exception from openFile skips this line, so endTransaction rolls the
						// partial import back.
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
					// Listeners hear about all entity types only after the transaction has ended.
					ChangeNotifier.notifyTypes(EntityType.ALL_TYPES);
				} finally {
					DatabaseManager.unregister(this);
				}
			} finally {
				if (fileToUse != null) {
					fileToUse.delete();
				}
			}

			// The toast shows the parser's added and updated counts.
			this.postToast(CashUtils.formatResource(
					R.string.import_summary,
					Long.valueOf(this.importer.getAddedCount()),
					Long.valueOf(this.importer.getUpdatedCount())));
		} catch (IOException e) {
			this.showMessage(e.getLocalizedMessage());
		} catch (com.dropbox.client2.exception.DropboxUnlinkedException e) {
			this.showResMessage(R.string.dropbox_unlinked);
		} catch (com.dropbox.client2.exception.DropboxException e) {
			this.showFormattedMessage(R.string.dropbox_error,
					new Object[] { e.getLocalizedMessage() });
		} catch (SQLiteException e) {
			this.showMessage(e.getLocalizedMessage());
		} catch (UserInterruptedException e) {
			// String.valueOf turns a null message into "null", and the parser's current line
			// number is appended.
			String message = String.valueOf(e.getLocalizedMessage());
			this.showMessage(message
					+ CashUtils.formatResource(R.string.at_line,
							new Object[] { Long.valueOf(this.importer.getLineNumber()) }));
		}
	}

	protected abstract ImportParser createImporter();

	@Override
	protected final int getProgressStyle() {
		// Spinner while fileName is null (cloud path), horizontal bar otherwise. Once a cloud pick
		// sets fileName, this returns the horizontal style, and getMessage likewise switches to
		// the importing text.
		return this.fileName == null ? ProgressDialog.STYLE_SPINNER
				: ProgressDialog.STYLE_HORIZONTAL;
	}

	@Override
	protected final CharSequence getMessage() {
		return this.fileName == null ? CashDroidApplication.getAppContext()
				.getText(R.string.dropbox_loading) : CashDroidApplication.getAppContext()
				.getText(R.string.importing);
	}
}
