/*
 * Restores the app's whole data set from a backup file, taken either from the local app folder or
 * downloaded from Dropbox. doWork opens the file through a 16 KB buffer,
 * CryptoStreams.wrapInputStream and GZIP, and feeds the result to an XML pull parser. It then
 * clears the database and rebuilds it inside one SQLite transaction, and the transaction is marked
 * successful only if parseDocument finishes. parseDocument dispatches each top-level section to a
 * parse method. Each parse method handles tags at one fixed depth and returns at the first
 * shallower token, so the caller's loop resumes from there. totalBytes and databaseVersion are set
 * before parsing and read by every parse method, for progress and for legacy format rules.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Загрузка данных из бекапа
 */
public final class RestoreTask extends ImportCache {
	/**
	 * Bytes available on the buffered file stream just before parsing starts. It is the
	 * denominator of every progress percentage: with 200000 here and 50000 still available,
	 * progress is (200000 - 50000) * 100 / 200000 = 75.
	 */
	private long totalBytes;
	/**
	 * Format version read from the root tag's "database" attribute. Values below 34 turn on legacy
	 * handling of schedule patterns in parseTransactions and of valueless ViewKind entries in
	 * parseOptions.
	 */
	private int databaseVersion;
	/**
	 * Имя файла резервной копии
	 */
	String fileName;
	/**
	 * Формат чисел для парсинга
	 */
	private DecimalFormat amountFormat;

	/**
	 * Конструктор загрузки из резервной копии
	 * @param path имя локального файла резервной копии
	 *        или null для выбора копии в Dropbox
	 */
	public RestoreTask(String path) {
		// A null path makes doWork list and download backups from Dropbox. It also selects the
		// spinner progress style and the R.string.Renaming message.
		fileName = path;
		DecimalFormatSymbols symb = new DecimalFormatSymbols();
		// В некоторых локалях, например польской, десятичной точкой
		// по умолчанию является не точка, а запятая
		symb.setDecimalSeparator('.');
		// The pattern has no grouping, and with the symbols above "12.50" parses with '.' as the
		// decimal separator whatever the device locale is.
		amountFormat = new DecimalFormat("#0.0#", symb);
		// With this flag set, parse returns BigDecimal for ordinary numbers, which is why
		// parseAmount can cast its result.
		amountFormat.setParseBigDecimal(true);
	}

	/**
	 * Turns a backup amount string into a BigDecimal. DecimalFormat returns a Double rather than a
	 * BigDecimal for special values such as infinity or NaN; the resulting ClassCastException is
	 * mapped to the zero amount. Text that cannot be parsed from its start becomes an XML-format
	 * error instead.
	 */
	private BigDecimal parseAmount(String amount) throws UserInterruptedException {
		try {
			return (BigDecimal) amountFormat.parse(amount);
		}catch (ClassCastException e) {
			return MoneyUtils.getZeroAmount();
		}catch (ParseException e) { throw new UserInterruptedException(R.string.Exceptions_XML); }
	}

	/**
	 * Builds the list of restore sources and either asks the user to pick one or starts a restore
	 * directly. Local backups are the names matched by CdbFileFilter in the app folder. When cloud
	 * backup is enabled, an R.string.data_all entry is put in front of them, and listIndex counts
	 * these leading non-file entries for BackupChoiceListener.
	 */
	public static void chooseBackupFile(final Activity activity, TaskListener listener) {
		File folder = CashUtils.getAppFolder();
		if (folder != null) {
			// File.list returns null if the folder cannot be read; that case is treated the same
			// as an empty folder.
			String[] filenames = folder.list(new CdbFileFilter());
			ArrayList<String> items = new ArrayList<String>();
			if ((filenames != null) && (filenames.length > 0)) {
				// The names are ordered with DescendingStringComparator before they are shown.
				Arrays.sort(filenames, new DescendingStringComparator());
				for (String name : filenames) items.add(name);
			}
			// Example: cloud backup on with files "b" and "a" gives items [data_all, b, a] and
			// listIndex 1. The choice dialog then maps the tapped position to either the cloud
			// entry or a file.
			int listIndex = 0;
			if (FilterSettings.isCloudBackup()) {
				items.add(listIndex, CashDroidApplication.getAppContext().getString(R.string.data_all));
				listIndex++;
			}
			// Empty list: cloud backup is off and there are no local files, so the user only gets
			// the Backup_NoFiles message.
			if (items.size() > 0) {
				// If the list holds only the cloud entry (size equals listIndex), there is nothing
				// to choose. A Dropbox restore, RestoreTask(null), starts without a dialog.
				if (items.size() > listIndex) {
					Dialog dialog = Dialogs.createChoiceDialog(activity,
						R.string.dropbox_restore, items, -1,
						new BackupChoiceListener(listIndex, items, activity, listener), null);
					dialog.setOwnerActivity(activity);
					dialog.show();
				}else listener.onTaskStart(new RestoreTask(null));
			}else Dialogs.showMessageRes(activity, R.string.dropbox_restore, R.string.Backup_NoFiles);
		}else Dialogs.showMessageRes(activity, R.string.dropbox_restore, R.string.Exceptions_NoFolder);
	}

