/*
 * Walks the database for one export and feeds the rows to the format hooks. writeBody builds a
 * date-range clause that both bounds include. An accounts query under accountFilter counts each
 * account's unscheduled transactions, own ones plus incoming transfers. writeAccounts writes the
 * headers and sums those counts into totalCount. Each account with a count above zero then goes
 * through writeTransactions, which sorts every row to the transfer, split or regular hook.
 * processedCount runs across all accounts, so progress covers the whole export.
 */
package com.pelvelin.cashdroid.source;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Date;

/**
 * writeBody selects the accounts matching accountFilter, writes their headers and sums their
 * counts, then writes each non-empty account's transactions through the subclass hooks.
 */
public abstract class TransactionExporter extends FileExporter {

    // SQL clause restricting the exported accounts

	private String accountFilter;

    
	// abstract and virtual methods
	
	protected abstract void writeAccountHeader(String name, String type) throws IOException;
	protected abstract void writeTransaction(String date, long amount, String status, String payee, String category, String project, String memo) throws IOException;
    protected abstract void writeCategorySplit(long amount, String category, String project, String memo) throws IOException;    
    protected abstract void writeTransferTransaction(String date, long amount, String status, String payee, String category, String project, String memo) throws IOException;
    protected abstract void writeTransferSplit(long amount, String category, String project, String memo) throws IOException;    

    
    // private fields
    
