/*
 * Decides from a path's file extension whether it names an image, using Android's
 * extension-to-MIME table.
 */
package com.cyvivia.kakh.utils;

import android.webkit.MimeTypeMap;

public class FileType {

    public static FileType fileType;


    public static boolean isImageFile(String path) {
        // For "photo.jpg", the extension "jpg" maps to "image/jpeg", which starts with "image", so
        // the result is true. Unknown extensions give a null type and therefore false.
        return isImage(getMimeType(path));
    }

    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getMimeTypeFromExtension(extension);
    }

    public static boolean isImage(String mimeType) {
        if (mimeType != null) {
            return mimeType.startsWith("image");
        } else {
            return false;
        }

    }
}
