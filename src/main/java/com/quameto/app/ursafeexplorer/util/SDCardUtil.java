package com.quameto.app.ursafeexplorer.util;

import android.os.Environment;

import com.esotericsoftware.minlog.Log;

import java.io.File;
import java.io.IOException;

/**
 * Utility class related to sdCard
 */
public class SDCardUtil {
  private static final String TAG = "sdCardUtil";

  /**
   * Confirm whether SDCard is usable
   *
   * @return true: SDCard available, false: Not available
   */
  public static boolean checkSDCardMounted() {
    Log.debug(TAG, "--> checkSDCardMounted");
    String state = Environment.getExternalStorageState();
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    // Only MEDIA_MOUNTED counts as usable, because the caller needs write access; a read-only card
    // returns false.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      // SDCard available, read-write possible
      mExternalStorageAvailable = mExternalStorageWriteable = true;
    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      // Read only access (only readable)
      mExternalStorageAvailable = true;
      mExternalStorageWriteable = false;
    } else {
      // None of the availability/reading-writing states are possible (e.g., SDCard not mounted)
      mExternalStorageAvailable = mExternalStorageWriteable = false;
    }

    // True only when the card is both readable and writable.
    return (mExternalStorageAvailable && mExternalStorageWriteable);
  }

  /**
   * Returns the application's root path, if not available, create it.
   *
   * @return root path location
   */
  public static String getAppRootPath() {
    Log.debug(TAG, "--> getRootDirectory");
    // /mnt/sdcard
    String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    File appRootPath = new File(rootPath + "/AcmeApps/URSafeExplorer");
    // A plain file at this path fails isDirectory, so mkdirs is attempted, and it fails because
    // the file is in the way; the path is returned either way.
    if (!appRootPath.exists() || !appRootPath.isDirectory()) {
      appRootPath.mkdirs();
    }

    return appRootPath.toString();
  }

  /**
   * Returns the cache storage path. When not available, generate and return.
   *
   * @return cache storage path
   */
  public static String getAppCachePath() {
    Log.debug(TAG, "--> getAppCachePath");
    String appRootPath = getAppRootPath();
    // The leading dot hides the cache directory from most file listings.
    File dirCache = new File(appRootPath + "/" + ".cache");
    if (!dirCache.exists() || !dirCache.isDirectory()) {
      // mkdir rather than mkdirs is enough because getAppRootPath has already tried to create the
      // parent.
      dirCache.mkdir();
    }

    // A ".nomedia" file tells the media scanner to skip this directory, so cached files stay out
    // of the gallery.
    File noMedia = new File(dirCache.toString() + "/" + ".nomedia");
    if (!noMedia.exists() || !noMedia.isFile()) {
      try {
        noMedia.createNewFile();
      } catch (IOException e) {
        // the cache path is returned even if the marker file cannot be created
      }
    }

    return dirCache.toString();
  }
}
