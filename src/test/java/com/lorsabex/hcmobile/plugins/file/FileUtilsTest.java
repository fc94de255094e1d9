/*
 * Checks that the File plugin and FileUtil.cdvFileToLocal convert between local paths and cdvfile
 * URLs both ways: for the cache root, for external storage, for a path under neither, and for an
 * ordinary web URL.
 */
package com.lorsabex.hcmobile.plugins.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.hcmobile.util.FileUtil;

import java.io.File;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void cdvfileUrlsRoundTripForPathsUnderARoot() {
        MainActivity main = JsCall.startApp();
        CordovaWebView webView = main.mSystemWebView.getCordovaWebView();
        FileUtils files = (FileUtils) webView.getPluginManager().getPlugin("File");

        File inCache = new File(main.getCacheDir(), "docs/a b.pdf");
        String url = files.filesystemURLforLocalPath(inCache.getAbsolutePath()).toString();
        // The cache directory maps to the cache root, and the space in the file name stays
        // unencoded in the URL.
        assertEquals("cdvfile://localhost/cache/docs/a b.pdf", url);
        assertEquals(inCache.getAbsolutePath(), FileUtil.cdvFileToLocal(webView, url));

        File external = new File(Environment.getExternalStorageDirectory(), "DCIM/x.jpg");
        url = files.filesystemURLforLocalPath(external.getAbsolutePath()).toString();
        // External storage maps to the sdcard root, and the conversion back yields the same
        // absolute path.
        assertEquals("cdvfile://localhost/sdcard/DCIM/x.jpg", url);
        assertEquals(external.getAbsolutePath(), FileUtil.cdvFileToLocal(webView, url));

        // A path outside every root gives null instead of a URL.
        assertNull(files.filesystemURLforLocalPath("/system/etc/hosts"));
        // A URL that is not a cdvfile URL is returned unchanged.
        assertEquals("https://example.com/a.pdf", FileUtil.cdvFileToLocal(webView, "https://example.com/a.pdf"));
    }
}
