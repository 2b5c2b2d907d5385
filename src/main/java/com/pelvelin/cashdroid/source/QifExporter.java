/*
 * Writes the export in QIF text form. Each record is a set of lines opened by single-letter codes
 * and closed by ^. The constructor fixes the date pattern and the decimal symbols from the dialog
 * positions. TransactionExporter's walk calls the hooks here for each account, transaction and
 * split. When omitAccounts is set, no !Account sections are written, only !Type: blocks. When
 * expensesOnly is set, transfers are written only if their amount is negative.
 */
package com.pelvelin.cashdroid.source;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class QifExporter extends TransactionExporter {

	// private variables
	
	private boolean omitAccounts;
	private boolean expensesOnly;
	private SimpleDateFormat dateFormat;
	private DecimalFormat amountFormat;
	
	// public members
	
	public QifExporter(String fileName, Date startDate, Date endDate, CharSequence accountFilter,
				boolean omitAccounts, boolean expensesOnly, int dateFormatPos, int amountFormatPos, 
				int encodingId, boolean uploadToDropbox) {
		super(fileName, ".qif", startDate, endDate, accountFilter, encodingId, uploadToDropbox);
		
		this.omitAccounts = omitAccounts;
		this.expensesOnly = expensesOnly;
    	
        switch (dateFormatPos) {
	        case 0:
				// In SimpleDateFormat, a doubled quote writes a literal apostrophe, so this
				// pattern prints month/day'two-digit year, such as 03/15'24; position 6 prints the
				// same mark before a four-digit year.
				dateFormat = new SimpleDateFormat("MM'/'dd''yy");
				break;
	        case 1:
				dateFormat = new SimpleDateFormat("MM'-'dd''yy");
				break;
	        case 2:
				dateFormat = new SimpleDateFormat("dd'/'MM'/'yy");
				break;
	        case 3:
				dateFormat = new SimpleDateFormat("dd'-'MM'-'yy");
				break;
	        case 4:
				dateFormat = new SimpleDateFormat("yyyy'/'MM'/'dd");
				break;
	        case 5:
				dateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd");
				break;
	        case 6:
				dateFormat = new SimpleDateFormat("dd'.'MM''yyyy");
				break;
			default:
				// Any position beyond 6 writes eight digits, year then month then day, with no
				// separators.
				dateFormat = new SimpleDateFormat("yyyyMMdd");
        	}

        amountFormat = (DecimalFormat) NumberFormat.getNumberInstance();
        // The pattern always writes two decimals with at least one integer digit; for example, 5
        // becomes 5.00.
        amountFormat.applyPattern("#0.00");
    	
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        // Only the decimal separator shows in output under this pattern: comma for positions 2 and
        // 3, point otherwise. For example, 12.5 at position 2 is written as 12,50.
        switch (amountFormatPos) {
	        case 1:
	        	symbols.setGroupingSeparator('\'');
	        	symbols.setDecimalSeparator('.');
				break;
	        case 2:
	        	symbols.setGroupingSeparator('.');
	        	symbols.setDecimalSeparator(',');
				break;
	        case 3:
	        	symbols.setGroupingSeparator('\'');
	        	symbols.setDecimalSeparator(',');
				break;
	        default:
	        	symbols.setGroupingSeparator(',');
	        	symbols.setDecimalSeparator('.');
	    }
        
        amountFormat.setDecimalFormatSymbols(symbols);
	}
	
    
    // private methods
    
    private void writeEntry(String date, long amount, String status, String payee, String category, String memo) throws IOException {
        // The stored date string is parsed and reformatted with the chosen pattern.
        writeLine("D" + dateFormat.format(MoneyUtils.parseDate(date)));
        writeLine("P" + payee);
        
        if (memo != null && memo.length() > 0) {
            // A run of spaces or commas followed by line breaks is collapsed into a comma and
            // space, so a multi-line memo fits on one M line; for example, a comma, a newline and
            // b gives a, b.
            memo = memo.trim().replaceAll("[\\s,]*[\\f\\n]+\\s*", ", ");
        	writeLine("M" + memo);
        }
        
        // The same amount is written as both the U and T line.
        writeLine("U" + amountFormat.format(MoneyUtils.fromCents(amount)));
        writeLine("T" + amountFormat.format(MoneyUtils.fromCents(amount)));
        
        if (category != null && category.length() > 0) {
            writeLine("L" + category);
        }
        
    	if (status != null && status.length() > 0) {
	        // Cleared writes C*, reconciled writes CX, void writes C?, and unreconciled writes no
	        // C line.
	        switch (Transaction.parseStatusCode(status)) {
			case CLEARED:
		        writeLine("C*");
		        break;
			case RECONCILED:
		        writeLine("CX");
		        break;
			case VOID:
		        writeLine("C?");
		        break;
			case UNRECONCILED:
				break;
			}
    	}
    }
    
    
    protected final void writeHeader() {
    	// no header
	}
    
    
    protected final void writeTransactions(SQLiteDatabase database, String criteria, String accountId, String account, String type) throws IOException, InterruptedException {
        
    	// Each account's block restates its !Account header before its !Type: line, so the
    	// transactions are tied to that account.
    	if (!omitAccounts) {
    		writeLine("!Account");
    		writeAccountHeader(account, type);
    	}
    	
        writeLine("!Type:" + type);
        
        super.writeTransactions(database, criteria, accountId, account, type);
    }
    

    protected final void writeAccounts(Cursor accounts) throws IOException {
    	if (!omitAccounts) {
            // A single !Account line opens the list of headers that super.writeAccounts emits, one
            // per account.
            writeLine("!Account");
    	}
        super.writeAccounts(accounts);
    }

    
	@Override
	protected final void writeAccountHeader(String account, String type) throws IOException {
		if (!omitAccounts) {
	        writeLine("N" + account);
	        writeLine("T" + type);
	        writeLine("^");
        }
	}
	
	
    protected final void writeTransaction(String date, long amount, String status, String payee, String category, String project, String memo) throws IOException {
        if (project != null && project.length() > 0) {
        	// The project is attached after a slash; for example, Food:Groceries with project Trip
        	// gives Food:Groceries/Trip, and an empty category gives /Trip.
        	category += "/" + project;
        }
        
        writeEntry(date, amount, status, payee, category, memo);
        writeLine("^");
    }

    
    protected final void writeCategorySplit(long amount, String category, String project, String memo) throws IOException {
		if (project != null && project.length() > 0) {
			category += "/" + project;
		}
		
		if (category != null && category.length() > 0) {
			writeLine("S" + category);
		}
		
		if (memo != null && memo.length() > 0) {
			writeLine("E" + memo);
		}
		
		// Each split ends with its own $ amount, formatted like the U and T lines.
		writeLine("$" + amountFormat.format(MoneyUtils.fromCents(amount)));
	}
    
    protected final void writeTransferTransaction(String date, long amount, String status, String payee, String category, String project, String memo) throws IOException {
    	// The expensesOnly flag is checked only here, so it filters transfers alone; other
    	// transactions are written whatever their sign.
    	if (!expensesOnly || amount < 0)
    		writeTransaction(date, amount, status, payee, category, project, memo);
	}
    
    protected final void writeTransactionSplits(SQLiteDatabase database, String account, String date, long amount, String status, String payee, String memo, String transactionId) throws IOException {
    	// The main entry has no L line; the S, E and $ groups written by super come before the
    	// closing ^, so all splits belong to this one record.
    	writeEntry(date, amount, status, payee, null, memo);
    	super.writeTransactionSplits(database, account, date, amount, status, payee, memo, transactionId);
        writeLine("^");
    	}
	
	protected final void writeTransferSplit(long amount, String category, String project, String memo) throws IOException {
		// Transfer splits reach here with the other account in square brackets as the category,
		// and are written the same way as category splits.
		writeCategorySplit(amount, category, project, memo);
	}
    
}
