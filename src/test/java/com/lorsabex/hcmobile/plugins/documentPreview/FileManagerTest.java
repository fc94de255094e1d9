/*
 * Tests the FileManager plug-in's document and photo preview. Local files are written under the
 * shared Download folder or the app's files directory, and remote ones are served by a
 * MockWebServer created for each test and shut down after it. A call either starts
 * FileDisplayActivity, which the test then launches with that intent, or, when
 * HcmobileApp.mTbsCode is 2, hands the file to a system app as a view intent. Downloads and image
 * loading need repeated idling, so those tests poll up to 500 times until the view changes.
 */
package com.lorsabex.hcmobile.plugins.documentPreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.inner_hcmobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private final MockWebServer server = new MockWebServer();
    private MainActivity main;

    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = JsCall.startApp();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Writes the text as UTF-8 under Download on external storage, creating the folder first.
     */
    private static File file(String name, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Returns an empty string until the preview view has a child, so polling loops can call it
     * before the document is shown; the text sits in the first child of that child.
     */
    private static String documentText(FileDisplayActivity display) {
        SuperFileView view = display.findViewById(R.id.hc_file_superFileView);
        return view.getChildCount() == 0 ? "" : ((TextView) ((android.view.ViewGroup) view.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void documentShowsInAppOnceX5HasLoaded() throws Exception {
        File report = file("report.txt", "quarterly figures");
        JsCall call = JsCall.send(main, "FileManager", "document", report.getPath(), "Report");
        // After the call the static mTbsCode holds 1, the value under which the document opens in
        // the app.
        assertEquals(1, HcmobileApp.mTbsCode);
        assertEquals("OK OK", call.answer());
        Intent intent = JsCall.started(FileDisplayActivity.class.getName());
        assertEquals(3, intent.getIntExtra("type", -1));
        FileDisplayActivity display = JsCall.launch(FileDisplayActivity.class, intent);
        assertTrue(documentText(display).contains("quarterly figures"));
    }

    @Test
    public void documentGoesToASystemAppWithoutX5() throws Exception {
        // mTbsCode is static, so setting it to 2 makes the plug-in start ACTION_VIEW instead of
        // FileDisplayActivity.
        HcmobileApp.mTbsCode = 2;
        File report = new File(main.getFilesDir(), "report.pdf");
        Files.write(report.toPath(), "%PDF".getBytes(StandardCharsets.UTF_8));
        // Here the path arrives as a JSON string with a url field; the view intent carries a
        // provider content URI for the file under files/ and the application/pdf type matching
        // .pdf.
        assertEquals("OK OK", JsCall.send(main, "FileManager", "document", "{\"url\":\"" + report.getPath() + "\"}").answer());
        Intent view = JsCall.started(Intent.ACTION_VIEW);
        assertEquals("content://com.selnevan.star.provider/files/report.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void documentFromHttpDownloadsThenShows() throws Exception {
        server.enqueue(new MockResponse().setBody("downloaded text"));
        String url = server.url("/files/notes.txt").toString();
        FileDisplayActivity display = JsCall.launch(FileDisplayActivity.class,
                new Intent().putExtra("path", url).putExtra("type", 3));
        // Polls at most 500 times, so a download that never completes fails the assertion instead
        // of hanging.
        for (int i = 0; i < 500 && documentText(display).isEmpty(); i++) {
            JsCall.idle();
        }
        assertTrue(documentText(display).contains("downloaded text"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The progress dialog's message changes to this text once the download succeeds.
        assertEquals("下载成功,正在打开中", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The server received a request for exactly the path in the URL.
        assertEquals("/files/notes.txt", server.takeRequest().getPath());
    }

    @Test
    public void aFailedDownloadShowsTheErrorView() {
        // A 404 makes the activity show its error view and a dialog with the failure message.
        server.enqueue(new MockResponse().setResponseCode(404));
        FileDisplayActivity display = JsCall.launch(FileDisplayActivity.class,
                new Intent().putExtra("path", server.url("/missing.pdf").toString()).putExtra("type", 3));
        View error = display.findViewById(R.id.hc_file_manager_error);
        for (int i = 0; i < 500 && error.getVisibility() != View.VISIBLE; i++) {
            JsCall.idle();
        }
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("文件无法下载 打开失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anAssetUrlIsCopiedToTheCacheAndRewritten() {
        // An asset URL is not a file on disk, so it is copied to cache/www/index.html and that
        // cache path is what reaches FileDisplayActivity.
        JsCall.send(main, "FileManager", "photo", "file:///android_asset/www/index.html").await();
        String path = JsCall.started(FileDisplayActivity.class.getName()).getStringExtra("path");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "www/index.html");
        assertEquals(cached.getPath(), path);
        assertTrue(cached.isFile());
    }

    @Test
    public void photoShowsTheImage() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "Download/photo.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 x 30 PNG, so the loaded drawable's intrinsic width can be checked against 40.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JsCall.send(main, "FileManager", "photo", photo.getPath()).await();
        FileDisplayActivity display = JsCall.launch(FileDisplayActivity.class);
        ImageView image = display.findViewById(R.id.hc_file_manager_image);
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            JsCall.idle();
        }
        assertNotNull(image.getDrawable());
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void errorsAnswerTheirMessages() {
        // With no arguments document answers an error, and an unknown action answers an error that
        // names it, here print.
        assertEquals("ERROR 缺失参数", JsCall.send(main, "FileManager", "document").answer());
        assertEquals("ERROR 缺失的方法 : print", JsCall.send(main, "FileManager", "print", "/a.txt").answer());
    }
}
