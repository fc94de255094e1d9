package com.lorsabex.hcmobile.plugins.camera;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import org.apache.cordova.CordovaInterface;

public class FileHelper {

    /**
     * The MIME type of a content URI from its provider, and of a file from its suffix.
     */
    public static String getMimeType(Uri uri, CordovaInterface cordova) {
        if ("content".equals(uri.getScheme())) {
            return cordova.getActivity().getContentResolver().getType(uri);
        }
        String suffix = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase());
    }
}
