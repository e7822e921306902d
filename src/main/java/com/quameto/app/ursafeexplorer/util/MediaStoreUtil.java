/*
 * Keeps the Android MediaStore in step with file operations. refresh() opens a
 * MediaScannerConnection whose callback object, Client, scans one path once connected and
 * disconnects once the scan completes. delete() takes the MIME main type from the file extension
 * to choose the image, video or audio table. It then removes the first row whose DATA ends with
 * the file's absolute path and, for images and videos, the first thumbnail row for that media id.
 * getImageRotation() reads the ORIENTATION of the first matching image row and falls back to 0.
 */
package com.quameto.app.ursafeexplorer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.esotericsoftware.minlog.Log;

import java.io.File;

/**
 * Update MediaStore
 */
public class MediaStoreUtil {
  /**
   * Log tag prefix for delete(); Client logs under its own tag.
   */
  private static final String TAG = "MediaStoreUtil";

  /**
   * When after creating a new file or renaming an existing file, newFilePath is passed as the second parameter to
   * MediaStoreUtil.refresh(Context, String, String)
   *
   * @param ctx
   * @param filePath
   * @param mimeType
   */
  public static void refresh(Context ctx, String filePath, String mimeType) {
    // Location /sdcard must be updated as /mnt/sdcard
    String targetPath = (filePath.startsWith("/sdcard")) ? "/mnt" + filePath : filePath;

    Client client = new Client(targetPath, mimeType);
    MediaScannerConnection connection = new MediaScannerConnection(ctx, client);
    // The connection needs the client at construction, and the client needs the connection inside
    // its callbacks, so the field is filled in here, after both exist and before connect() can
    // trigger onMediaScannerConnected().
    client.connection = connection;
    // connect() only starts the connection; the scan runs later in Client's callbacks, so
    // refresh() returns before the MediaStore is updated.
    connection.connect();
  }

