package com.lorsabex.hcmobile.plugins.file;

/**
 * A file of one of the app's file roots as the page sees it: cdvfile://localhost/&lt;root&gt;/&lt;path&gt;.
 */
public class LocalFilesystemURL {

    public static final String SCHEME = "cdvfile";

    public final String fsName;
    public final String path;

    public LocalFilesystemURL(String fsName, String path) {
        this.fsName = fsName;
        this.path = path;
    }

    @Override
    public String toString() {
        return SCHEME + "://localhost/" + fsName + path;
    }
}
