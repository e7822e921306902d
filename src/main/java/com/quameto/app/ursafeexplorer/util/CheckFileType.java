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
        filename = filename.toLowerCase(Locale.ENGLISH);
        int pos = filename.lastIndexOf(".");
        String ExtentionReturn = "";
        if (pos == -1) {
            ExtentionReturn = "";
        } else {
            ExtentionReturn = ext(filename.substring(pos + 1));
        }
        return ExtentionReturn;
    }

    private static String ext(String cmp) {
        String[] extsA = { "mp3", "m4a", "aac", "flac", "mid", "xmf", "mxmf",
                "rtttl", "rtx", "ota", "imy", "ogg", "wav", "wma", "jpg", "jpeg",
                "gif", "png", "bmp", "webp", "tif", "tiff", "3gp", "avi", "mp4",
                "ts", "webm", "mkv", "wmv", "m4v", "html", "xml" };

        String[] appsA = { "audio/*", "audio/*", "audio/*", "audio/*", "audio/*", "audio/*", "audio/*", "audio/*", "audio/*"
                , "audio/*", "audio/*", "audio/*", "audio/*", "audio/*", "image/*", "image/*", "image/*", "image/*", "image/*"
                , "image/*", "image/*", "image/*", "video/*", "video/*", "video/*", "video/*", "video/*", "video/*"
                , "video/*", "video/*", "text/html", "text/xml"};

        String check = "";
        String extentionResult = "";
        int counterControl = 0;
        while (counterControl < extsA.length) {
            check = extsA[counterControl];
            if (check.equals(cmp)) {
                extentionResult = appsA[counterControl];

            }
            counterControl = counterControl + 1;
        }
        return extentionResult;
    }

}
