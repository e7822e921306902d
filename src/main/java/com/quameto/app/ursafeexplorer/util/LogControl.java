package com.quameto.app.ursafeexplorer.util;

import com.esotericsoftware.minlog.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogControl {

	public final static String LOG_CONSOLE="console";
	public final static String LOG_FILE="file";
	
	private static final String LOG_FILE_PREFIX="URSafeExplorer-";
	private static final String LOG_FILE_SUFFIX=".log";
	
	// used for DEBUG purposes
	private static final String TAG = "LogControl";
	
	private static PrintStream cStdOut = System.out, cStdErr = System.err; 
	private static PrintStream cFileOut = null;
	private static FileOutputStream cFileOutStream = null;
	
	private static boolean isFile=false;		

	//
	// public method to check if we are loggin to file
	//
	public static boolean isLogToFile () {
		return isFile;
	}						

	//
	// public method to set the log to file
	//
	public static void writeTo(String pLocal) {

		// save our PrintStream object, unless it is already the log file's.   
		if (!isFile) {
			cStdOut = System.out;
			cStdErr = System.err;
		}
		
		if ( pLocal.equals(LOG_FILE)) {
		
			// set the local to it's true value.
			isFile = true;
			
			// Get the current timestamp to create a unique Logfile.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		
			// try to create a file with the current timestamp 
			try { 
				// a log file opened before is closed first
				if (cFileOut != null)
					cFileOut.close();
				// The name holds the start time to the second, such as
				// URSafeExplorer-20240101_120000.log, so two calls within the same second open the
				// same file and truncate it.
				cFileOutStream = new FileOutputStream( SDCardUtil.getAppRootPath() + File.separator + LOG_FILE_PREFIX + timeStamp + LOG_FILE_SUFFIX );
				
				// System.Out and System.Err will be redirected to the file Logs, 
				cFileOut = new PrintStream (cFileOutStream);
				
				// Change the output using System class
				System.setOut(cFileOut);
				System.setErr(cFileOut);
			} catch (Exception e) {
				// no log file: back to the console
				isFile = false;
				System.setOut(cStdOut);
				System.setErr(cStdErr);
				Log.error(TAG +"","Exception redirecting Standard Output to File Log. " + e);
			}
		} else {
			isFile=false;
			// Set again to Console Mode, and close the log file
			System.setOut(cStdOut);
			System.setErr(cStdErr);
			if (cFileOut != null)
				cFileOut.close();
		}
	}
	
	//
	// public method to delete empty log files.
	//
	public static void deleteEmptyLogFile () {
		
		File mFolder = new File(SDCardUtil.getAppRootPath());
		
		// File filter to look for all Log files on the mFolder
		FilenameFilter mFilter = new FilenameFilter() { 
            public boolean accept(File pFolder, String pName) {
                return (pName.contains(LOG_FILE_PREFIX) && pName.endsWith(LOG_FILE_SUFFIX));
            }
        };
        
        // Retrieve all files on mFolder filtered by mFilter.
        File[] mLogFiles = mFolder.listFiles(mFilter);
        
        if (mLogFiles == null || ! (mLogFiles.length > 0) )
        	return;
        
        // Before trying to delete the file, we need to close the PrintStream Object.        
        if (cFileOutStream != null) {
	        try {
	        	// Close/flush PrintStream
	        	cFileOut.flush();
	        	cFileOut.close();
	        	
	        	// Close/flush FileOutputStream
	        	cFileOutStream.flush();
	        	cFileOutStream.close();
	        } catch (IOException e) {
		        Log.error(TAG +"","Exception closing Standard Output File Log. " + e);
	        }
        }

        // Set again to Console Mode
    	System.setOut(cStdOut);
    	System.setErr(cStdErr);
    	
        // For each file verify if the file's size is zero, and if so delete the file.
        for ( int i=0; i<mLogFiles.length;i++) {
        	// Only zero-length regular files are deleted; the result of delete is not checked.
        	if (mLogFiles[i].isFile() && mLogFiles[i].length() == 0) {
        		mLogFiles[i].delete();
        	}
        }
	}	
}
