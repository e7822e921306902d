package com.quameto.app.ursafeexplorer.archiver.util;

/**
 * One entry of an archive; folder names end in "/".
 */
public class FileEntry {
	private final String fileName;
	private final long origFileSize;
	private final long compFileSize;

	public FileEntry(String fileName, long origFileSize, long compFileSize) {
		this.fileName = fileName;
		this.origFileSize = origFileSize;
		this.compFileSize = compFileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public long getOrigFileSize() {
		return origFileSize;
	}

	public long getCompFileSize() {
		return compFileSize;
	}
}
