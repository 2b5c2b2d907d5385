package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the parser for an external data file.
 *
 */
public abstract class ImportParser {
    /**
     * The reader currently in use.
     *
     */
    private BufferedReader reader;

    /**
     * The input stream currently in use.
     *
     */
    private InputStream fileStream;

    /**
     * The database currently in use.
     *
     */
    private SQLiteDatabase database;

    /**
     * The import task currently in use.
     *
     */
    private ImportTask task;

    /**
     * Length of the file being imported.
     *
     */
    private long fileLength;

    /**
     * Amount format used for parsing amounts.
     *
     */
    private DecimalFormat amountFormat;

    /**
     * Whether the amount format is unknown.
     *
     */
    private boolean amountFormatUnknown;

    /**
     * Date format used for parsing dates.
     *
     */
    private SimpleDateFormat dateFormat;

    /**
     * The number of "added" transactions.
     *
     */
    private long addedCount;

    /**
     * The number of "updated" transactions.
     *
     */
    private long updatedCount;

    /**
     * Creates a new instance of the ImportParser class.
     *
     * @param database The database connection to use.
     * @param task The task that represents the import.
     */
    public ImportParser(SQLiteDatabase database, ImportTask task) {
        this.database = database;
        this.task = task;
    }

    /**
     * Returns an instance of the account with the given name.
     *
     * @param accountName The name of the account to retrieve.
     * @return The account with the given name.
     */
    protected final Account getAccount(String accountName) {
        return task.findAccount(database, accountName);
    }

    /**
     * Returns the name of the file charset.
     *
     * @return The name of the charset that should be used to read the file.
     */
    protected abstract String getCharsetName();

    /**
     * Opens the specified file for parsing.
     *
     * @param file The file to parse.
     * @throws IOException In case of failure.
     * @throws InterruptedException In case of cancellation.
     */
    public void openFile(File file) throws IOException, InterruptedException {
        // Counters and amount detection are reset for each file. dateFormat is not reset here and
        // keeps the layout detected by an earlier call on this instance.
        addedCount = 0;
        updatedCount = 0;
        amountFormatUnknown = true;

        // Retrieve the file length to keep track of current progress
        fileLength = file.length();

        // Create a stream with the file's contents.
        fileStream = new FileInputStream(file);

        // Use the reported encoding for the file to read
        reader = new BufferedReader(new InputStreamReader(fileStream,
                getCharsetName()), 8192);

        // Skip the unicode BOM if the file has one, otherwise reset the stream
        // to the original position
        reader.mark(3);
        if (reader.read() != 0xFEFF) {
            reader.reset();
        }
    }

    /**
     * Returns the number of the line that is currently being read from the
     * source file.
     *
     * @return The number of the line that is currently being read from the
     *         source file.
     */
    protected abstract long getLineNumber();

    /**
     * Returns an instance of the category with the given name.
     *
     * @param categoryName The name of the category to retrieve.
     * @return The category with the given name.
     */
    protected final Category getCategory(String categoryName) {
        return task.findCategory(database, categoryName);
    }

    /**
     * Returns an instance of the project with the given name.
     *
     * @param projectName The name of the project to retrieve.
     * @return The project with the given name.
     */
    protected final Project getProject(String projectName) {
        return task.findProject(database, projectName);
    }

    /**
     * Determines whether the file is using a month-first date format.
     *
     * @return true if the file uses the specified date format, false otherwise.
     */
    protected abstract boolean isMonthFirst();

    /**
     * Returns the default account.
     *
     * @return The default account.
     * @throws InterruptedException If the task was interrupted.
     */
    protected final Account getDefaultAccount() throws InterruptedException {
        return task.resolveAccount(database);
    }

