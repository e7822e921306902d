package com.quameto.app.ursafeexplorer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Keeps the current folder, lists it for the grid and does the plain file operations that the
 * dialogs of EventHandler ask for.
 */
public class FileManager {

	/* Values of the "sort" setting (R.array.sort_order_list_entry); 0 keeps the folder's order */
	private static final int SORT_ALPHA = 1;
	private static final int SORT_TYPE = 2;
	private static final int SORT_SIZE = 3;

	private String mDefaultHomeDir = "/";
	private String mCurrentDir = "/";
	private boolean mShowHiddenFiles = false;
	private int mSortType = SORT_ALPHA;

	/* Results of getDirSize */
	private long mDirSize;
	private int mNumberOfFiles;
	private int mNumberOfDirs;
	private String mDirName;

	private static final Comparator<File> byName = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
		}
	};

	private static final Comparator<File> byType = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			if (f1.isDirectory() != f2.isDirectory()) {
				return f1.isDirectory() ? -1 : 1;
			}
			int ext = extension(f1).compareTo(extension(f2));
			return ext != 0 ? ext : byName.compare(f1, f2);
		}
	};

	private static final Comparator<File> bySize = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			if (f1.isDirectory() || f2.isDirectory()) {
				return byType.compare(f1, f2);
			}
			int size = Long.valueOf(f1.length()).compareTo(f2.length());
			return size != 0 ? size : byName.compare(f1, f2);
		}
	};

	private static String extension(File file) {
		String name = file.getName().toLowerCase();
		return name.substring(name.lastIndexOf(".") + 1);
	}

	public void setDefaultHomeDirectory(String home) {
		mDefaultHomeDir = home;
	}

	public String getDefaultHomeDirectory() {
		return mDefaultHomeDir;
	}

	public void setShowHiddenFiles(boolean show) {
		mShowHiddenFiles = show;
	}

	public void setSortType(int type) {
		mSortType = type;
	}

	public String getCurrentDir() {
		return mCurrentDir;
	}

	public ArrayList<String> setHomeDir(String home) {
		return getNextDir(home, true);
	}

	/**
	 * Makes a folder current: a full path, or a name inside the current folder.
	 */
	public ArrayList<String> getNextDir(String path, boolean isFullPath) {
		if (isFullPath) {
			mCurrentDir = new File(path).getPath();
		} else {
			mCurrentDir = new File(mCurrentDir, path).getPath();
		}
		return listCurrentDir();
	}

	public ArrayList<String> getPreviousDir() {
		String parent = new File(mCurrentDir).getParent();
		mCurrentDir = (parent == null) ? "/" : parent;
		return listCurrentDir();
	}

	private ArrayList<String> listCurrentDir() {
		ArrayList<String> names = new ArrayList<String>();
		File[] files = new File(mCurrentDir).listFiles();
		if (files == null) {
			return names;
		}
		ArrayList<File> shown = new ArrayList<File>();
		for (File file : files) {
			if (mShowHiddenFiles || !file.getName().startsWith(".")) {
				shown.add(file);
			}
		}
		if (mSortType == SORT_ALPHA) {
			Collections.sort(shown, byName);
		} else if (mSortType == SORT_TYPE) {
			Collections.sort(shown, byType);
		} else if (mSortType == SORT_SIZE) {
			Collections.sort(shown, bySize);
		}
		for (File file : shown) {
			names.add(file.getName());
		}
		return names;
	}

	/**
	 * @return 0 when the folder was made, -1 otherwise
	 */
	public int createDir(String path, String name) {
		return new File(path + name).mkdir() ? 0 : -1;
	}

	/**
	 * @return 0 when the file or folder was renamed, -1 otherwise
	 */
	public int renameTarget(String filePath, String newName) {
		File source = new File(filePath);
		File target = new File(source.getParentFile(), newName);
		if (newName.length() == 0 || target.exists()) {
			return -1;
		}
		return source.renameTo(target) ? 0 : -1;
	}

	/**
	 * Full paths of the files and folders below dir whose names hold the text, in any case.
	 */
	public ArrayList<String> searchInDirectory(String dir, String text) {
		ArrayList<String> found = new ArrayList<String>();
		search(new File(dir), text.toLowerCase(), found);
		return found;
	}

	private void search(File dir, String text, ArrayList<String> found) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().toLowerCase().contains(text)) {
				found.add(file.getPath());
			}
			if (file.isDirectory()) {
				search(file, text, found);
			}
		}
	}

	/**
	 * Counts the bytes, files and folders below path; read them with the getm* methods.
	 */
	public void getDirSize(String path) {
		mDirName = path;
		mDirSize = 0;
		mNumberOfFiles = 0;
		mNumberOfDirs = 0;
		count(new File(path));
	}

	private void count(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				mNumberOfDirs++;
				count(file);
			} else {
				mNumberOfFiles++;
				mDirSize += file.length();
			}
		}
	}

	public long getmDirSize() {
		return mDirSize;
	}

	public int getmNumberOfFiles() {
		return mNumberOfFiles;
	}

	public int getmNumberOfDirs() {
		return mNumberOfDirs;
	}

	public String getmDirName() {
		return mDirName;
	}

	/**
	 * The first number N for which the path is free with "(N)" before its extension and with
	 * "(N)" at its end, the two forms that the callers build.
	 */
	public int calcFileVersion(String path) {
		File file = new File(path);
		String name = file.getName();
		int point = name.lastIndexOf(".");
		String base = (point > 0) ? name.substring(0, point) : name;
		String ext = (point > 0) ? name.substring(point) : "";
		int version = 1;
		while (new File(file.getParentFile(), base + "(" + version + ")" + ext).exists()
				|| new File(path + "(" + version + ")").exists()) {
			version++;
		}
		return version;
	}
}
