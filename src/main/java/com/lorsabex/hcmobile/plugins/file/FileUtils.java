package com.lorsabex.hcmobile.plugins.file;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.apache.cordova.CordovaPlugin;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The File plug-in: maps the app's local files to cdvfile:// URLs and back. Its roots are the app's
 * files and cache folders, the external storage and the app's folder there.
 */
public class FileUtils extends CordovaPlugin {

    private Map<String, File> roots() {
        Context context = cordova.getActivity().getApplicationContext();
        Map<String, File> roots = new LinkedHashMap<>();
        roots.put("files", context.getFilesDir());
        roots.put("cache", context.getCacheDir());
        roots.put("sdcard", Environment.getExternalStorageDirectory());
        roots.put("files-external", context.getExternalFilesDir(null));
        return roots;
    }

    /**
     * The cdvfile URL of a path under one of the roots (the deepest one that holds it), or null.
     */
    public LocalFilesystemURL filesystemURLforLocalPath(String absolutePath) {
        LocalFilesystemURL url = null;
        int matched = -1;
        for (Map.Entry<String, File> root : roots().entrySet()) {
            if (root.getValue() == null) {
                continue;
            }
            String rootPath = root.getValue().getAbsolutePath();
            if ((absolutePath.equals(rootPath) || absolutePath.startsWith(rootPath + "/")) && rootPath.length() > matched) {
                matched = rootPath.length();
                String path = absolutePath.substring(rootPath.length());
                url = new LocalFilesystemURL(root.getKey(), path.isEmpty() ? "/" : path);
            }
        }
        return url;
    }

    /**
     * The local path of a cdvfile URL, or null when it names no root.
     */
    public String filesystemPathForURL(String url) {
        Uri uri = Uri.parse(url);
        if (!LocalFilesystemURL.SCHEME.equals(uri.getScheme()) || uri.getPathSegments().isEmpty()) {
            return null;
        }
        String fsName = uri.getPathSegments().get(0);
        File root = roots().get(fsName);
        return root == null ? null : root.getAbsolutePath() + uri.getPath().substring(fsName.length() + 1);
    }
}