	/**
	 * Заполнить список счетов
	 * @param list список для наполнения
	 * @param xml текущий разбираемый документ
	 * @param db база данных для получения идентификаторов счетов
	 * @param stream текущий поток
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws XmlPullParserException
	 */
	private void parseAccounts(
		AccountElementList list, XmlPullParser xml,
		SQLiteDatabase db,InputStream stream)
			throws IOException, InterruptedException, XmlPullParserException {
		// The caller must leave the parser on an <Accounts> start tag at depth 4, inside a budget
		// or report. Each depth-5 Account is resolved to its database id through loadAccount by
		// name. A missing or empty Name aborts the restore with the XML-format error.
		while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
			// Tags at depth 5 other than Account are passed over without being recorded.
			if ((xml.getDepth() == 5) && (xml.getEventType() == XmlPullParser.START_TAG)) {
				if (xml.getName().equalsIgnoreCase("Account")) {
					String accountName = xml.getAttributeValue(null, "Name");
					if ((accountName == null) || (accountName.length() == 0)) {
						throw new UserInterruptedException(R.string.Exceptions_XML);
					}else {
						Account account = loadAccount(db, accountName);
						list.add(new AccountElement(account.getId(), accountName));
					}
					// Skips everything inside the Account element. It stops on the first token
					// shallower than 6, normally the Account's own end tag, so nested content is
					// never read as a sibling.
					while ((xml.nextToken() != XmlPullParser.END_DOCUMENT) &&
						(xml.getDepth() >= 6)) {
					}
					// The interruption check after each element is how a user cancel ends the
					// restore; the exception rolls back the database transaction in doWork.
					if (isInterrupted()) throw new InterruptedException();
					// available() is taken on the buffered compressed stream, so progress follows
					// file bytes consumed, not XML characters parsed.
					int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
					setProgressValue(newProgress);
				}
			}else if (xml.getDepth() < 5) break;
			else if (isInterrupted()) throw new InterruptedException();
			else {
				int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
				setProgressValue(newProgress);
			}
		}
	}

	/**
	 * Заполнить список категорий и переводов
	 * @param list список для наполнения
	 * @param xml текущий разбираемый документ
	 * @param db база данных для получения идентификаторов категорий
	 * @param stream текущий поток
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws XmlPullParserException
	 */
	private void parseCategories(
		CategoryList list, XmlPullParser xml, 
		SQLiteDatabase db, InputStream stream)
			throws IOException, InterruptedException, XmlPullParserException {
		// Same depth and skipping rules as parseAccounts, for Category items under a budget or
		// report. A missing Name means a special entry chosen by the Type attribute. A named entry
		// is resolved through loadCategory, and its subelement flag is set only by
		// IncludeSubelements="Y" in any letter case.
		while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
			if ((xml.getDepth() == 5) && (xml.getEventType() == XmlPullParser.START_TAG)) {
				if (xml.getName().equalsIgnoreCase("Category")) {
					String categoryName = xml.getAttributeValue(null, "Name");
					if (categoryName == null) {
						String catType = xml.getAttributeValue(null, "Type");
						if ((catType == null) || (catType.length() == 0)) {
							throw new UserInterruptedException(R.string.Exceptions_XML);
						}else if (catType.equalsIgnoreCase("Transfer")) {
							// A Type of "Transfer" is stored as id -1 and "None" as id 0, both
							// without a name. Any other Type, or an empty one, aborts with the
							// XML-format error.
							list.add(new LabeledItem(-1L, null, false));
						}else if (catType.equalsIgnoreCase("None")) {
							list.add(new LabeledItem(0L, null, false));
						}else {
							throw new UserInterruptedException(R.string.Exceptions_XML);
						}
					}else if (categoryName.length() == 0) {
						throw new UserInterruptedException(R.string.Exceptions_XML);
					}else {
						Category category = loadCategory(db, categoryName);
						String incAttr = xml.getAttributeValue(null, "IncludeSubelements");
						list.add(new LabeledItem(category.getId(), categoryName,
							(incAttr != null) && incAttr.equalsIgnoreCase("Y")));
					}
					while ((xml.nextToken() != XmlPullParser.END_DOCUMENT) &&
						(xml.getDepth() >= 6)) {
					}
					if (isInterrupted()) throw new InterruptedException();
					int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
					setProgressValue(newProgress);
				}
			}else if (xml.getDepth() < 5) break;
			else if (isInterrupted()) throw new InterruptedException();
			else {
				int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
				setProgressValue(newProgress);
			}
		}
	}

	/**
	 * Fills a report's currency list from depth-5 Currency tags. The Code attribute is required,
	 * and the code string is stored as read, with no database lookup. The depth, skip and progress
	 * rules are the same as in parseAccounts.
	 */
	private void parseCurrencies(
		CurrencyElementList dest, XmlPullParser xml, InputStream stream)
			throws IOException, InterruptedException, XmlPullParserException {
		while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
			if ((xml.getDepth() == 5) && (xml.getEventType() == XmlPullParser.START_TAG)) {
				if (xml.getName().equalsIgnoreCase("Currency")) {
					String currencyName = xml.getAttributeValue(null, "Code");
					if ((currencyName == null) || (currencyName.length() == 0)) {
						throw new UserInterruptedException(R.string.Exceptions_XML);
					}else dest.add(new CurrencyElement(currencyName));
					while ((xml.nextToken() != XmlPullParser.END_DOCUMENT) &&
						(xml.getDepth() >= 6)) {
					}
					if (isInterrupted()) throw new InterruptedException();
					int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
					setProgressValue(newProgress);
				}
			}else if (xml.getDepth() < 5) break;
			else if (isInterrupted()) throw new InterruptedException();
			else {
				int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
				setProgressValue(newProgress);
			}
		}
	}

	/**
	 * Заполнить список проектов
	 * @param list список для наполнения
	 * @param xml текущий разбираемый документ
	 * @param db база данных для получения идентификаторов проектов
	 * @param stream текущий поток
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws XmlPullParserException
	 */
	private void parseProjects(
		ProjectList list, XmlPullParser xml, 
		SQLiteDatabase db, InputStream stream)
			throws IOException, InterruptedException, XmlPullParserException {
		// Same as parseCategories for Project items, except that only Type "None" (id 0) is
		// accepted when Name is missing. Named projects come from loadProject.
		while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
			if ((xml.getDepth() == 5) && (xml.getEventType() == XmlPullParser.START_TAG)) {
				if (xml.getName().equalsIgnoreCase("Project")) {
					String projectName = xml.getAttributeValue(null, "Name");
					if (projectName == null) {
						String projType = xml.getAttributeValue(null, "Type");
						if ((projType == null) || (projType.length() == 0)) {
							throw new UserInterruptedException(R.string.Exceptions_XML);
						}else if (projType.equalsIgnoreCase("None")) {
							list.add(new CheckedItem(0L, null, false));
						}else {
							throw new UserInterruptedException(R.string.Exceptions_XML);
						}
					}else if (projectName.length() == 0) {
						throw new UserInterruptedException(R.string.Exceptions_XML);
					}else {
						Project project = loadProject(db, projectName);
						String incAttr = xml.getAttributeValue(null, "IncludeSubelements");
						list.add(new CheckedItem(project.getId(), projectName,
							(incAttr != null) && incAttr.equalsIgnoreCase("Y")));
					}
					while ((xml.nextToken() != XmlPullParser.END_DOCUMENT) &&
						(xml.getDepth() >= 6)) {
					}
					if (isInterrupted()) throw new InterruptedException();
					int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
					setProgressValue(newProgress);
				}
			}else if (xml.getDepth() < 5) break;
			else if (isInterrupted()) throw new InterruptedException();
			else {
				int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
				setProgressValue(newProgress);
			}
		}
	}

	/**
	 * Чтение резервной копии
	 * @param xml текущий разбираемый документ
	 * @param db база данных, в которую загружается резервная копия
	 * @param prefs текущие настройки выполнения
	 * @param stream текущий поток
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws XmlPullParserException
	 */
	private void parseDocument(XmlPullParser xml, SQLiteDatabase db,
		SettingsEditor prefs, InputStream stream)
		throws IOException, InterruptedException, XmlPullParserException {
		// The very first token must be the CashDroid root start tag; anything else before it fails
		// the restore with the XML-format error.
		if ((xml.nextToken() != XmlPullParser.START_TAG) ||
			!xml.getName().equalsIgnoreCase("CashDroid")) {
			throw new UserInterruptedException(R.string.Exceptions_XML);
		}else databaseVersion = Integer.parseInt(xml.getAttributeValue(null, "database"));
		// Each depth-2 start tag selects a section handler. Unknown sections are not rejected:
		// their inner tokens are deeper than 2 and only update progress until the parser moves
		// past them.
		while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
			// Each handler returns on a token shallower than its own item depth. Normally this is
			// the section's end tag at depth 2, which this loop then passes over.
			if ((xml.getDepth() == 2) && (xml.getEventType() == XmlPullParser.START_TAG)) {
				if (xml.getName().equalsIgnoreCase("Accounts")) {
					// Accounts are parsed inline. Each depth-3 Account is fetched by name with
					// findAccount, its optional attributes overwrite the stored values, and it is
					// saved after its children have been read.
					while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
						if ((xml.getDepth() == 3) && (xml.getEventType() == XmlPullParser.START_TAG)) {
							if (xml.getName().equalsIgnoreCase("Account")) {
								String name = xml.getAttributeValue(null, "Name");
								if ((name == null) || (name.length() == 0)) throw new UserInterruptedException(R.string.Exceptions_XML);
								else {
									// Name is required; an empty or missing name aborts with the
									// XML-format error.
									Account account = findAccount(db, name);
									String type = xml.getAttributeValue(null, "Type");
									if (type != null) account.setTypeName(type);
									String currency = xml.getAttributeValue(null, "Currency");
									if (currency != null) account.setCurrency(currency);
									String position = xml.getAttributeValue(null, "Position");
									if (position != null) account.setPosition(Integer.parseInt(position));
									String closed = xml.getAttributeValue(null, "Closed");
									// Any Closed value other than "N" (any case) marks the account
									// closed, so "Y", "true" and "" all close it.
									if (closed != null) account.setClosed(!closed.equalsIgnoreCase("N"));
									// nextText leaves the parser on the Description end tag, which
									// is still at depth 4. The loop therefore continues until the
									// Account's own end tag at depth 3 ends it.
									while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
										if ((xml.getDepth() == 4) && (xml.getEventType() == XmlPullParser.START_TAG)) {
											if (xml.getName().equalsIgnoreCase("Description")) account.setDescription(xml.nextText());
										}else if (xml.getDepth() < 4) break;
									}
									// Saved only after the loop, so the description read from a
									// child tag is included.
									account.save(db);
									if (isInterrupted()) throw new InterruptedException();
									int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
									setProgressValue(newProgress);
								}
							}
						}else if (xml.getDepth() < 3) break;
						else if (isInterrupted()) throw new InterruptedException();
						else {
							int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
							setProgressValue(newProgress);
						}
					}
				}else if (xml.getName().equalsIgnoreCase("Groups")) parseGroups(xml, db, stream);
				else if (xml.getName().equalsIgnoreCase("Categories")) parseCategoryColors(xml, db, stream);
				else if (xml.getName().equalsIgnoreCase("Projects")) parseProjectList(xml, db, stream);
				else if (xml.getName().equalsIgnoreCase("Exchanges")) parseExchanges(xml, db, stream);
				else if (xml.getName().equalsIgnoreCase("Transactions")) parseTransactions(xml, db, stream, "Transaction", false);
				else if (xml.getName().equalsIgnoreCase("Schedules")) parseTransactions(xml, db, stream, "Scheduler", true);
				else if (xml.getName().equalsIgnoreCase("Budgets")) parseBudgets(xml, db, stream);
				else if (xml.getName().equalsIgnoreCase("Reports")) parseReports(xml, db, stream);
				else if (xml.getName().equalsIgnoreCase("Options")) parseOptions(xml, db, prefs, stream);
			}else if (xml.getDepth() < 2) break;
			else if (isInterrupted()) throw new InterruptedException();
			else {
				int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
				setProgressValue(newProgress);
			}
		}
	}

	/**
	 * Creates one AccountGroup per depth-3 Group tag and saves it after collecting its depth-4
	 * Account children. A missing or empty group or account name aborts the restore.
	 */
	private void parseGroups(XmlPullParser xml, SQLiteDatabase db, InputStream stream)
		throws IOException, InterruptedException, XmlPullParserException {
		while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
			if ((xml.getDepth() == 3) && (xml.getEventType() == XmlPullParser.START_TAG)) {
				if (xml.getName().equalsIgnoreCase("Group")) {
					String groupName = xml.getAttributeValue(null, "Name");
					if ((groupName == null) || (groupName.length() == 0)) throw new UserInterruptedException(R.string.Exceptions_XML);
					else {
						AccountGroup group = new AccountGroup();
						group.setName(groupName);
						String position = xml.getAttributeValue(null, "Position");
						// Integer.decode accepts decimal, hexadecimal ("0x10" or "#10" gives 16)
						// and leading-zero octal ("010" gives 8). This differs from the parseInt
						// used for account positions.
						if (position != null) group.setPosition(Integer.decode(position));
						while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
							if ((xml.getDepth() == 4) && (xml.getEventType() == XmlPullParser.START_TAG)) {
								if (xml.getName().equalsIgnoreCase("Account")) {
									String accountName = xml.getAttributeValue(null, "Name");
									if ((accountName == null) || (accountName.length() == 0)) {
										throw new UserInterruptedException(R.string.Exceptions_XML);
									}else {
										Account account = loadAccount(db, accountName);
										// The element takes its name from the loaded account, not
										// from the attribute text.
										group.getAccounts().add(new AccountElement(account.getId(), account.getName()));
									}
								}
							}else if (xml.getDepth() < 4) break;
						}
						// Saved once all member accounts have been gathered, which happens when
						// the group's end tag at depth 3 ends the inner loop.
						group.save(db);
						if (isInterrupted()) throw new InterruptedException();
						int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
						setProgressValue(newProgress);
					}
				}
			}else if (xml.getDepth() < 3) break;
			else if (isInterrupted()) throw new InterruptedException();
			else {
				int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
				setProgressValue(newProgress);
			}
		}
	}

	/**
	 * Shared by the Transactions section (tag "Transaction", recurring false) and the Schedules
	 * section (tag "Scheduler", recurring true). Each item needs Account, Date and Amount
	 * attributes, or the restore aborts. Child tags at depth 4 fill in payee, category, project,
	 * transfer, splits, memo and, for schedules, skipped dates, and the transaction is saved when
	 * its end tag is reached.
	 */
	private void parseTransactions(XmlPullParser xml, SQLiteDatabase db, InputStream stream,
		String tagName, boolean recurring)
		throws IOException, InterruptedException, XmlPullParserException {
		while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
			if ((xml.getDepth() == 3) && (xml.getEventType() == XmlPullParser.START_TAG)) {
				if (xml.getName().equalsIgnoreCase(tagName)) {
					String accountName = xml.getAttributeValue(null, "Account");
					if ((accountName == null) || (accountName.length() == 0)) {
						throw new UserInterruptedException(R.string.Exceptions_XML);
					}else {
						Transaction trn = new Transaction();
						Account account = findAccount(db, accountName);
						trn.setAccount(account);
						// The schedule is created before any schedule attributes are read, so the
						// recurrence, end and notification values have an object to go into.
						if (recurring) {
							Schedule schedule = trn.createSchedule();
							String patternValue = xml.getAttributeValue(null, "Pattern");
							// Backups older than format 34 keep the step count in a separate
							// attribute, so it is appended to the pattern text. Example: Pattern
							// "P" with Step "3" becomes "P3". Pattern "P" without Step becomes
							// "P1", while "O" is left unchanged.
							if ((databaseVersion < 34) && (patternValue != null)) {
								String stepValue = xml.getAttributeValue(null, "Step");
								if (stepValue != null) patternValue += stepValue;
								else {
									if (patternValue.equalsIgnoreCase("O")) ;
									else patternValue += "1";
								}
							}
							schedule.getRecurrence().parse(patternValue);
							schedule.getEnds().parse(xml.getAttributeValue(null, "Ends"));
							String repeatValue = xml.getAttributeValue(null, "Notification");
							// An empty or missing Notification leaves the schedule's notification
							// unset.
							if ((repeatValue != null) && (repeatValue.length() > 0))
								schedule.setNotification(Integer.valueOf(
									Integer.parseInt(repeatValue)));
						}
						// Date and Amount are mandatory for both plain and scheduled transactions.
						String trnDate = xml.getAttributeValue(null, "Date");
						if ((trnDate == null) || (trnDate.length() == 0)) {
							throw new UserInterruptedException(R.string.Exceptions_XML);
						}else trn.setDate(MoneyUtils.parseDate(trnDate));
						String trnAmount = xml.getAttributeValue(null, "Amount");
						if ((trnAmount == null) || (trnAmount.length() == 0)) {
							throw new UserInterruptedException(R.string.Exceptions_XML);
						}else trn.setAmount(parseAmount(trnAmount));
						String incomingValue = xml.getAttributeValue(null, "Status");
						if (incomingValue != null) trn.setStatusFromCode(incomingValue);
						// Child tags are read at depth 4. nextText leaves the parser on the
						// child's end tag at the same depth, so only the transaction's end tag at
						// depth 3 ends this loop.
						while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
							if ((xml.getDepth() == 4) && (xml.getEventType() == XmlPullParser.START_TAG)) {
								if (xml.getName().equalsIgnoreCase("Payee")) trn.setPayee(xml.nextText());
								else if (xml.getName().equalsIgnoreCase("Category")) 
									trn.setCategory(findCategory(db, xml.nextText()));
								else if (xml.getName().equalsIgnoreCase("Project")) 
									trn.setProject(findProject(db, xml.nextText()));
								else if (xml.getName().equalsIgnoreCase("Transfer")) {
									// A Transfer must name its counter account; its Amount and
									// Status attributes are optional. The status here goes through
									// parseStatus, while the transaction's own Status uses
									// setStatusFromCode.
									String exchange = xml.getAttributeValue(null, "Account");
									if (exchange == null) {
										throw new UserInterruptedException(R.string.Exceptions_XML);
									}else trn.setExchange(findAccount(db, exchange));
									String altAmount = xml.getAttributeValue(null, "Amount");
									if (altAmount != null) trn.setAltAmount(parseAmount(altAmount));
									String altStatus = xml.getAttributeValue(null, "Status");
									if (altStatus != null) trn.parseStatus(altStatus);
								}else if (xml.getName().equalsIgnoreCase("Splits")) {
									// parseSplits returns on the </Splits> end tag at depth 4,
									// which this loop then passes over.
									parseSplits(xml, trn.getSplits(), db);
								}else if (xml.getName().equalsIgnoreCase("Memo")) trn.setNote(xml.nextText());
								else if (xml.getName().equalsIgnoreCase("Skipped") && recurring) trn.getSchedule().setSkipped(xml.nextText());
							}else if (xml.getDepth() < 4) break;
						}
						// Saved only after all children are applied, with account, category and
						// other links already set.
						trn.save(db);
						if (isInterrupted()) throw new InterruptedException();
						int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
						setProgressValue(newProgress);
					}
				}
			}else if (xml.getDepth() < 3) break;
			else if (isInterrupted()) throw new InterruptedException();
			else {
				int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
				setProgressValue(newProgress);
			}
		}
	}

	/**
	 * Appends one entry per depth-5 Split to the transaction's split list. Each entry needs an
	 * Amount, and its depth-6 children set category, project, transfer and memo. It returns at the
	 * first token shallower than 5. Unlike the section parsers, it neither checks for interruption
	 * nor updates progress; the enclosing parseTransactions does both after the transaction is
	 * saved.
	 */
	private void parseSplits(XmlPullParser xml, SplitList list, SQLiteDatabase db)
		throws UserInterruptedException, IOException, XmlPullParserException {
		// Tags at depth 5 other than Split are passed over.
		while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
			if ((xml.getDepth() == 5) && (xml.getEventType() == XmlPullParser.START_TAG)) {
				if (xml.getName().equalsIgnoreCase("Split")) {
					String amount = xml.getAttributeValue(null, "Amount");
					if ((amount == null) || (amount.length() == 0)) throw new UserInterruptedException(R.string.Exceptions_XML);
					else {
						// The entry is added to the list before its fields are parsed. If a later
						// attribute fails, the whole restore aborts anyway.
						TransactionEntry trn = list.addNewSplit();
						trn.setAmount(parseAmount(amount));
						while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
							if ((xml.getDepth() == 6) && (xml.getEventType() == XmlPullParser.START_TAG)) {
								if (xml.getName().equalsIgnoreCase("Category")) 
									trn.setCategory(findCategory(db, xml.nextText()));
								else if (xml.getName().equalsIgnoreCase("Project")) 
									trn.setProject(findProject(db, xml.nextText()));
								else if (xml.getName().equalsIgnoreCase("Transfer")) {
									String exchange = xml.getAttributeValue(null, "Account");
									if (exchange == null) throw new UserInterruptedException(R.string.Exceptions_XML);
									else trn.setExchange(findAccount(db, exchange));
									String altAmount = xml.getAttributeValue(null, "Amount");
									if (altAmount != null) trn.setAltAmount(parseAmount(altAmount));
									String altStatus = xml.getAttributeValue(null, "Status");
									if (altStatus != null) trn.parseStatus(altStatus);
								}else if (xml.getName().equalsIgnoreCase("Memo")) trn.setNote(xml.nextText());
							}else if (xml.getDepth() < 6) break;
						}
					}
				}
			}else if (xml.getDepth() < 5) break;
		}
	}

	/**
	 * Reads settings from the attributes of the Options start tag the parser is on, then handles
	 * its depth-3 children. All changes go into the SettingsEditor, and doWork commits them only
	 * after the database transaction has been marked successful.
	 */
	private void parseOptions(XmlPullParser xml, SQLiteDatabase db, SettingsEditor prefs, InputStream stream)
		throws IOException, InterruptedException, XmlPullParserException {
		prefs.setDefaultCurrency(xml.getAttributeValue(null, "DefaultCurrency"));
		prefs.setDefaultStorage(xml.getAttributeValue(null, "DefaultStorage"));
		String defaultStorage = xml.getAttributeValue(null, "CloudBackup");
		// CloudBackup and CloudAutoBackup default to false: only "true" in any case turns them on.
		prefs.setCloudBackup((defaultStorage != null) && defaultStorage.equalsIgnoreCase("true"));
		String autoBackup = xml.getAttributeValue(null, "CloudAutoBackup");
		prefs.setCloudAutoBackup((autoBackup != null) && autoBackup.equalsIgnoreCase("true"));
		String qifImportUSDates = xml.getAttributeValue(null, "QIFImportUSDates");
		// US date order defaults to true: only an explicit "false" turns it off, so a missing
		// attribute gives true.
		prefs.setQifImportUsDates((qifImportUSDates == null) || !qifImportUSDates.equalsIgnoreCase("false"));
		prefs.setQifImportEncoding(xml.getAttributeValue(null, "QIFImportEncoding"));
		String csvImportUSDates = xml.getAttributeValue(null, "CSVImportUSDates");
		// The CSV date flag is written through the editor under the literal key "CSVImportUSDates"
		// rather than through a dedicated setter.
		prefs.editor.putBoolean("CSVImportUSDates", (csvImportUSDates == null) || !csvImportUSDates.equalsIgnoreCase("false"));
		prefs.setCsvImportEncoding(xml.getAttributeValue(null, "CSVImportEncoding"));
		prefs.setSchedulerOvertake(xml.getAttributeValue(null, "SchedulerOvertake"));
		String budgetsVisibility = xml.getAttributeValue(null, "BudgetsVisibility");
		prefs.setBudgetsVisibility(FilterSettings.parseRange(budgetsVisibility));
		// Every stored setting whose key starts with "ViewKind" (any case) is removed first. As a
		// result, only the view kinds listed in the backup remain after the restore.
		prefs.removePrefsMatching("(?i)ViewKind.*");
		while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
			if ((xml.getDepth() == 3) && (xml.getEventType() == XmlPullParser.START_TAG)) {
				if (xml.getName().equalsIgnoreCase("ViewKind")) {
					// The account is found by name, and the view kind is stored against its id.
					Account account = findAccount(db, xml.getAttributeValue(null, "Account"));
					String value = xml.getAttributeValue(null, "Value");
					// A pre-34 backup with no Value means ViewKind.ALL. In newer backups the value
					// always goes through FilterSettings.parseFilter.
					if ((databaseVersion < 34) && (value == null))
						prefs.setViewKind(account.getId(), ViewKind.ALL);
					else prefs.setViewKind(account.getId(), FilterSettings.parseFilter(value));
				}else if (xml.getName().equalsIgnoreCase("SubitemsSeparator")) {
					prefs.setSubitemsSeparator(xml.nextText());
				}
			}else if (xml.getDepth() < 3) break;
			else if (isInterrupted()) throw new InterruptedException();
			else {
				int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
				setProgressValue(newProgress);
			}
		}
	}

	/**
	 * Applies colours to categories. Each depth-3 Category is fetched by name with findCategory,
	 * given its decoded Color if present, and saved. Any child content is skipped.
	 */
	private void parseCategoryColors(XmlPullParser xml, SQLiteDatabase db, InputStream stream)
		throws IOException, InterruptedException, XmlPullParserException {
		while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
			if ((xml.getDepth() == 3) && (xml.getEventType() == XmlPullParser.START_TAG)) {
				if (xml.getName().equalsIgnoreCase("Category")) {
					String name = xml.getAttributeValue(null, "Name");
					if ((name == null) || (name.length() == 0)) throw new UserInterruptedException(R.string.Exceptions_XML);
					else {
						Category category = findCategory(db, name);
						// Integer.decode accepts "0x336699" or "#336699". OR-ing with 0xff000000
						// forces the alpha byte, so that value becomes 0xff336699.
						String color = xml.getAttributeValue(null, "Color");
						// Цвет всегда непрозрачный
						if (color != null) category.setColor(Integer.decode(color) | 0xff000000);
						// Skips any nested content of the Category element, up to its end tag at
						// depth 3.
						while ((xml.nextToken() != XmlPullParser.END_DOCUMENT) &&
							(xml.getDepth() >= 4)) {
						}
						category.save(db);
						if (isInterrupted()) throw new InterruptedException();
						int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
						setProgressValue(newProgress);
					}
				}
			}else if (xml.getDepth() < 3) break;
			else if (isInterrupted()) throw new InterruptedException();
			else {
				int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
				setProgressValue(newProgress);
			}
		}
	}

	/**
	 * Makes sure each named depth-3 Project exists by calling findProject and saving the result.
	 * Any child content is ignored, and an empty or missing name aborts the restore.
	 */
	private void parseProjectList(XmlPullParser xml, SQLiteDatabase db, InputStream stream)
		throws IOException, InterruptedException, XmlPullParserException {
		while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
			if ((xml.getDepth() == 3) && (xml.getEventType() == XmlPullParser.START_TAG)) {
				if (xml.getName().equalsIgnoreCase("Project")) {
					String name = xml.getAttributeValue(null, "Name");
					if ((name == null) || (name.length() == 0)) throw new UserInterruptedException(R.string.Exceptions_XML);
					else {
						Project project = findProject(db, name);
						// Skips nested content up to the Project end tag at depth 3.
						while ((xml.nextToken() != XmlPullParser.END_DOCUMENT) &&
							(xml.getDepth() >= 4)) {
						}
						project.save(db);
						if (isInterrupted()) throw new InterruptedException();
						int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
						setProgressValue(newProgress);
					}
				}
			}else if (xml.getDepth() < 3) break;
			else if (isInterrupted()) throw new InterruptedException();
			else {
				int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
				setProgressValue(newProgress);
			}
		}
	}

	/**
	 * Restores exchange rates from depth-3 Exchange tags. Date is required; From, To and Exchange
	 * are passed on as read. The Exchange value goes through parseAmount, so a non-numeric rate
	 * aborts the restore.
	 */
	private void parseExchanges(XmlPullParser xml, SQLiteDatabase db, InputStream stream)
		throws IOException, InterruptedException, XmlPullParserException {
		while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
			if ((xml.getDepth() == 3) && (xml.getEventType() == XmlPullParser.START_TAG)) {
				if (xml.getName().equalsIgnoreCase("Exchange")) {
					String exDate = xml.getAttributeValue(null, "Date");
					if ((exDate == null) || (exDate.length() == 0)) throw new UserInterruptedException(R.string.Exceptions_XML);
					else {
						ExchangeRate exchangeRate = new ExchangeRate();
						exchangeRate.setDate(MoneyUtils.parseDate(exDate));
						exchangeRate.setCurrencyFrom(xml.getAttributeValue(null, "From"));
						exchangeRate.setCurrencyTo(xml.getAttributeValue(null, "To"));
						exchangeRate.setRate(parseAmount(xml.getAttributeValue(null, "Exchange")));
						while ((xml.nextToken() != XmlPullParser.END_DOCUMENT) &&
							(xml.getDepth() >= 4)) {
						}
						// A rate is saved only when it is nonzero and hasRate reports no existing
						// rate. A rate of 0, or one that hasRate already finds in the database, is
						// dropped.
						if ((exchangeRate.getRate().signum() != 0) && !exchangeRate.hasRate(db))
							exchangeRate.save(db);
						if (isInterrupted()) throw new InterruptedException();
						int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
						setProgressValue(newProgress);
					}
				}
			}else if (xml.getDepth() < 3) break;
			else if (isInterrupted()) throw new InterruptedException();
			else {
				int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
				setProgressValue(newProgress);
			}
		}
	}

	/**
	 * Creates one Budget per depth-3 Budget tag. Name, Amount and Date are required; Currency,
	 * Pattern and Ends are optional. Depth-4 children supply the description and the account,
	 * category and project filters, and the budget is saved when its end tag is reached.
	 */
	private void parseBudgets(XmlPullParser xml, SQLiteDatabase db, InputStream stream)
		throws IOException, InterruptedException, XmlPullParserException {
		while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
			if ((xml.getDepth() == 3) && (xml.getEventType() == XmlPullParser.START_TAG)) {
				if (xml.getName().equalsIgnoreCase("Budget")) {
					String name = xml.getAttributeValue(null, "Name");
					if ((name == null) || (name.length() == 0)) throw new UserInterruptedException(R.string.Exceptions_XML);
					else {
					  	Budget budget = new Budget();
					  	budget.setName(name);
					  	String currency = xml.getAttributeValue(null, "Currency");
						if (currency != null) budget.setCurrency(currency);
					  	String amount = xml.getAttributeValue(null, "Amount");
					  	if ((amount == null) || (amount.length() == 0)) throw new UserInterruptedException(R.string.Exceptions_XML);
					  	else budget.setAmount(parseAmount(amount));
					  	String startDate = xml.getAttributeValue(null, "Date");
					  	if ((startDate == null) || (startDate.length() == 0)) throw new UserInterruptedException(R.string.Exceptions_XML);
					  	else budget.setDate(MoneyUtils.parseDate(startDate));
						// Pattern and Ends are handed to their parsers even when the attributes
						// are missing, so those parsers receive null.
						budget.getPattern().parse(xml.getAttributeValue(null, "Pattern"));
					  	budget.getEnds().parse(xml.getAttributeValue(null, "Ends"));
					  	// The filter helpers return on their list's end tag at depth 4, so this
					  	// loop keeps going until the Budget end tag at depth 3.
					  	while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
							if ((xml.getDepth() == 4) && (xml.getEventType() == XmlPullParser.START_TAG)) {
								if (xml.getName().equalsIgnoreCase("Description")) budget.setDescription(xml.nextText());
								else if (xml.getName().equalsIgnoreCase("Accounts")) 
									parseAccounts(budget.getAccountElements(), xml, db, stream);
								else if (xml.getName().equalsIgnoreCase("Categories")) 
									parseCategories(budget.getCategoryElements(), xml, db, stream);
								else if (xml.getName().equalsIgnoreCase("Projects"))
									parseProjects(budget.getProjectElements(), xml, db, stream);
							}else if (xml.getDepth() < 4) break;
						}
						budget.save(db);
						if (isInterrupted()) throw new InterruptedException();
						int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
						setProgressValue(newProgress);
					}
				}
			}else if (xml.getDepth() < 3) break;
			else if (isInterrupted()) throw new InterruptedException();
			else {
				int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
				setProgressValue(newProgress);
			}
		}
	}

	/**
	 * Creates one Report per depth-3 Report tag; all attributes are optional. Depth-4 children
	 * fill the account, category, project, payee and currency filters, and the report is saved
	 * when its end tag is reached.
	 */
	private void parseReports(XmlPullParser xml, SQLiteDatabase db, InputStream stream)
		throws IOException, InterruptedException, XmlPullParserException {
		while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
			if ((xml.getDepth() == 3) && (xml.getEventType() == XmlPullParser.START_TAG)) {
				if (xml.getName().equalsIgnoreCase("Report")) {
					String name = xml.getAttributeValue(null, "Name");
					Report report = new Report();
					if (name != null) report.setName(name);
					String rptType = xml.getAttributeValue(null, "Type");
					// The type is set before the period so that applyTypePeriod, used when Period
					// is absent, works on the parsed type.
					if (rptType != null) report.setType(ReportType.parseType(rptType));
					String period = xml.getAttributeValue(null, "Period");
					// Without a Period attribute, the period comes from applyTypePeriod instead of
					// the backup.
					if (period != null) report.getPeriod().parse(period);
					else report.applyTypePeriod();
					String sign = xml.getAttributeValue(null, "Sign");
					if (sign != null) report.setSign(SignFilter.parse(sign));
					String currency = xml.getAttributeValue(null, "Currency");
					if (currency != null) report.setCurrency(currency);
					while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
						if ((xml.getDepth() == 4) && (xml.getEventType() == XmlPullParser.START_TAG)) {
							if (xml.getName().equalsIgnoreCase("Accounts")) 
								parseAccounts(report.getAccountElements(), xml, db, stream);
							else if (xml.getName().equalsIgnoreCase("Categories")) 
								parseCategories(report.getCategoryElements(), xml, db, stream);
							else if (xml.getName().equalsIgnoreCase("Projects")) 
								parseProjects(report.getProjectElements(), xml, db, stream);
							else if (xml.getName().equalsIgnoreCase("Payees")) {
								// Payees are parsed inline with the same depth-5 rules as the
								// other filter lists. A Payee without a Name is still added, as a
								// NullableText wrapping null.
								TextElementList list = report.getTextElements();
								while (xml.nextToken() != XmlPullParser.END_DOCUMENT) {
									if ((xml.getDepth() == 5) && (xml.getEventType() == XmlPullParser.START_TAG)) {
										if (xml.getName().equalsIgnoreCase("Payee")) {
											String payeeName = xml.getAttributeValue(null, "Name");
											// Each Payee element's content is skipped after its
											// name is taken.
											list.add(new NullableText(payeeName));
											while ((xml.nextToken() != XmlPullParser.END_DOCUMENT) &&
												(xml.getDepth() >= 6)) {
											}
											if (isInterrupted()) throw new InterruptedException();
											int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
											setProgressValue(newProgress);
										}
									}else if (xml.getDepth() < 5) break;
									else if (isInterrupted()) throw new InterruptedException();
									else {
										int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
										setProgressValue(newProgress);
									}
								}
							}else if (xml.getName().equalsIgnoreCase("Currencies"))
								parseCurrencies(report.getCurrencyElements(), xml, stream);
						}else if (xml.getDepth() < 4) break;
					}
					report.save(db);
					if (isInterrupted()) throw new InterruptedException();
					int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
					setProgressValue(newProgress);
				}
			}else if (xml.getDepth() < 3) break;
			else if (isInterrupted()) throw new InterruptedException();
			else {
				int newProgress = (int)(((totalBytes - stream.available()) * 100) / totalBytes);
				setProgressValue(newProgress);
			}
		}
	}

	/**
	 * Runs the restore. It first resolves the source file, using the Dropbox choice and download
	 * when fileName is null. It then opens the decoding stream chain, and inside one database
	 * transaction clears all data, parses the document, preloads and commits. Failures of the
	 * expected kinds become user messages. InterruptedException from a cancel or an empty Dropbox
	 * listing propagates to the caller.
	 */
	@Override
	protected final void doWork() throws InterruptedException {
		File tempFile = null;
		try {
			File file;
			// Dropbox path: the backup is downloaded into a temporary file in the app folder. That
			// file is removed in the outer finally and, failing that, by deleteOnExit.
			if (fileName == null) {
				String folder = CashUtils.getFolderPath();
				// A null suffix makes createTempFile use ".tmp".
				tempFile = File.createTempFile("Dropbox", null, new File(folder));
				tempFile.deleteOnExit();
				DropboxSync dropbox = new DropboxSync();
				dropbox.authenticate();
				// Only names accepted by CdbFileFilter are offered.
				List<String> files = dropbox.listFiles(new CdbFileFilter());
				if (files.size() > 0) {
					NameChoiceDialog dialog = new NameChoiceDialog(this, files);
					// postUi is called while holding the dialog's monitor, so a notify sent
					// when the user picks a file cannot arrive before wait starts.
					synchronized (dialog) {
						postUi(dialog);
						dialog.wait();
					}
				}else {
					String text = CashDroidApplication.getAppContext().getString(R.string.Backup_NoBackups);
					// The message text travels in the InterruptedException, which is not caught
					// here.
					throw new InterruptedException(text);
				}
				// A fileName still null after the dialog means no file was chosen, and the
				// restore stops.
				if (fileName != null) dropbox.download(tempFile, fileName);
				else throw new InterruptedException();
				// From here on, both paths read a local File.
				file = tempFile;
			}else {
				String folder = CashUtils.getFolderPath();
				// The chosen name is appended directly to the folder path string.
				file = new File(folder + fileName);
			}
			InputStream stream = new FileInputStream(file);
			// buf_stream is kept separately because progress is measured from its available()
			// count, not from the decompressed stream.
			InputStream buf_stream = new BufferedInputStream(stream, 16384);
			GZIPInputStream zip_stream;
			try {
				// The GZIP constructor reads the header at once. A stream that does not start with
				// one fails here and is reported as R.string.Crypto_Compress instead of a generic
				// I/O error.
				InputStream cipherStream = CryptoStreams.wrapInputStream(buf_stream);
				// The parser reads the decompressed text through zip_stream.
				zip_stream = new GZIPInputStream(cipherStream);
			}catch (IOException e) { throw new UserInterruptedException(R.string.Crypto_Compress); }
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			XmlPullParser xml = factory.newPullParser();

			// register is paired with unregister in the finally below, so it is undone even when
			// the restore fails.
			DatabaseManager.register(this);
			try {
				SQLiteDatabase db = DatabaseManager.getDatabase();
				// clearAll and every save run inside this transaction. If anything throws before
				// setTransactionSuccessful, endTransaction rolls it all back and the previous data
				// remains.
				db.beginTransaction();
				try {
					DatabaseManager.clearAll(db);
					// Measured before parsing begins, so every percentage is relative to what
					// remained at this point.
					totalBytes = buf_stream.available();
					// Reset before each run; parseDocument then replaces it with the root tag's
					// "database" value.
					databaseVersion = Integer.MAX_VALUE;
					SettingsEditor prefs = new SettingsEditor();
					xml.setInput(zip_stream, null);
					// buf_stream is passed only so the parse methods can compute progress; the XML
					// itself is read through zip_stream.
					parseDocument(xml, db, prefs, buf_stream);
					DatabaseManager.preload();
					// Marked successful only after parseDocument and preload both complete without
					// throwing.
					db.setTransactionSuccessful();
					// Settings are committed only after the data parse has succeeded, so a failed
					// restore leaves preferences as they were.
					prefs.commit();
				}finally { db.endTransaction(); }
			}finally { DatabaseManager.unregister(this); stream.close(); }
		}catch (IOException e) { showMessage(e.getLocalizedMessage()); }
		catch (com.dropbox.client2.exception.DropboxUnlinkedException e) { showResMessage(R.string.Exceptions_Connection); }
		catch (com.dropbox.client2.exception.DropboxException e) { showFormattedMessage(R.string.dropbox_error, new Object[]{e.getLocalizedMessage()}); }
		catch (XmlPullParserException e) { showResMessage(R.string.Exceptions_XML); }
		catch (SQLiteException e) { showMessage(e.getLocalizedMessage()); }
		catch (UserInterruptedException e) { showMessage(e.getLocalizedMessage()); }
		finally {
			// Runs on every outcome, including a cancel, so a downloaded Dropbox copy is not left
			// in the app folder.
			if (tempFile != null) tempFile.delete();
		}
	}

  	/**
  	 * Spinner style when fileName is null, otherwise a horizontal bar that setProgressValue fills
  	 * by percentage. For a Dropbox restore, fileName stays null until the user picks a file in
  	 * doWork.
  	 */
  	@Override
	protected final int getProgressStyle() {
  		return (fileName == null) ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL;
	}

 	/**
 	 * Chooses the progress text from the same fileName test: R.string.Renaming while fileName is
 	 * null, R.string.restore_label otherwise.
 	 */
 	@Override
	protected final CharSequence getMessage() {
 		return (fileName == null) ? CashDroidApplication.getAppContext().
 			getText(R.string.Renaming) :
 			CashDroidApplication.getAppContext().getText(R.string.restore_label);
	}
}
