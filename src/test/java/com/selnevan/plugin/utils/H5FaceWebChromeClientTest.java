package com.selnevan.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.selnevan.plugin.openWeb.OpenWebProgressCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class H5FaceWebChromeClientTest {

    /**
     * A started activity is needed so that capture intents are recorded as started for a result.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);
    private final List<Integer> progress = new ArrayList<>();
    private final H5FaceWebChromeClient client = new H5FaceWebChromeClient(activity, new OpenWebProgressCallback() {
        @Override
        public void progress(int newProgress) {
            // Records every progress value in the order it arrives.
            progress.add(newProgress);
        }
    });

    /** Plays the WebView's permission request from a page. */
    private static class Request extends PermissionRequest {
        /**
         * granted stays null unless grant is called, so a null value means nothing was granted.
         */
        final String origin;
        String[] granted;

        Request(String origin) {
            this.origin = origin;
        }

        @Override
        public Uri getOrigin() {
            return Uri.parse(origin);
        }

        @Override
        public String[] getResources() {
            // Each request asks for video capture only.
            return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        /**
         * deny records nothing, so a denied request and an unanswered one both leave granted null.
         */
        @Override
        public void deny() {
        }
    }

    @Test
    public void progressAndConfirmsAreHandled() {
        client.onProgressChanged(webView, 60);
        assertEquals(60, (int) progress.get(0));
        final boolean[] confirmed = {false};
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                confirmed[0] = result.getResult();
            }
        });
        // The confirm is handled by returning true, and the JsResult is confirmed without any
        // dialog.
        assertTrue(client.onJsConfirm(webView, "https://page", "sure?", result));
        assertTrue(confirmed[0]);
        // Even with a null callback and null params, the chooser call is reported as handled.
        assertTrue(client.onShowFileChooser(webView, null, null));
    }

    @Test
    public void onlyTheVerificationOriginIsGrantedTheCamera() {
        // Only this origin gets the camera; any other origin is left ungranted.
        Request trusted = new Request("https://miniprogram-kyc.tencentcloudapi.com/");
        client.onPermissionRequest(trusted);
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, trusted.granted[0]);
        Request other = new Request("https://example.com/");
        client.onPermissionRequest(other);
        assertNull(other.granted);
    }

    @Test
    public void theOldFileChooserRecordsAVideoForVideoInputsOnly() {
        final List<Uri> videos = new ArrayList<>();
        ValueCallback<Uri> upload = new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                videos.add(value);
            }
        };
        client.openFileChooser(upload, "video/*", "user");
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        Uri video = Uri.parse("content://media/external/video/media/7");
        WBH5FaceVerifySDK sdk = WBH5FaceVerifySDK.getInstance();
        // The result is routed through the SDK singleton with the capture's request code; true
        // means the result was taken and passed on to the callback.
        assertTrue(sdk.receiveH5FaceVerifyResult(capture.requestCode, Activity.RESULT_OK, new Intent().setData(video)));
        client.openFileChooser(upload, "video/*");
        // The cancelled second capture gives the callback null, so the list becomes [video, null].
        assertTrue(sdk.receiveH5FaceVerifyResult(capture.requestCode, Activity.RESULT_CANCELED, null));
        assertEquals(Arrays.asList(video, null), videos);
        shadowOf(activity).getNextStartedActivityForResult();
        client.openFileChooser(upload, "image/*");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(upload, "image/*", activity));
    }
}
