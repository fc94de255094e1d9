/*
 * Mirrors a folder of the app's assets into the cache directory by recursion, copying each file to
 * the same relative path there.
 */
package com.lorsabex.hcmobile.util;

import android.content.res.AssetManager;

import com.lorsabex.hcmobile.HcmobileApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AssetUtil {

    /**
     * Copies an assets folder, with its subfolders, to the same relative path under the cache dir.
     */
    public static void cacheAssetFolder(String assetFolder) {
        // Trailing slashes are trimmed so that joined child paths get a single separator, e.g.
        // "web/" becomes "web".
        while (assetFolder.endsWith("/")) {
            assetFolder = assetFolder.substring(0, assetFolder.length() - 1);
        }
        AssetManager assets = HcmobileApp.getApplication().getAssets();
        try {
            String[] names = assets.list(assetFolder);
            // AssetManager.list returns no entries for a plain file, so a path with none is
            // treated as a file and copied.
            if (names == null || names.length == 0) {
                File out = new File(HcmobileApp.getApplication().getCacheDir(), assetFolder);
                FileUtil.ensureFileExist(out, false);
                FileUtil.copy(assets.open(assetFolder), new FileOutputStream(out));
                return;
            }
            for (String name : names) {
                // An empty folder name means the assets root, whose children are named without a
                // leading slash.
                cacheAssetFolder(assetFolder.isEmpty() ? name : assetFolder + "/" + name);
            }
        } catch (IOException e) {
            // A failure ends only this level. An outer level's loop catches nothing from here and
            // goes on with its siblings.
            e.printStackTrace();
        }
    }
}
