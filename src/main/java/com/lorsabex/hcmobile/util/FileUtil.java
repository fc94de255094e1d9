package com.lorsabex.hcmobile.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lorsabex.hcmobile.plugins.file.FileUtils;
import com.lorsabex.hcmobile.plugins.file.LocalFilesystemURL;

import org.apache.cordova.CordovaWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class FileUtil {

    /**
     * {name without suffix, suffix or null, name with suffix} of the last path segment.
     */
    public static String[] getFileNameFromUrl(String url) {
        String name = url;
        for (char end : new char[]{'?', '#'}) {
            if (name.indexOf(end) >= 0) {
                name = name.substring(0, name.indexOf(end));
            }
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return new String[]{name, null, name};
        }
        return new String[]{name.substring(0, dot), name.substring(dot + 1), name};
    }

    /**
     * Makes the parent folders, and with createFile the file too.
     */
    public static void ensureFileExist(File file, boolean createFile) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (createFile && !file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A cache file named by key (random when null), with the suffix when one is given.
     */
    public static File getRandomFilePath(Context context, String key, String suffix, boolean createFile) {
        String name = key == null ? UUID.randomUUID().toString() : key;
        File file = new File(context.getCacheDir(), TextUtils.isEmpty(suffix) ? name : name + "." + suffix);
        ensureFileExist(file, createFile);
        return file;
    }

    /**
     * A local path for a cdvfile:// URL, through the File plug-in; other values are returned unchanged.
     */
    public static String cdvFileToLocal(CordovaWebView webView, String url) {
        if (url == null || !url.startsWith(LocalFilesystemURL.SCHEME + "://")) {
            return url;
        }
        String path = ((FileUtils) webView.getPluginManager().getPlugin("File")).filesystemPathForURL(url);
        return path == null ? url : path;
    }

    /**
     * The file of a file:// URI, or null when it does not exist.
     */
    public static File mapUriToFile(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return null;
        }
        File file = new File(uri.getPath());
        return file.exists() ? file : null;
    }

    /**
     * Opens the file in another app through a VIEW intent, shared by the app's FileProvider.
     */
    public static void previewFileWithSystemApp(Context context, String path) {
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        String suffix = getFileNameFromUrl(path)[1];
        String type = suffix == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copy(File from, File to) {
        try {
            ensureFileExist(to, false);
            copy(new FileInputStream(from), new FileOutputStream(to));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Copies the stream and closes both ends.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