    /**
     * Parses the given string as a date.
     *
     * @param dateString The string to parse as a date.
     * @return A date based on the parsed string.
     * @throws InterruptedException Whenever execution has been interrupted.
     */
    protected final Date parseDate(String dateString)
            throws InterruptedException {
        // The layout is detected from the first date parsed and reused for every later date; a
        // later date in another layout ends in the invalid-date error. E.g. "12/31'2004" selects
        // "M'/'d''y", "31.12'2004" selects "d'.'M''yyyy" and "20041231" selects "yyyyMMdd". The
        // [0-9 ] classes accept a space-padded digit such as " 5".
        if (dateFormat == null) {
            if (dateString
                    .matches("[0-9 ]?[0-9]/[0-9 ]?[0-9]'([0-9 ]?[0-9]|[0-9]{4})")) {
                dateFormat = new SimpleDateFormat("M'/'d''y");
            } else if (dateString
                    .matches("[0-9 ]?[0-9]-[0-9 ]?[0-9]'([0-9 ]?[0-9]|[0-9]{4})")) {
                dateFormat = new SimpleDateFormat("M'-'d''y");
            } else if (dateString
                    .matches("[0-9 ]?[0-9]/[0-9 ]?[0-9]/([0-9 ]?[0-9]|[0-9]{4})")) {
                // The slash and dash layouts with no apostrophe are ambiguous, so the setting
                // decides: "03/04/2005" is March 4 when month-first and April 3 otherwise. With
                // pattern y, a two-digit year is placed within 80 years before and 20 after the
                // current date.
                if (isMonthFirst()) {
                    dateFormat = new SimpleDateFormat("M'/'d'/'y");
                } else {
                    dateFormat = new SimpleDateFormat("d'/'M'/'y");
                }
            } else if (dateString
                    .matches("[0-9 ]?[0-9]-[0-9 ]?[0-9]-([0-9 ]?[0-9]|[0-9]{4})")) {
                if (isMonthFirst()) {
                    dateFormat = new SimpleDateFormat("M'-'d'-'y");
                } else {
                    dateFormat = new SimpleDateFormat("d'-'M'-'y");
                }
            } else if (dateString.matches("[0-9]{4}/[0-9 ]?[0-9]/[0-9 ]?[0-9]")) {
                dateFormat = new SimpleDateFormat("yyyy'/'M'/'d");
            } else if (dateString.matches("[0-9]{4}-[0-9 ]?[0-9]-[0-9 ]?[0-9]")) {
                dateFormat = new SimpleDateFormat("yyyy'-'M'-'d");
            } else if (dateString.matches("[0-9 ]?[0-9].[0-9 ]?[0-9]'[0-9]{4}")) {
                dateFormat = new SimpleDateFormat("d'.'M''yyyy");
            } else if (dateString.matches("[0-9]{8}")) {
                dateFormat = new SimpleDateFormat("yyyyMMdd");
            } else {
                throw new InterruptedException(CashUtils.formatResource(
                        R.string.unknownDateFormat, getLineNumber(), dateString));
            }
        }

        try {
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            throw new InterruptedException(CashUtils.formatResource(R.string.invalidDate, getLineNumber(),
                    dateString));
        }
    }

