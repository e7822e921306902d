package com.quameto.app.ursafeexplorer.archiver.filechooser;

/**
 * One row of the archive chooser: folders ("d") come before files ("f"), each by name.
 */
public class FileSortOption implements Comparable<FileSortOption> {
	private final String name;
	private final String data;
	private final String path;
	private final String type;

	public FileSortOption(String name, String data, String path, String type) {
		this.name = name;
		this.data = data;
		this.path = path;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	/**
	 * The archive entry name, folders ending in "/".
	 */
	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}

	@Override
	public int compareTo(FileSortOption other) {
		if (!type.equals(other.type)) {
			return type.equals("d") ? -1 : 1;
		}
		return name.toLowerCase().compareTo(other.name.toLowerCase());
	}
}
