/*
 * Keeps two string values in static fields that any code can read or replace through static
 * getters and setters; each stays null until its setter runs.
 */
package com.quameto.app.ursafeexplorer;

public class SharedPrefs {
	private static String appType;
	private static String backupLoc;

	public static String getAppType() {
		return appType;
	}

	public static void setAppType(String pAppType) {
		appType = pAppType;
	}

	public static String getBackupLoc() {
		return backupLoc;
	}

	public static void setBackupLoc(String backupLoc) {
		SharedPrefs.backupLoc = backupLoc;
	}
}
