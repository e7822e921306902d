package com.quameto.app.ursafeexplorer.archiver.util;

import com.esotericsoftware.minlog.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the entries of a zip archive.
 */
public class ZipFiles {
	private static final String TAG = "ZipFiles";

	/**
	 * Every entry of the archive; an archive that can't be read gives an empty list.
	 */
	public static List<FileEntry> getFileList(String zipPath) {
		List<FileEntry> list = new ArrayList<FileEntry>();
		try {
			ZipFile zipFile = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				list.add(new FileEntry(entry.getName(), entry.getSize(), entry.getCompressedSize()));
			}
			zipFile.close();
		} catch (IOException e) {
			Log.error(TAG, "Error reading " + zipPath + ": " + e);
		}
		return list;
	}
}
