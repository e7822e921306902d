/*
 * Holds a backup folder path and the byte widths of the fields in the encrypted file format,
 * including a fixed header length of 64 bytes.
 */
package com.quameto.app.ursafeexplorer;

public class GlobalConstants {
	public static final String BACKUP_LOC = "/Quameto/URSafeExplorer/Backup";
	
	// SafeE binary file format
	public static final int UUID_SIZE = 16;
	public static final int U_KEY_SIZE = 16;
	public static final int F_KEY_SIZE = 16;
	public static final int RECORD_ID = 4;
	public static final int NONCE_SIZE = 8;
	public static final int FILE_SIZE = 8;
	public static final int RFU_SIZE = 4;
	public static final int HEADER_SIZE = 64;
	public static final int EXT_SIZE = 8; 
}
