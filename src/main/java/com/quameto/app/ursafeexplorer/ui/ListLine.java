/*
 * Chooses the icon for one file-list row and sets it on the row's ViewHolder. Both setLineIcon
 * overloads feed one private method. That method reduces a File or a FileSortOption entry to a
 * type letter and an extension, then maps the extension to a drawable. Images may get a thumbnail
 * through the ImageCache, APK files show their own icon read with the PackageManager, and folders
 * take their icon from the shared Theme.
 */
package com.quameto.app.ursafeexplorer.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.quameto.app.ursafeexplorer.archiver.filechooser.FileSortOption;
import com.quameto.app.ursafeexplorer.library.R;
import com.quameto.app.ursafeexplorer.util.ImageCache;

import java.io.File;

public class ListLine {
	private final Context ctx;
	private final ImageCache ic;
	private Theme th = null;

	/**
	 * Context and cache stay null; FileSortOption entries never reach the thumbnail or APK-reading
	 * code that uses them.
	 */
	public ListLine() {
		this.ctx = null;
		this.ic = null;
		this.th = Theme.getInstance();
	}

	public ListLine(Context ctx, ImageCache icache) {
		this.ctx = ctx;
		this.ic = icache;
		this.th = Theme.getInstance();
	}

	public void setLineIcon(final File file, ViewHolder holder, boolean thumbs,
			int position) {
		this.privSetLineIcon(file, null, holder, thumbs, position);
	}

	/**
	 * Entries without a File always get the generic image and app icons.
	 */
	public void setLineIcon(FileSortOption fs, ViewHolder holder) {
		this.privSetLineIcon(null, fs, holder, false, 0);
	}

	private void privSetLineIcon(final File file, FileSortOption fs,
			ViewHolder holder, boolean thumbs, int position) {
		// Folders and FileSortOption entries keep zero length and an empty path.
		String type = "";
		String ext = "";
		long length = 0;
		String path = "";

		if (null != file) {
			if (file.isDirectory()) {
				type = "d";
			} else {
				type = "f";
				length = file.length();
				path = file.getPath();
				String name = file.getName();
				// Text after the last dot; with no dot lastIndexOf gives -1, so "notes.tar.gz"
				// yields "gz" but "README" yields the whole name.
				ext = name.substring(name.lastIndexOf(".") + 1);
			}

		} else {
			if (fs.getType().equalsIgnoreCase("d")) {
				type = "d";
			} else {
				type = "f";
				length = 0;
				path = "";
				String name = fs.getName();
				ext = name.substring(name.lastIndexOf(".") + 1);
			}

		}

		// Extensions are compared case-insensitively, and anything unlisted gets the unknown-file
		// icon.
		if (type.equals("f")) {
			if (ext.equalsIgnoreCase("pdf")) {
				holder.ivImage.setImageResource(R.drawable.pdf);
			} else if (ext.equalsIgnoreCase("mp3")
					|| ext.equalsIgnoreCase("wma")
					|| ext.equalsIgnoreCase("ogg")
					|| ext.equalsIgnoreCase("wav")
					|| ext.equalsIgnoreCase("m4a")) {
				holder.ivImage.setImageResource(R.drawable.music);
			} else if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")
					|| ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("gif")
					|| ext.equalsIgnoreCase("tiff")) {
				if (null != file) {
					// Thumbnails need the flag and a non-empty file; otherwise the generic image
					// icon is shown.
					if (thumbs && length != 0) {
						// Hands the path, holder and row position to the cache rather than setting
						// a resource here.
						ic.loadImageToList(path, holder, position);
					} else {
						holder.ivImage.setImageResource(R.drawable.image);
					}

				} else {
					holder.ivImage.setImageResource(R.drawable.image);
				}

			} else if (ext.equalsIgnoreCase("zip") || ext.equalsIgnoreCase("gzip")
					|| ext.equalsIgnoreCase("gz")) {
				holder.ivImage.setImageResource(R.drawable.zip);
			} else if (ext.equalsIgnoreCase("m4v") || ext.equalsIgnoreCase("wmv")
					|| ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("avi")
					|| ext.equalsIgnoreCase("mp4")) {
				holder.ivImage.setImageResource(R.drawable.movies);
			} else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")) {
				holder.ivImage.setImageResource(R.drawable.word);
			} else if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")) {
				holder.ivImage.setImageResource(R.drawable.excel);
			} else if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx")) {
				holder.ivImage.setImageResource(R.drawable.ppt);
			} else if (ext.equalsIgnoreCase("html")) {
				holder.ivImage.setImageResource(R.drawable.html32);
			} else if (ext.equalsIgnoreCase("xml")) {
				holder.ivImage.setImageResource(R.drawable.xml32);
			} else if (ext.equalsIgnoreCase("conf") || ext.equalsIgnoreCase("prop")
					|| ext.equalsIgnoreCase("fstab") || ext.equalsIgnoreCase("so")
					|| ext.equalsIgnoreCase("bin") || ext.equalsIgnoreCase("sh")
					|| ext.equalsIgnoreCase("cfg")) {
				holder.ivImage.setImageResource(R.drawable.config32);
			} else if (ext.equalsIgnoreCase("apk")) {

				if (null != file) {

					try {
						PackageManager packageManager = ctx.getPackageManager();
						// A null result for an unreadable archive makes the next line throw, which
						// the catch turns into the generic app icon.
						PackageInfo info = packageManager.getPackageArchiveInfo(file.toString(),
								PackageManager.GET_ACTIVITIES);
						ApplicationInfo ainfo = info.applicationInfo;

						// Pointing both source paths at the archive lets loadIcon read the icon
						// from the uninstalled file.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
							ainfo.sourceDir = file.toString();
							ainfo.publicSourceDir = file.toString();
						}

						Drawable appIcon = ainfo.loadIcon(packageManager);
						holder.ivImage.setImageDrawable(appIcon);
					} catch (Exception e) {
						holder.ivImage.setImageResource(R.drawable.appicon);

					}

				} else {
					holder.ivImage.setImageResource(R.drawable.appicon);

				}

			} else if (ext.equalsIgnoreCase("jar")) {
				holder.ivImage.setImageResource(R.drawable.jar32);
			} else if (ext.equalsIgnoreCase("db")) {
				holder.ivImage.setImageResource(R.drawable.database);
			} else if (ext.equalsIgnoreCase("ttf")) {
				holder.ivImage.setImageResource(R.drawable.font);
			} else if (ext.equalsIgnoreCase("ncdx")) {
				holder.ivImage.setImageResource(R.drawable.notecasedocs);
			} else if (ext.equalsIgnoreCase("ursx")) {
				holder.ivImage.setImageResource(R.drawable.encrypt);
			} else if (ext.equalsIgnoreCase("txt") || ext.equalsIgnoreCase("log")) {
				holder.ivImage.setImageResource(R.drawable.text);
			} else {
				holder.ivImage.setImageResource(R.drawable.unknown_file_type);
			}
		} else if (type.equals("d")) {
			// Uses the current theme index; with the default theme 2 this is folder_green.
			holder.ivImage.setImageResource(th.folderIcon[th.theme]);
		}
	}
}