    private Date startDate;
    private Date endDate;
    /**
     * Reset to 0 in writeBody and increased once per transaction row in any account.
     */
    private long processedCount;
    /**
     * Set by writeAccounts; writeBody only continues when it is above zero, which keeps
     * reportProgress from dividing by zero.
     */
    private long totalCount;
    
    
    public TransactionExporter(String fileName, String extension, 
    		Date startDate, Date endDate, CharSequence accountFilter,
    		int encodingId, boolean uploadToDropbox) {
        
    	super(fileName, extension, encodingId, uploadToDropbox);
        
        this.startDate = startDate;
        this.endDate = endDate;
        // Appended right after FROM Accounts AC, so it must be empty or start with a space and
        // WHERE, as AccountItem filters do.
        this.accountFilter = accountFilter.toString();
    }

    
    private static String joinNames(Cursor cursor, int categoryIndex, int subCategoryIndex) {
        // A null child name gives an empty string, a missing parent gives the child alone, and
        // both give parent:child; for example, Food and Groceries give Food:Groceries.
        return cursor.isNull(subCategoryIndex) ? "" : cursor.isNull(categoryIndex) ? cursor.getString(subCategoryIndex) : cursor.getString(categoryIndex) + ":" + cursor.getString(subCategoryIndex);
    }

    
    protected void writeTransactions(SQLiteDatabase database, String criteria, String accountId, String account, String type) throws IOException, InterruptedException {
        // The first SELECT takes transactions owned by the account. It joins only
        // whole-transaction transfers, where IDSplit is null, and column 14 holds any split ID.
        // The second SELECT takes transfers into this account from other accounts, using the
        // transfer amount and status and the owning account's name. Rows linked to a Schedules
        // entry are left out of both. Rows are ordered by date and then transaction ID.
        Cursor c = database.rawQuery(
        	  	"SELECT TS.ID, CA.ID, TR.ID, TS.Date, TS.Payee, PA.Name, CA.Name, AC.Name, RR.Name, PR.Name, TS.Amount, TR.Amount, TS.Status, TR.Status, (SELECT SP.ID FROM Splits SP WHERE TS.ID = SP.IDTransaction LIMIT 1), TS.Memo FROM Transactions TS" +
        	  	" LEFT JOIN Categories CA ON TS.IDCategory = CA.ID" +
        	  	" LEFT JOIN Categories PA ON CA.IDCategory = PA.ID" +
	            " LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND TR.IDSplit IS NULL" +
	            " LEFT JOIN Accounts AC ON TR.IDAccount = AC.ID" +
				" LEFT JOIN Projects PR ON TS.IDProject = PR.ID" +
				" LEFT JOIN Projects RR ON PR.IDProject = RR.ID" +
	            " LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction" +
	            " WHERE TS.IDAccount = ? AND SC.ID IS NULL" + criteria +
	            " UNION ALL" +
	        	  	" SELECT TS.ID, null, TR.ID, TS.Date, TS.Payee, null, null, AC.Name, RR.Name, PR.Name, TR.Amount, TS.Amount, TR.Status, TS.Status, null, TS.Memo FROM Transfers TR, Transactions TS" +
					" LEFT JOIN Projects PR ON TS.IDProject = PR.ID" +
					" LEFT JOIN Projects RR ON PR.IDProject = RR.ID" +
					" LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction" +
					", Accounts AC" +
	            " WHERE TR.IDAccount = ? AND SC.ID IS NULL" + criteria +
	            " AND TR.IDTransaction = TS.ID AND TS.IDAccount = AC.ID" +
	            " ORDER BY 4, 1", new String[] { accountId, accountId });
        
        try {
	        while (c.moveToNext()) {
	        	// A positive transfer ID takes priority. The category becomes the other account's
	        	// name in square brackets, and the transfer row's amount and status are used.
	        	if (c.getLong(2) > 0) {
	        		// transfer
	        		writeTransferTransaction(c.getString(3), c.getLong(10), c.getString(12), c.getString(4), "[" + c.getString(7) + "]", joinNames(c, 8, 9), c.getString(15));
	        	} else if (c.getLong(14) > 0) {
	        		// splits
	        		writeTransactionSplits(database, account, c.getString(3), c.getLong(10), c.getString(12), c.getString(4), c.getString(15), c.getString(0));
		        } else {
			        // regular transaction
			        writeTransaction(c.getString(3), c.getLong(10), c.getString(12), c.getString(4), joinNames(c, 5, 6), joinNames(c, 8, 9), c.getString(15));
		        }
	        	
	        	// Post-increment reports the count before this row, so the first row shows 0%.
	        	reportProgress(processedCount++, totalCount);
	        }
        } finally {
        	c.close();
        }
    }
    
    
    /**
     * Loads the splits of one transaction in split-ID order. A split with a transfer gets the
     * target account in square brackets through writeTransferSplit; any other split goes to
     * writeCategorySplit with parent:child names.
     */
    protected void writeTransactionSplits(SQLiteDatabase database, String account, String date, long amount, String status, String payee, String memo, String transactionId) throws IOException {
    	// retrieve splits
        Cursor sc = database.rawQuery(
	        	  "SELECT SP.ID, TR.ID, PA.Name, CA.Name, AC.Name, RR.Name, PR.Name, SP.Amount, TR.Amount, TR.Status, SP.Memo FROM Splits SP" +
		          " LEFT JOIN Categories CA ON SP.IDCategory = CA.ID" +
		          " LEFT JOIN Categories PA ON CA.IDCategory = PA.ID" +
		          " LEFT JOIN Transfers TR ON SP.ID = TR.IDSplit" +
		          " LEFT JOIN Accounts AC ON TR.IDAccount = AC.ID" +
				  " LEFT JOIN Projects PR ON SP.IDProject = PR.ID" +
				  " LEFT JOIN Projects RR ON PR.IDProject = RR.ID" +
		          " WHERE SP.IDTransaction = ?" +
	              " ORDER BY 1", new String[] { transactionId });
        
        try {
	        while (sc.moveToNext()) {
	        	if (sc.getLong(1) > 0) {
	        		writeTransferSplit(sc.getLong(7), "[" + sc.getString(4) + "]", joinNames(sc, 5, 6), sc.getString(10));
	            } else {
	            	writeCategorySplit(sc.getLong(7), joinNames(sc, 2, 3), joinNames(sc, 5, 6), sc.getString(10));
	            }
	        }
        } finally {
        	sc.close();
        }
    }
    
    
    protected void writeAccounts(Cursor accounts) throws IOException {
        // Reset before summing, so the count covers only the accounts in this cursor.
        totalCount = 0;
        
        while (accounts.moveToNext()) {
        	// Columns 1 to 3 are name, type and transaction count in writeBody's query; the loop
        	// leaves the cursor past the last row.
        	writeAccountHeader(accounts.getString(1), accounts.getString(2));
        	totalCount += accounts.getLong(3);
        }
    }

    
    protected final void writeBody() throws IOException, InterruptedException {
		DatabaseManager.register(this);
		
		try {
			SQLiteDatabase database = DatabaseManager.getDatabase();
			// The dates are written as quoted strings, so BETWEEN compares them as text and
			// includes both end days.
			String criteria = " AND TS.Date BETWEEN '" + MoneyUtils.formatDate(startDate) + "' AND '" +  MoneyUtils.formatDate(endDate) + "'";
			
	        // accounts
        	Cursor ca = database.rawQuery(
	        	  	"SELECT AC.ID, AC.Name, AC.Type," +
				    " IFNULL((SELECT Count(TS.ID) FROM Transactions TS LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction WHERE AC.ID = TS.IDAccount AND SC.ID IS NULL" + criteria + "), 0)" +
				    " + IFNULL((SELECT Count(DISTINCT TS.ID) FROM Transfers TR, Transactions TS LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction WHERE AC.ID = TR.IDAccount AND TR.IDTransaction = TS.ID AND SC.ID IS NULL" + criteria + "), 0)" +
				    " AS TransactionsCount" +
				    " FROM Accounts AC" + 
                    accountFilter +
	        	    " ORDER BY AC.Name", null);
	        
	        try {
                writeAccounts(ca);

	        	// moveToFirst rewinds the cursor that writeAccounts read to the end; with a total
	        	// of zero, only the headers are written.
	        	if (totalCount > 0 && ca.moveToFirst()) {
		        	processedCount = 0;
	        		
		            do {
		            	// Accounts with no transactions in range are skipped, so they get a header
		            	// but no transaction block.
		            	if (ca.getLong(3) > 0) {
		            		this.writeTransactions(database, criteria, ca.getString(0), ca.getString(1), ca.getString(2));
		            	}
		            } while (ca.moveToNext());
		        }
	        } finally {
	        	ca.close();
	        }
		} finally {
			DatabaseManager.unregister(this);
		}
    }
    
}
