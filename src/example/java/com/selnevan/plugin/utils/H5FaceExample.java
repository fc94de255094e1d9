/*
 * Drives H5FaceWebChromeClient by calling its WebChromeClient methods directly, the way a WebView
 * in FaceActivity would. Progress values 10, 80 and 100 go to the progress callback, and the
 * answer to a confirm dialog is printed. A video-capture permission request arrives from two
 * origins, each printing its grant or deny. The old-style file chooser then starts an activity for
 * result, and its reply is fed back through FaceActivity to the SDK. The chooser must run before
 * the started intent is read and answered.
 */
package com.selnevan.plugin.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lorsabex.hcmobile.StartApp;
import com.selnevan.plugin.openWeb.OpenWebProgressCallback;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * H5FaceWebChromeClient in a WebView of a plain activity. The WebView's part (a page loading, a
 * confirm, a camera request from two origins, an old-style file input) is played here, and what
 * the client does is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class H5FaceExample {

    public static void main(String[] args) {
        StartApp.run(H5FaceExample.class, args);
    }

    /** The activity holding the WebView: it hands the camera app's result to the SDK. */
    public static class FaceActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void show() {
        Activity activity = Robolectric.buildActivity(FaceActivity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        H5FaceWebChromeClient client = new H5FaceWebChromeClient(activity, new OpenWebProgressCallback() {
            @Override
            public void progress(int newProgress) {
                System.out.println("progress: " + newProgress);
            }
        });
        webView.setWebChromeClient(client);
        // Robolectric's WebView does not fetch the page; loadUrl records the URL that getUrl
        // returns for the confirm below.
        webView.loadUrl("https://miniprogram-kyc.tencentcloudapi.com/");
        for (int progress : new int[]{10, 80, 100}) {
            // Progress is delivered in rising order, as a load would report it.
            client.onProgressChanged(webView, progress);
        }
        JsResult confirm = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                System.out.println("confirm answered: " + result.getResult());
            }
        });
        client.onJsConfirm(webView, webView.getUrl(), "开始人脸核身？", confirm);
        // The same camera request comes from two origins, so the output shows how the client
        // answers each one.
        for (final String origin : new String[]{"https://miniprogram-kyc.tencentcloudapi.com/", "https://example.com/"}) {
            client.onPermissionRequest(new PermissionRequest() {
                @Override
                public Uri getOrigin() {
                    return Uri.parse(origin);
                }

                @Override
                public String[] getResources() {
                    return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
                }

                @Override
                public void grant(String[] resources) {
                    System.out.println("camera granted to " + origin + ": " + Arrays.toString(resources));
                }

                @Override
                public void deny() {
                    System.out.println("camera denied to " + origin);
                }
            });
        }
        client.openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                System.out.println("video received by the page: " + value);
            }
        }, "video/*");
        // Takes the intent that openFileChooser started for a result. Shadow calls record started
        // activities instead of launching them.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("file input started: " + capture);
        // Plays the capture app returning a video URI. The result reaches
        // FaceActivity.onActivityResult with the original request code.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/1")));
        // Passes null for the WebView's file-path callback and its parameters. The printed boolean
        // is the client's own answer for the newer chooser path.
        System.out.println("onShowFileChooser: " + client.onShowFileChooser(webView, null, null));
    }
}
