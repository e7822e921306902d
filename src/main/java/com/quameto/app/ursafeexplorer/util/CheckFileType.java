/*
 * Maps a file name to a broad MIME type by its extension: validate lowercases the name, takes the
 * text after the last dot and looks it up in two parallel arrays, returning an empty string when
 * there is no dot or no match.
 */
package com.quameto.app.ursafeexplorer.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helper class for check file Type by extension.
 * 
 */

public class CheckFileType {

    public static String validate(String filename) {
        // Locale.ENGLISH keeps lowercasing independent of the device locale, so "GIF" matches
        // "gif" on every device.
        filename = filename.toLowerCase(Locale.ENGLISH);
        int pos = filename.lastIndexOf(".");
        String mimeType = "";
        if (pos == -1) {
            mimeType = "";
        } else {
            mimeType = mimeTypeOf(filename.substring(pos + 1));
        }
        return mimeType;
    }

    private static String mimeTypeOf(String cmp) {
        String[] extensions = { "mp3", "m4a", "aac", "flac", "mid", "xmf", "mxmf",
                "rtttl", "rtx", "ota", "imy", "ogg", "wav", "wma", "jpg", "jpeg",
                "gif", "png", "bmp", "webp", "tif", "tiff", "3gp", "avi", "mp4",
                "ts", "webm", "mkv", "wmv", "m4v", "html", "xml" };

        String[] mimeTypes = { "audio/*", "audio/*", "audio/*", "audio/*", "audio/*", "audio/*", "audio/*", "audio/*", "audio/*"
                , "audio/*", "audio/*", "audio/*", "audio/*", "audio/*", "image/*", "image/*", "image/*", "image/*", "image/*"
                , "image/*", "image/*", "image/*", "video/*", "video/*", "video/*", "video/*", "video/*", "video/*"
                , "video/*", "video/*", "text/html", "text/xml"};

        String check = "";
        String mimeType = "";
        int counterControl = 0;
        while (counterControl < extensions.length) {
            check = extensions[counterControl];
            if (check.equals(cmp)) {
                mimeType = mimeTypes[counterControl];

            }
            counterControl = counterControl + 1;
        }
        return mimeType;
    }

}
