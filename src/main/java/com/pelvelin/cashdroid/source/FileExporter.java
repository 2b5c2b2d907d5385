/*
 * Writes an export through a temporary file in the app folder, choosing the character encoding
 * from encodingId. doWork opens a 32 KiB buffered writer. writeHeader and then writeBody fill it
 * through writeLine. The result is then copied to folderPath plus fileName, or uploaded under
 * fileName. I/O and Dropbox errors become user messages through the task's message methods, and
 * InterruptedException propagates. Subclasses call reportProgress to update a percentage and to
 * stop when interrupted.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Base for file exports. Content is written to a temp file in the app folder, then copied to the
 * target name or passed to DropboxSync. Subclasses produce the content in writeHeader and
 * writeBody.
 */
public abstract class FileExporter extends BackgroundTask {

	
	private String fileName;
	private int encodingId;
	/**
	 * Set only inside doWork, so writeLine works only during writeHeader and writeBody.
	 */
	private BufferedWriter writer;
	private boolean uploadToDropbox;
	
	protected abstract void writeHeader() throws IOException;
    protected abstract void writeBody() throws IOException, InterruptedException;
    
    
    public FileExporter(String fileName, String extension, 
    		int encodingId, boolean uploadToDropbox) {
        
    	// The extension is added unless already present, ignoring case: budget becomes budget.qif,
    	// while Budget.QIF is kept as is.
    	if (!fileName.toLowerCase().endsWith(extension.toLowerCase())) {
    		fileName += extension;
    	}
    	
    	this.fileName = fileName;
        this.encodingId = encodingId;
        this.uploadToDropbox = uploadToDropbox;
    }

    
    @Override
    protected final void doWork() throws InterruptedException{
    	try {
	        DropboxSync dropbox = null;
	        
	    	if (uploadToDropbox) {
	    		dropbox = new DropboxSync();
	    		dropbox.authenticate();
	    		// Authentication and deleteAll run before any content is written, so a Dropbox
	    		// failure stops the export before a file is built.
	    		dropbox.deleteAll();
	    	}
	    	
	    	String folderPath = CashUtils.getFolderPath();
	    	// With a null suffix, createTempFile names the file Export followed by digits and
	    	// .tmp, in the same folder as the target.
	    	File tempFile = File.createTempFile("Export", null, new File(folderPath));
	    	
	    	try {
	    		tempFile.deleteOnExit();
	    		
				// determine encoding type
				FileOutputStream fileout = new FileOutputStream(tempFile);
				
				String encoding;
				// Encoding 1 is CP1250, 2 is CP1252, and any other id, including 0, is UTF8.
				switch (encodingId) {
					case 1:
						encoding = "CP1250";
						break;
					case 2:
						encoding = "CP1252";
						break;
					default:
						encoding = "UTF8";
				}
				
				OutputStreamWriter out = new OutputStreamWriter(fileout, encoding);
	    				
				// base initialization
		        writer = new BufferedWriter(out, 32 * 1024);
		        
		        try {
			        writeHeader();
			        writeBody();
		        } finally {
		        	// Closing flushes the 32 KiB buffer, so it must happen before the copy or
		        	// upload below reads the file.
		        	writer.close();
		        }
		        
	    		// save file
				if (dropbox == null) {
					// save locally
					String targetFileName = CashUtils.getFolderPath() + fileName;
		    		CashUtils.copyFile(tempFile, new File(targetFileName));

				} else {
					// upload to Dropbox
					dropbox.upload(tempFile, fileName);
				}
				
	    	} finally {
	    		// The temporary file is removed whether the export succeeded or failed;
	    		// deleteOnExit covers a process that dies first.
	    		tempFile.delete();
	    	}
    	} catch (IOException e) {
    		showMessage(e.getLocalizedMessage());
		} catch (com.dropbox.client2.exception.DropboxUnlinkedException ae) {
			showResMessage(R.string.dropbox_link_error);
		} catch (com.dropbox.client2.exception.DropboxException ae) {
			showFormattedMessage(R.string.dropbox_error, ae.getLocalizedMessage());
		}
    }
    

    protected final void reportProgress(long progress, long maximum) throws InterruptedException {
    	// Cancellation is checked on every progress call, so long loops that report progress stop
    	// at the next row.
    	if (isInterrupted()) throw new InterruptedException();
    	// The multiplication is done in long to avoid overflow; for example, 50 of 200 gives 25. A
    	// maximum of zero would divide by zero, and callers must prevent it.
    	setProgressValue((int) (progress * 100L / maximum));
    }
    
    protected final void writeLine(String line) throws IOException {
        writer.write(line);
        writer.newLine();
    }
    
    
    // title and message
	
	@Override
	protected final CharSequence getTitle() {
		return CashDroidApplication.getAppContext().getText(R.string.export_title);
	}
	
	
	@Override
	protected final CharSequence getMessage() {
		return CashDroidApplication.getAppContext().getText(R.string.export_message);
	}

	
}