    /**
     * Returns the database connection being used.
     *
     * @return The database connection being used.
     */
    protected final SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Parses the given string as an amount.
     *
     * @param amountString The string to be parsed as an amount.
     * @return A BigDecimal instance with the parsed amount.
     * @throws InterruptedException If execution is interrupted.
     */
    protected final BigDecimal parseAmount(String amountString)
            throws InterruptedException {
        // The format is detected again once an amount with thousands separators
        // shows up, as smaller amounts don't reveal the grouping separator.
        if (amountFormatUnknown
                && amountString.matches("-?[0-9]{1,3}(.?[0-9]{3})+.[0-9]{1,2}")) {
            // Done at most once per file. The first amount showing grouping, e.g. "1,234.56",
            // replaces whatever format was guessed from earlier, shorter amounts.
            amountFormatUnknown = false;
            amountFormat = null;
        }

        // The first matching pattern wins. "12.50" selects comma grouping and a period decimal,
        // while "12,50" fails the first three patterns and selects period grouping and a comma
        // decimal.
        if (amountFormat == null) {
            final DecimalFormatSymbols dfs = new DecimalFormatSymbols();

            if (amountString.matches("-?[0-9]{1,3}(,[0-9]{3})*(\\.[0-9]{1,2})?")) {
                // Comma for thousands, period for decimals
                dfs.setGroupingSeparator(',');
                dfs.setDecimalSeparator('.');
            } else if (amountString
                    .matches("-?[0-9]{1,3}('[0-9]{3})*(\\.[0-9]{1,2})?")) {
                // Single quote for thousands, period for decimals
                dfs.setGroupingSeparator('\'');
                dfs.setDecimalSeparator('.');
            } else if (amountString.matches("-?[0-9]{1,3}( ?[0-9]{3})*(\\.[0-9]{1,2})?")) {
                // Space for thousands, period for decimals
                dfs.setGroupingSeparator(' ');
                dfs.setDecimalSeparator('.');
            } else if (amountString
                    .matches("-?[0-9]{1,3}(\\.[0-9]{3})*(,[0-9]{1,2})?")) {
                // Period for thousands, comma for decimals
                dfs.setGroupingSeparator('.');
                dfs.setDecimalSeparator(',');
            } else if (amountString
                    .matches("-?[0-9]{1,3}('[0-9]{3})*(,[0-9]{1,2})?")) {
                // Single quote for thousands, comma for decimals
                dfs.setGroupingSeparator('\'');
                dfs.setDecimalSeparator(',');
            } else if (amountString
                    .matches("-?[0-9]{1,3}( ?[0-9]{3})*(,[0-9]{1,2})?")) {
                // Space for thousands, comma for decimals
                dfs.setGroupingSeparator(' ');
                dfs.setDecimalSeparator(',');
            } else {
                throw new InterruptedException(CashUtils.formatResource(
                        R.string.unknownAmountFormat, getLineNumber(), amountString));
            }

            // Starts from the default locale's number format and replaces its symbols with the
            // detected ones. setParseBigDecimal makes parse return a BigDecimal rather than a Long
            // or Double, which the cast below relies on.
            amountFormat = (DecimalFormat) NumberFormat.getNumberInstance();
            amountFormat.setDecimalFormatSymbols(dfs);
            amountFormat.setParseBigDecimal(true);
        }

        try {
            return (BigDecimal) amountFormat.parse(amountString);
        } catch (ParseException e) {
            throw new InterruptedException(CashUtils.formatResource(R.string.invalidAmount, getLineNumber(),
                    amountString));
        }
    }

    /**
     * Returns the reader being used.
     *
     * @return The reader being used.
     */
    protected final BufferedReader getReader() {
        return reader;
    }

    /**
     * Returns the number of "added" transactions.
     *
     * @return The number of "added" transactions.
     */
    protected final long getAddedCount() {
        return addedCount;
    }

    /**
     * Returns the number of "updated" transactions.
     *
     * @return The number of "updated" transactions.
     */
    protected final long getUpdatedCount() {
        return updatedCount;
    }

    /**
     * Determines whether execution has been interrupted.
     *
     * @return Whether execution has been interrupted.
     */
    protected final boolean isCancelled() {
        return task.isInterrupted();
    }

    /**
     * Increases the number of records that have been added.
     */
    protected final void countAdded() {
        ++addedCount;
    }

    /**
     * Increases the number of records that have been updated.
     */
    protected final void countUpdated() {
        ++updatedCount;
    }

    /**
     * Reports the current parsing progress.
     *
     * @throws IOException If data on the underlying stream cannot be read.
     */
    protected final void reportProgress() throws IOException {
        // available() reports bytes not yet taken into the reader's buffer, so the value can run
        // ahead of the parsed lines by up to one buffer. E.g. a 10000-byte file with 2000 bytes
        // left gives 80. The product is computed as a long before the int cast.
        task.setProgressValue((int) ((this.fileLength - this.fileStream
                .available())
                * 100 / this.fileLength));
    }
}
