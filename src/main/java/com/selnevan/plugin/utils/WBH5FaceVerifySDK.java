package com.selnevan.plugin.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

/**
 * The face-verification page's video upload on Android below 5.0: the page's file input records
 * a video with the camera app.
 */
public class WBH5FaceVerifySDK {

    public static final int VIDEO_REQUEST = 0x11;

    private static final WBH5FaceVerifySDK instance = new WBH5FaceVerifySDK();

    /** The page's file input, waiting for the recorded video. */
    private ValueCallback<Uri> uploadMessage;

    public static WBH5FaceVerifySDK getInstance() {
        return instance;
    }

    /**
     * For a video accept type, keeps the callback and starts the video capture: true. Otherwise false.
     */
    public boolean recordVideoForApiBelow21(ValueCallback<Uri> uploadMsg, String acceptType, Activity activity) {
        if (acceptType == null || !acceptType.contains("video")) {
            return false;
        }
        uploadMessage = uploadMsg;
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        activity.startActivityForResult(intent, VIDEO_REQUEST);
        return true;
    }

    /**
     * Called from onActivityResult of the activity holding the WebView: for the video capture,
     * hands the page the recorded video (null when cancelled) and forgets the callback: true.
     */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST || uploadMessage == null) {
            return false;
        }
        uploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
        uploadMessage = null;
        return true;
    }
}
