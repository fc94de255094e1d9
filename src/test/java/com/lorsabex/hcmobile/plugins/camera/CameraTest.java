/*
 * Tests the Camera plug-in's photo and video capture end to end. MediaStoreProvider is registered
 * under the media authority so the plug-in's gallery inserts can be read back. capture acts as the
 * camera app by writing bytes to the EXTRA_OUTPUT URI of the request the page started. The test
 * then hands a result code to the page and reads the JSON answer, checking the stored file, its
 * thumbnail and the messages for cancelled or failed captures. The controller is kept so one test
 * can recreate the page while a capture is pending.
 */
package com.lorsabex.hcmobile.plugins.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.hcmobile.MediaStoreProvider;

import java.io.File;
import java.io.OutputStream;
import java.util.Random;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private MediaStoreProvider mediaStore;
    private ActivityController<MainActivity> controller;

    @Before
    public void start() {
        JsCall.forgetFileProviderRoots();
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** Plays the camera app: takes the capture request and writes the picture or clip to its output. */
    private ShadowActivity.IntentForResult capture(byte[] content) throws Exception {
        // Idle first so the plug-in's startActivityForResult is on the queue before it is taken.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Written through the content resolver, which opens whatever URI the plug-in put in
        // EXTRA_OUTPUT.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            out.write(content);
        }
        return request;
    }

    private static byte[] photo() {
        // Seed 1 makes the picture identical on every run.
        Random random = new Random(1);
        int[] pixels = new int[1200 * 900];
        for (int i = 0; i < pixels.length; i++) {
            // Each pixel is an opaque random colour; noise compresses poorly, so the 1200 x 900
            // (1,080,000-pixel) JPEG at quality 95 comes out larger than the test requires.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    @Test
    public void takePhotoCompressesThePhotoAndMakesAThumbnail() throws Exception {
        grant();
        JsCall call = JsCall.send(controller.get(), "Camera", "takePhoto", true, 100);
        byte[] picture = photo();
        // The input must exceed 400 KiB (409,600 bytes) so that the result of at most 150 KiB
        // (153,600 bytes) checked below shows the plug-in shrank it.
        assertTrue(picture.length > 400 * 1024);
        ShadowActivity.IntentForResult request = capture(picture);
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, null);

        // The answer is a JSON array holding one object per captured file.
        JSONObject answer = new org.json.JSONArray(call.await().getMessage()).getJSONObject(0);
        File file = new File(Uri.parse(answer.getString("fullPath")).getPath());
        assertTrue(file.getPath().startsWith(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").getPath()));
        assertTrue(file.length() <= 150 * 1024);
        assertEquals(file.length(), answer.getLong("size"));
        assertEquals("image/jpeg", answer.getString("type"));
        assertEquals("cdvfile://localhost/sdcard/DCIM/Camera/" + file.getName(), answer.getString("localURL"));
        assertTrue(answer.getString("thumbLocalURL").endsWith("/thumbnail/" + file.getName()));
        String thumb = controller.get().getExternalFilesDir(null) + "/thumbnail/" + file.getName();
        assertTrue(new File(thumb).isFile());
        // The first media-store insert records the stored photo's path in its DATA column.
        assertEquals(file.getPath(), mediaStore.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void shootVideoAnswersTheClipWithAThumbnail() throws Exception {
        grant();
        JsCall call = JsCall.send(controller.get(), "Camera", "shootVideo", false);
        ShadowActivity.IntentForResult request = capture(new byte[5000]);
        // The clip is found by the output URI's last path segment inside the external cache's
        // video folder.
        String path = ((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        File clip = new File(controller.get().getExternalCacheDir(), "video/" + path);
        // The media framework's part: the clip's size, length and middle frame.
        DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Frame times are in microseconds: 1,000,000 is one second, the middle of the 2000 ms
        // duration.
        ShadowMediaMetadataRetriever.addFrame(source, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, null);

        JSONObject answer = new org.json.JSONArray(call.await().getMessage()).getJSONObject(0);
        assertEquals(clip.getName(), answer.getString("name"));
        assertEquals(5000, answer.getLong("size"));
        assertEquals("video/mp4", answer.getString("type"));
        // The video thumbnail keeps the clip's name with .mp4 replaced by .jpg.
        String thumb = controller.get().getExternalFilesDir(null) + "/thumbnail/" + clip.getName().replace(".mp4", ".jpg");
        assertTrue(answer.getString("thumbLocalURL").endsWith(clip.getName().replace(".mp4", ".jpg")));
        assertTrue(new File(thumb).isFile());
    }

    @Test
    public void aCancelledOrFailedCaptureAnswersItsError() throws Exception {
        grant();
        JsCall cancelled = JsCall.send(controller.get(), "Camera", "takePhoto");
        // RESULT_CANCELED answers Canceled, and any other code, here 7, answers Did not complete!;
        // both carry code 3.
        shadowOf(controller.get()).receiveResult(capture(new byte[1]).intent, Activity.RESULT_CANCELED, null);
        assertEquals("{\"code\":3,\"message\":\"Canceled.\"}", cancelled.await().getMessage());

        JsCall failed = JsCall.send(controller.get(), "Camera", "takePhoto");
        shadowOf(controller.get()).receiveResult(capture(new byte[1]).intent, 7, null);
        assertEquals("{\"code\":3,\"message\":\"Did not complete!\"}", failed.await().getMessage());
    }

    @Test
    public void aRefusedPermissionAnswersMissingPermission() {
        // Without a grant the plug-in asks for permissions, and refusing them answers the
        // missing-permission error.
        JsCall call = JsCall.send(controller.get(), "Camera", "takePhoto");
        shadowOf(Looper.getMainLooper()).idle();
        JsCall.answerPermissions(controller.get(), false);
        assertEquals("ERROR 缺失权限", call.answer());
    }

    @Test
    public void thePendingRequestSurvivesRecreation() throws Exception {
        grant();
        JsCall.send(controller.get(), "Camera", "takePhoto");
        ShadowActivity.IntentForResult request = capture(new byte[1]);
        // Recreate destroys and rebuilds the activity while the capture is still waiting for its
        // result.
        controller.recreate();
        // The page listens on Cordova's message channel, where a result for a recreated page arrives.
        JsCall channel = JsCall.send(controller.get(), "CoreAndroid", "messageChannel");
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // Cordova hands the result to the page as a resume event with the plug-in's answer.
        PluginResult resumed = channel.await(1);
        // The resumed message has two parts: part 0 is the resume event naming the Camera plug-in,
        // part 1 is the plug-in's cancellation answer.
        JSONObject event = new JSONObject(resumed.getMultipartMessage(0).getMessage());
        assertEquals("resume", event.getString("action"));
        assertEquals("Camera", event.getJSONObject("pendingResult").getString("pluginServiceName"));
        assertEquals("{\"code\":3,\"message\":\"Canceled.\"}", resumed.getMultipartMessage(1).getMessage());
    }
}
