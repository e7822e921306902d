/*
 * Holds app-wide on/off switches in static fields, read and written through static getters and
 * setters, so every class sees the same values without holding an instance. Each flag keeps its
 * value until some caller sets it again; nothing here resets them as a group.
 */
package com.quameto.app.ursafeexplorer;

public class Flags {
	/**
	 * Starts true, as do useBackKey and cryptDecrypt; all other flags start false.
	 */
	private static boolean encryptDecrypt = true;
	private static boolean multiSelected = false;
	/**
	 * The cancel flags keep their last value across operations, so a true left over from one run
	 * is still set when the next run reads it, unless a setter clears it first.
	 */
	private static boolean pasteCancel = false;
	private static boolean unzipCancel = false;
	private static boolean zipCancel = false;
	private static boolean cryptCancel = false;
	private static boolean useBackKey = true;
	private static boolean showHelp = false;
	private static boolean cryptDecrypt = true;
	/**
	 * Being static, this lives as long as the process, not as long as any activity, so an activity
	 * that is recreated still reads the value set earlier.
	 */
	private static boolean restarted = false;
	
	public static boolean isEncryptDecrypt() {
		return encryptDecrypt;
	}
	public static void setEncryptDecrypt(boolean encryptDecrypt) {
		Flags.encryptDecrypt = encryptDecrypt;
	}
	public static boolean isMultiSelected() {
		return multiSelected;
	}
	public static void setMultiSelected(boolean multiSelected) {
		Flags.multiSelected = multiSelected;
	}
	public static boolean isPasteCancel() {
		return pasteCancel;
	}
	public static void setPasteCancel(boolean pasteCancel) {
		Flags.pasteCancel = pasteCancel;
	}
	public static boolean isUnzipCancel() {
		return unzipCancel;
	}
	public static void setUnzipCancel(boolean unzipCancel) {
		Flags.unzipCancel = unzipCancel;
	}
	public static boolean isZipCancel() {
		return zipCancel;
	}
	public static void setZipCancel(boolean zipCancel) {
		Flags.zipCancel = zipCancel;
	}
	public static boolean isCryptCancel() {
		return cryptCancel;
	}
	public static void setCryptCancel(boolean cryptCancel) {
		Flags.cryptCancel = cryptCancel;
	}
	public static boolean isUseBackKey() {
		return useBackKey;
	}
	public static void setUseBackKey(boolean useBackKey) {
		Flags.useBackKey = useBackKey;
	}
	public static boolean isShowHelp() {
		return showHelp;
	}
	public static void setShowHelp(boolean showHelp) {
		Flags.showHelp = showHelp;
	}
	public static boolean isCryptDecrypt() {
		return cryptDecrypt;
	}
	/**
	 * Same value as isCryptDecrypt; both accessors read the same field.
	 */
	public static boolean getCryptDecrypt() {
		return cryptDecrypt;
	}
	public static void setCryptDecrypt(boolean cryptDecrypt) {
		Flags.cryptDecrypt = cryptDecrypt;
	}
	public static boolean isRestarted() {
		return restarted;
	}
	public static void setRestarted(boolean restarted) {
		Flags.restarted = restarted;
	}
	
}
