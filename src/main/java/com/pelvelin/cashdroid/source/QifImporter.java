/*
 * Imports a QIF file, where each non-blank line is a one-character field code followed by its
 * value. openFile reads the first line, then loops over sections opened by "!" header lines:
 * account lists, category lists, class lists and transaction registers. Each section reads records
 * ended by "^" until it meets a code it does not handle; that line stays current and the outer
 * switch handles it next. readNextLine is the only reader, and it updates the currentLine,
 * lineType, lineValue and lineNumber fields that every loop inspects. Parsed values reach the
 * database through the caches and counters of ImportParser.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

public final class QifImporter extends ImportParser {
    /**
     * Raw text of the current line; it becomes null once the file ends, which is what stops the
     * outer loop in openFile.
     */
    private String currentLine;
    private char lineType;
    private String lineValue;
    /**
     * Counts every line read, blank ones included, so that error messages give the file's own line
     * numbers.
     */
    private long lineNumber;
    /**
     * Account that receives transactions; each account record's "^" sets it, and it carries across
     * sections, so a register goes to the last account listed before it.
     */
    private Account currentAccount;
    /**
     * Highest ID among transactions without a schedule row, read once at each register header and
     * handed to findMatch for every record in that register.
     */
    private long lastTransactionId;

    public QifImporter(SQLiteDatabase database, ImportTask task) {
        super(database, task);
    }

    /**
     * Splits an L or S value on "/". The first segment is either "[Name]", a transfer to account
     * Name, or a category path; the second is the class. E.g. "Food/Trip" sets the project from
     * getCategory("Food") and the category from getProject("Trip"), and "[Savings]" sets the exchange
     * account Savings. An empty value gives one empty segment, so nothing is set.
     */
    private void applyCategoryAndClass(BaseTransaction item, String name) {
        // split drops trailing empty strings, so "Food/" gives ["Food"] and "/Trip" gives ["",
        // "Trip"], and any segment after the second is ignored.
        String[] segments = name.split("/");

        // For "[Savings]", the brackets are stripped and the account Savings is looked up through
        // the task's cache.
        if (segments[0].startsWith("[") && segments[0].endsWith("]")) {
            // This is a transfer
            item.setExchange(getAccount(segments[0].substring(1, segments[0].length()
                    - 1)));
        } else if (segments[0].length() != 0) {
            // For "Food/Trip" the category comes from getCategory("Food"); an empty first segment,
            // as in "/Trip", leaves the category unset.
            item.setCategory(getCategory(segments[0]));
        }

        if (segments.length > 1) {
            // The second segment, "Trip" in the example, is looked up through getProject and set
            // as the project.
            item.setProject(getProject(segments[1]));
        }
    }

    /**
     * Reads the next line from the file and returns true if successful, false
     * otherwise.
     *
     * @return Whether the line was read.
     * @throws IOException In case of error.
     * @throws InterruptedException When execution was interrupted.
     */
    private boolean readNextLine() throws IOException, InterruptedException {
        // Cancellation is checked once per call, before reading, so a long file stops at the next
        // line after the task is interrupted.
        if (isCancelled()) {
            throw new InterruptedException();
        }

        // A blank line holds no field code, so it is passed over and only counted.
        do {
            currentLine = getReader().readLine();
            ++lineNumber;
        } while (currentLine != null && currentLine.length() == 0);
        if (currentLine != null) {
            lineType = currentLine.charAt(0);
            // Trailing whitespace is stripped, so "T-1,234.56  " gives type 'T' and value
            // "-1,234.56"; leading spaces are kept.
            lineValue = currentLine.substring(1).replaceAll("\\s+$", "");
            // Progress is reported only after a non-blank line, based on how much of the file
            // stream has been consumed.
            reportProgress();
            return true;
        } else {
            // At the end of the file lineType becomes '\0', which no section switch handles.
            lineType = '\0';
            lineValue = null;
            return false;
        }
    }

    @Override
    protected final String getCharsetName() {
        return new AppSettings().getQifImportEncoding();
    }

    @Override
    public final void openFile(File file) throws IOException, InterruptedException {
        // The parent opens the reader with getCharsetName and skips a byte order mark; it must run
        // before any readNextLine call.
        super.openFile(file);

        lineNumber = 0;

        // An empty file, or one with only blank lines, imports nothing.
        if (!readNextLine()) {
            return;
        }

        while (true) {
            switch (lineType) {
                case '!':
                    // Start of a section
                    if (lineValue.equalsIgnoreCase("Account")) {
                        // Process the account entries until a line of another kind is found
                        accounts: while (true) {
                            String accountName = "";
                            String accountType = "";
                            String accountDescription = "";
                            while (readNextLine()) {
                                switch (lineType) {
                                    case 'N':
                                        // Account name
                                        accountName = lineValue;
                                        break;

                                    case 'T':
                                        // Account type
                                        accountType = lineValue;
                                        break;

                                    case 'D':
                                        // Account description
                                        accountDescription = lineValue;
                                        break;

                                    case 'L':
                                        // Account credit limit, not imported
                                        break;

                                    case '^':
                                        if (accountName.length() == 0) {
                                            // A record ending without an "N" line stops the whole
                                            // import.
                                            throw new UserInterruptedException(R.string.emptyAccountName);
                                        }
                                        currentAccount = getAccount(accountName);
                                        // An account that already exists keeps its stored type and
                                        // description.
                                        if (!currentAccount.isSaved()) {
                                            currentAccount.setTypeName(accountType);
                                            currentAccount.setDescription(accountDescription);
                                            currentAccount.save(getDatabase());
                                        }
                                        // Starts a fresh record with empty name, type and
                                        // description.
                                        continue accounts;

                                    default:
                                        break accounts;
                                }
                            }
                            // Reached only when the file ends inside the section, leaving
                            // currentLine null.
                            break;
                        }
                    } else if (lineValue.equalsIgnoreCase("Type:Cat")) {
                        // Process the Category entries
                        categories: while (true) {
                            // Categories listed here are built directly and looked up in the
                            // database, not taken from the task's cache.
                            Category category = new Category();
                            while (readNextLine()) {
                                switch (lineType) {
                                    case 'N':
                                        // Category name
                                        category.parsePath(lineValue);
                                        break;

                                    case 'B':
                                    case 'E':
                                    case 'I':
                                    case 'T':
                                    case 'R':
                                    case 'D':
                                        // Fields that are not imported
                                        break;

                                    case '^':
                                        if (category.getName().length() == 0) {
                                            throw new UserInterruptedException(R.string.emptyCategoryName);
                                        }
                                        // A category is saved only when findExisting reports that
                                        // it is not already stored.
                                        if (!category.findExisting(getDatabase())) {
                                            category.save(getDatabase());
                                        }
                                        continue categories;

                                    default:
                                        break categories;
                                }
                            }
                            break;
                        }
                    } else if (lineValue.equalsIgnoreCase("Type:Class")) {
                        // Process the Class entries
                        classes: while (true) {
                            Project tag = new Project();
                            while (readNextLine()) {
                                switch (lineType) {
                                    case 'N':
                                        // Tag name
                                        tag.parsePath(lineValue);
                                        break;

                                    case 'D':
                                        // Tag description, not imported
                                        break;

                                    case '^':
                                        // End-of-entry
                                        if (tag.getName().length() == 0) {
                                            throw new UserInterruptedException(R.string.emptyProjectName);
                                        }
                                        // Same rule for classes: a new project is saved only when
                                        // findExisting finds none.
                                        if (!tag.findExisting(getDatabase())) {
                                            tag.save(getDatabase());
                                        }
                                        continue classes;

                                    default:
                                        break classes;
                                }
                            }
                            break;
                        }
                    } else if (lineValue.matches("(?i)Type:(Bank|Cash|CCard|Oth .|Invst)")) {
                        {
                            // Find out the latest transaction's ID
                            // NOTE: This will be used in order to update imported
                            // transactions rather than duplicate them.
                            final Cursor c = getDatabase().rawQuery(
                                    "SELECT MAX(TS.ID) FROM Transactions TS LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction WHERE SC.ID IS NULL",
                                    null);
                            try {
                                if (c.moveToFirst()) {
                                    lastTransactionId = c.getLong(0);
                                } else {
                                    lastTransactionId = 0;
                                }
                            } finally {
                                c.close();
                            }
                        }

                        transactions: while (true) {
                            // Process the entry
                            Transaction item = new Transaction();
                            // "S" and "E" values are held here until the "$" line that closes each
                            // split, so they must come before that line.
                            String splitCategory = "";
                            String splitMemo = "";
                            while (readNextLine()) {
                                switch (this.lineType) {
                                    case 'D':
                                        item.setDate(parseDate(lineValue));
                                        break;

                                    case 'T':
                                        item.setAmount(parseAmount(lineValue));
                                        break;

                                    // The case labels fall through, so "N", "A" and "U" lines are
                                    // read and dropped.
                                    case 'N':
                                        // Check number
                                    case 'A':
                                        // Address line
                                    case 'U':
                                        // Fields that are not imported
                                        break;

                                    case 'P':
                                        // Payee
                                        item.setPayee(lineValue);
                                        break;

                                    case 'L':
                                        applyCategoryAndClass(item, lineValue);
                                        break;

                                    case 'C':
                                        // Cleared status
                                        item.setStatusFromCode(lineValue);
                                        break;

                                    case 'M':
                                        // Memo
                                        item.setNote(lineValue);
                                        break;

                                    case 'S':
                                        // Category in split transaction
                                        splitCategory = lineValue;
                                        break;

                                    case 'E':
                                        // Memo in split transaction
                                        splitMemo = lineValue;
                                        break;

                                    case '$':
                                        // Amount in split transaction
                                        TransactionEntry split = item.getSplits().addNewSplit();
                                        applyCategoryAndClass(split, splitCategory);
                                        split.setNote(splitMemo);
                                        split.setAmount(parseAmount(lineValue));
                                        // Both are reset after each "$" line, so a split with no
                                        // "S" line gets an empty name and, through
                                        // applyCategoryAndClass, no category.
                                        splitCategory = "";
                                        splitMemo = "";
                                        break;

                                    case '^':
                                        // End of entry
                                        if (currentAccount == null) {
                                            // The default account is asked for only once and is
                                            // then kept for the records that follow; resolving it
                                            // can end the import.
                                            currentAccount = getDefaultAccount();
                                        }
                                        item.setAccount(currentAccount);
                                        if (item.getSplits().size() > 0) {
                                            // A transaction with splits drops any category from
                                            // its "L" line, since each split has its own.
                                            item.setCategory(null);
                                        }
                                        final SQLiteDatabase database = getDatabase();
                                        // When findMatch reports a match, the record is counted as
                                        // updated and no new row is saved here; otherwise it is
                                        // saved as a new transaction.
                                        if (item.findMatch(database, lastTransactionId)) {
                                            countUpdated();
                                        } else {
                                            item.save(database);
                                            countAdded();
                                        }
                                        continue transactions;

                                    default:
                                        // A line of another kind ends the register; it stays
                                        // current, so the outer switch processes it as the next
                                        // header.
                                        break transactions;
                                }
                            }
                            break;
                        }
                    } else {
                        // Only the header of an unrecognized section is skipped; the line after it
                        // must be another "!" header, or the default case below throws.
                        readNextLine();
                    }
                    break;

                default:
                    // Any line outside a section that does not begin with "!" stops the import and
                    // reports its line number and text.
                    throw new InterruptedException(CashUtils.formatResource(R.string.unknownLine,
                            lineNumber, currentLine));
            }

            // A section that ended on a line of another kind leaves currentLine set, so the loop
            // goes round and that line is handled next.
            if (currentLine == null) {
                break;
            }
        }
    }

    @Override
    protected final long getLineNumber() {
        return lineNumber;
    }

    @Override
    protected final boolean isMonthFirst() {
        // The setting is consulted by parseDate only when it detects the date format, to order day
        // and month in dates such as 03/04/2020.
        return new AppSettings().isQifImportUsDates();
    }
}