  /**
   * Delete media data
   *
   * @param cr
   * @param filePath
   */
  public static void delete(ContentResolver cr, File filePath) {
    // Each counter stays 0 unless its delete runs; deletedThumb is shared by the image and video
    // branches, and only one branch runs per call.
    int deletedImage = 0, deletedVideo = 0, deletedAudio = 0, deletedThumb = 0;

    String localFilePath = filePath.getAbsolutePath();

    // Directories are only logged, so no MediaStore rows are removed for them.
    if (filePath.isDirectory()) {
      Log.debug(TAG + ".delete", "Directory is not processed: " + localFilePath);
    } else {
      Uri uriFilePath = Uri.fromFile(filePath);

      String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uriFilePath.toString().toLowerCase());
      String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
      // An extension with no known MIME type ends the call with nothing deleted.
      if (mimeType == null) {
        Log.debug(TAG + ".delete", "File type not processed: " + localFilePath);
      } else {
        //"image/gif" ~ only main type
        mimeType = mimeType.substring(0, mimeType.lastIndexOf("/"));
        Log.warn(TAG + ".delete", "MimeType: " + mimeType);

        // Main types other than image, video and audio, e.g. "text", match no branch and nothing
        // is deleted.
        if (mimeType.equalsIgnoreCase("image")) {
          // Deleting the image removes the record.
          Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          String imagesCol = MediaStore.Images.Media._ID;
          // The pattern "%" + path matches any DATA value ending with the absolute path; any % or
          // _ inside the path also acts as a wildcard.
          Cursor imagesCursor = cr.query(
              imagesUri,
              new String[]{imagesCol},
              MediaStore.Images.Media.DATA + " LIKE ?",
              new String[]{"%" + localFilePath},
              null);
          if (imagesCursor != null) {
            // moveToFirst() is false when no row matched, so nothing is deleted, but the cursor is
            // still closed below.
            boolean imagesValidCursor = imagesCursor.moveToFirst();
            if (imagesValidCursor) {
              int imagesColumnIndex = imagesCursor.getColumnIndex(imagesCol);
              int imageId = imagesCursor.getInt(imagesColumnIndex);

              // Deletes by the row's _ID, so only the first matching row is removed even if
              // several DATA values matched; the result is the number of rows removed.
              deletedImage = cr.delete(
                  imagesUri,
                  MediaStore.Images.Media._ID + " = ?",
                  new String[]{imageId + ""});

              // Delete thumbnail data together.
              Uri thumbsUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
              String thumbsCol = MediaStore.Images.Thumbnails._ID;
              // The image id was read before its row was deleted, so it can still key the
              // thumbnail lookup; only the first thumbnail row found is deleted.
              Cursor thumbsCursor = cr.query(
                  thumbsUri,
                  new String[]{thumbsCol},
                  MediaStore.Images.Thumbnails.IMAGE_ID + " LIKE ?",
                  new String[]{imageId + ""},
                  null);
              if (thumbsCursor != null) {
                boolean thumbsValidCursor = thumbsCursor.moveToFirst();
                if (thumbsValidCursor) {
                  int thumbsColumnIndex = thumbsCursor.getColumnIndex(thumbsCol);
                  int thumbsId = thumbsCursor.getInt(thumbsColumnIndex);

                  deletedThumb = cr.delete(
                      thumbsUri,
                      MediaStore.Images.Thumbnails._ID + " = ?",
                      new String[]{thumbsId + ""}
                  );
                }
                thumbsCursor.close();
              }
            }

            // Closed whether or not a row matched; a null cursor means the query returned nothing
            // to close.
            imagesCursor.close();
          }

          Log.debug(TAG + ".delete", "Deleted " + deletedImage + " images and " + deletedThumb + " thumbnail files.");
        } else if (mimeType.equalsIgnoreCase("video")) {
          // Deleting video removes the record.
          Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          String videosCol = MediaStore.Video.Media._ID;
          // Same steps as the image branch, using the video table and thumbnails keyed by
          // VIDEO_ID.
          Cursor videosCursor = cr.query(
              videosUri,
              new String[]{videosCol},
              MediaStore.Video.Media.DATA + " LIKE ?",
              new String[]{"%" + localFilePath},
              null);
          if (videosCursor != null) {
            boolean videosValidCursor = videosCursor.moveToFirst();
            if (videosValidCursor) {
              int videosColumnIndex = videosCursor.getColumnIndex(videosCol);
              int videoId = videosCursor.getInt(videosColumnIndex);

              deletedVideo = cr.delete(
                  videosUri,
                  MediaStore.Video.Media._ID + " = ?",
                  new String[]{videoId + ""});

              // Delete thumbnail data together.
              Uri thumbsUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
              String thumbsCol = MediaStore.Video.Thumbnails._ID;
              Cursor thumbsCursor = cr.query(
                  thumbsUri,
                  new String[]{thumbsCol},
                  MediaStore.Video.Thumbnails.VIDEO_ID + " LIKE ?",
                  new String[]{videoId + ""},
                  null);
              if (thumbsCursor != null) {
                boolean thumbsValidCursor = thumbsCursor.moveToFirst();
                if (thumbsValidCursor) {
                  int thumbsColumnIndex = thumbsCursor.getColumnIndex(thumbsCol);
                  int thumbsId = thumbsCursor.getInt(thumbsColumnIndex);

                  deletedThumb = cr.delete(
                      thumbsUri,
                      MediaStore.Video.Thumbnails._ID + " = ?",
                      new String[]{thumbsId + ""}
                  );
                }
                thumbsCursor.close();
              }
            }

            videosCursor.close();
          }

          Log.debug(TAG + ".delete", "Deleted " + deletedVideo + " videos and " + deletedThumb + " thumbnail files.");
        } else if (mimeType.equalsIgnoreCase("audio")) {
          // Deleting audio removes the record.
          Uri audiosUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          String audiosCol = MediaStore.Audio.Media._ID;
          // Audio has no thumbnail step, so only the single media row is removed.
          Cursor audiosCursor = cr.query(
              audiosUri,
              new String[]{audiosCol},
              MediaStore.Audio.Media.DATA + " LIKE ?",
              new String[]{"%" + localFilePath},
              null);
          if (audiosCursor != null) {
            boolean audiosValidCursor = audiosCursor.moveToFirst();
            if (audiosValidCursor) {
              int audiosColumnIndex = audiosCursor.getColumnIndex(audiosCol);
              int audioId = audiosCursor.getInt(audiosColumnIndex);

              deletedAudio = cr.delete(
                  audiosUri,
                  MediaStore.Audio.Media._ID + " = ?",
                  new String[]{audioId + ""}
              );
            }

            audiosCursor.close();
          }

          Log.debug(TAG + ".delete", "Deleted " + deletedAudio + " audio files.");
        }
      }
    }
  }

  /**
   * Resolves filePath to absolute form, takes the first image row whose DATA ends with it, and
   * returns its ORIENTATION value; with no row or a null cursor it returns 0.
   */
  public static int getImageRotation(ContentResolver cr, String filePath) {
    int rotation = 0;

    String localFilePath = new File(filePath).getAbsolutePath();
    Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    String[] columns = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};

    Cursor imagesCursor = cr.query(
        imagesUri,
        columns,
        MediaStore.Images.Media.DATA + " LIKE ?",
        new String[]{"%" + localFilePath},
        null);
    if (imagesCursor != null) {
      boolean imagesValidCursor = imagesCursor.moveToFirst();
      if (imagesValidCursor) {
        // columns[1] is ORIENTATION; its index is found by name because the cursor holds only the
        // two requested columns.
        int orientationColumnIndex = imagesCursor.getColumnIndex(columns[1]);
        rotation = imagesCursor.getInt(orientationColumnIndex);
      }
      imagesCursor.close();
    }

    return rotation;
  }

  //-- Inner Class
  /**
   * Media scanner client that scans a single file and disconnects when done
   */
  private static final class Client implements MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Tag used for the scan log lines, separate from the outer TAG.
     */
    private final String mTAG = "MediaStoreUtil.mediaScanner";
    private final String path;
    private final String mimeType;
    /**
     * Left unset by the constructor; refresh() assigns it before connect(), and both callbacks
     * below rely on it being non-null.
     */
    MediaScannerConnection connection;

    public Client(String path, String mimeType) {
      this.path = path;
      this.mimeType = mimeType;
    }

    @Override
    public void onMediaScannerConnected() {
      Log.warn(mTAG, "scanFile: " + path);
      // Requests exactly one scan, of the path and MIME type captured at construction.
      connection.scanFile(path, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
      // Disconnects after the first completed scan, so each Client and connection serves a single
      // file; the callback's path parameter hides the field and is not read.
      connection.disconnect();
    }
  }
}
