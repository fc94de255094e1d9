/*
 * Launches the system camera to take a photo or record a video, writes the result to a file path
 * chosen beforehand, and reports it to JavaScript as a JSON media-file object. execute reads the
 * storage and size options, creates a pending request and calls a capture method. That method asks
 * for permissions, then builds a timestamped output file, passes its uri to the camera intent and
 * starts the activity for result. onActivityResult finds the request by its code and, on success,
 * processes the file on the Cordova thread pool: photos are compressed in place, both kinds get a
 * thumbnail and, when saved under DCIM, a media store entry. originPath, originUri, numPics, iPath
 * and maxSize are instance fields written when a capture starts and read when its result is
 * handled.
 */
package com.lorsabex.hcmobile.plugins.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.plugins.camera.PendingRequests.Request;
import com.lorsabex.hcmobile.plugins.file.BitmapUtil;
import com.lorsabex.hcmobile.plugins.file.FileUtils;
import com.lorsabex.hcmobile.plugins.file.LocalFilesystemURL;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.Util;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.common.FileResult;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Camera extends CordovaPlugin {

    //图片
    private static final int CAPTURE_IMAGE = 1;
    //视频
    private static final int CAPTURE_VIDEO = 2;
    //未获取到媒体文件
    private static final int CAPTURE_NO_MEDIA_FILES = 3;

    /**
     * MIME type reported by createMediaFile for any file whose path ends in .3gp or .3gpp,
     * whatever the extension's usual meaning.
     */
    private static final String VIDEO_3GPP = "video/3gpp";
    private static final String AUDIO_3GPP = "audio/3gpp";

    /**
     * Holds one Request per capture, keyed by requestCode; each request carries the action, limit,
     * duration, quality and the JSON results collected so far.
     */
    private final PendingRequests pendingRequests = new PendingRequests();
    //权限请求数组
    private static final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    //存储路径 0表示存储在外部存储DCIM/Camera，1表示是存储在应用自己的路径下
    private int iPath = 0;
    //最大压缩大小
    private int maxSize;
    /**
     * Absolute path of the file the latest capture writes to; createMediaFile reads it for every
     * video, and for photos on API 24 and above.
     */
    private String originPath = null;
    /**
     * Uri passed as EXTRA_OUTPUT: a FileProvider content uri on API 24 and above, a file uri below
     * that.
     */
    private Uri originUri;
    /**
     * Count of media store images taken just before the photo capture, compared with the count
     * afterwards by checkForDuplicateImage.
     */
    private int numPics;
    //判断拍照不做其他操作
    private boolean isProces = false;

    /**
     * Returning true tells Cordova the plugin has handled the url, so the web view does not load
     * it while the camera is open.
     */
    @Override
    public boolean onOverrideUrlLoading(String url) {
        return isProces;
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        try {
            // A true first argument picks DCIM/Camera (iPath 0); false or a missing argument picks
            // the app's external cache directory (iPath 1).
            iPath = (args.optBoolean(0, false)) ? 0 : 1;
            // Defaults to 256 when absent; createMediaFile raises any value below 150 to 150.
            maxSize = args.optInt(1, 256);
            switch (action) {
                case "takePhoto":
                    // Each call creates a new request; its requestCode is how onActivityResult
                    // later finds this request and its callback.
                    Request req = pendingRequests.createRequest(CAPTURE_IMAGE, null, callbackContext);
                    this.captureImage(req, callbackContext);
                    return true;
                case "shootVideo":
                    req = pendingRequests.createRequest(CAPTURE_VIDEO, null, callbackContext);
                    this.captureVideo(req, callbackContext);
                    return true;
                default:
                    // Any other action gets an error callback and execute returns false.
                    callbackContext.error("方法声明未定义 请重试");
                    break;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets up an intent to capture images.  Result handled by onActivityResult()
     */
    private void captureImage(final Request req, final CallbackContext callbackContext) {
        //1.权限检查
        Util.askPermission(cordova.getActivity(), permissions, "程序需要相机权限")
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        //2.启动拍照
                        Cursor images = queryImgDB(whichContentStore());
                        numPics = images.getCount();
                        images.close();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        //图片/视频名称
                        Date date = new Date();
                        //拍照必须传入uri路径，也就是照片存储的路径（根据不同版本写法不同）
                        originPath = null;
                        // The name is the current time in milliseconds; for example a time of 1000
                        // gives .../DCIM/Camera/1000.jpg.
                        if (iPath == 0) {
                            originPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + date.getTime() + ".jpg";
                        } else if (iPath == 1) {
                            originPath = cordova.getActivity().getExternalCacheDir().getAbsolutePath() + "/image";
                            originPath = originPath + "/" + date.getTime() + ".jpg";
                        }
                        File file = new File(originPath);
                        FileUtil.ensureFileExist(file, false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            originUri = FileProvider.getUriForFile(cordova.getActivity(), HcmobileApp.getApplication().getPackageName() + ".provider", file);
                        } else {
                            originUri = Uri.fromFile(file);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, originUri);
                        // The request code sends the camera's result back to onActivityResult on
                        // this plugin.
                        cordova.startActivityForResult(Camera.this, intent, req.requestCode);
                        // Set only after the camera is launched; onActivityResult clears it first
                        // thing.
                        isProces = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The callback is null when a follow-up capture is started from a result
                        // handler, so a permission failure at that point is not reported.
                        if (callbackContext != null) {
                            callbackContext.error("缺失权限");
                        }
                    }
                });
    }

    /**
     * Sets up an intent to capture video.  Result handled by onActivityResult()
     */
    private void captureVideo(final Request req, final CallbackContext callbackContext) {
        Util.askPermission(cordova.getActivity(), permissions, "需要权限")
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        //设置录制视频的时间和质量(分辨率)
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, req.duration);
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, req.quality);
                        Date date = new Date();
                        //拍照必须传入uri路径，也就是照片存储的路径（根据不同版本写法不同）
                        if (iPath == 0) {
                            // Same naming as photos but with .mp4, e.g. a time of 1000 gives
                            // .../DCIM/Camera/1000.mp4.
                            originPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + date.getTime() + ".mp4";
                        } else {
                            originPath = cordova.getActivity().getExternalCacheDir().getAbsolutePath() + "/video";
                            originPath = originPath + "/" + date.getTime() + ".mp4";
                            FileUtil.ensureFileExist(new File(originPath), false);
                        }
                        File file = new File(originPath);
                        FileUtil.ensureFileExist(file, false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            originUri = FileProvider.getUriForFile(cordova.getActivity(), HcmobileApp.getApplication().getPackageName() + ".provider", file);
                        } else {
                            originUri = Uri.fromFile(file);
                        }
                        // The camera app writes the video to this uri, which is why
                        // createMediaFile can read it from originPath.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, originUri);
                        cordova.startActivityForResult(Camera.this, intent, req.requestCode);
                        isProces = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callbackContext != null) {
                            callbackContext.error("缺失权限");
                        }
                    }
                });


    }


    /**
     * Called when the capture activity exits.
     *
     * @param requestCode The request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param intent      An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Cleared for every result, including cancels and failures, so url loading works again.
        isProces = false;  //拍照完毕恢复标志
        final Request req = pendingRequests.get(requestCode);
        // Result received okay
        if (resultCode == Activity.RESULT_OK) {
            // Compression, file copying and thumbnail creation do file and bitmap work, so they
            // run on the thread pool instead of the UI thread.
            Runnable processActivityResult = new Runnable() {
                @Override
                public void run() {
                    // Only the two capture actions are handled; a request with any other action is
                    // left unresolved.
                    switch (req.action) {
                        case CAPTURE_IMAGE:
                            try {
                                onImageActivityResult(req);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case CAPTURE_VIDEO:
                            try {
                                onVideoActivityResult(req, intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            };
            this.cordova.getThreadPool().execute(processActivityResult);
        }
        // If canceled
        else if (resultCode == Activity.RESULT_CANCELED) {
            // If we have partial results send them back to the user
            if (req.results.length() > 0) {
                // When the limit allows several captures, cancelling after some succeeded returns
                // those collected so far as a success.
                try {
                    pendingRequests.resolveWithSuccess(req);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // user canceled the action
            else {
                // With nothing collected, a cancel fails the request with code 3 and the message
                // "Canceled.".
                pendingRequests.resolveWithFailure(req, createErrorObject(CAPTURE_NO_MEDIA_FILES, "Canceled."));
            }
        }
        // If something else
        else {

            // If we have partial results send them back to the user
            if (req.results.length() > 0) {
                try {
                    pendingRequests.resolveWithSuccess(req);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // something bad happened
            else {
                // Any result code other than OK or CANCELED with no collected files fails with
                // code 3 and "Did not complete!".
                pendingRequests.resolveWithFailure(req, createErrorObject(CAPTURE_NO_MEDIA_FILES, "Did not complete!"));
            }
        }
    }

    /**
     * 图片回调
     *
     * @param req
     * @throws JSONException
     */
    public void onImageActivityResult(Request req) throws JSONException {
        // Add image to results
        req.results.put(createMediaFile(originUri, CAPTURE_IMAGE));
        // Must run after the new entry is added: a count exactly 2 above numPics makes it delete
        // one entry, while any other difference leaves the store as it is.
        checkForDuplicateImage();
        // Start another capture task if file limit has not been reached
        if (req.results.length() >= req.limit) {
            // Send Uri back to JavaScript for viewing image
            pendingRequests.resolveWithSuccess(req);
        } else {
            // Passing a null callback means the next capture reuses the same request; its result
            // comes back through onActivityResult with the same requestCode.
            this.captureImage(req, null);
        }
    }


    /**
     * 视频回调
     *
     * @param req
     * @throws JSONException
     */
    public void onVideoActivityResult(Request req, Intent intent) throws JSONException {
        Uri data = null;

        if (intent != null) {
            data = intent.getData();
        }

        // Some camera apps return no data uri, so a uri for Camera.avi in the cache directory is
        // used in its place.
        if (data == null) {
            File movie = new File(this.cordova.getActivity().getCacheDir(), "Camera.avi");
            data = Uri.fromFile(movie);
        }

        if (data == null) {
            pendingRequests.resolveWithFailure(req, createErrorObject(CAPTURE_NO_MEDIA_FILES, "Error: data is null"));
        } else {
            // Add video to results
            req.results.put(createMediaFile(data, CAPTURE_VIDEO));

            // For example, with a limit of 2 the first clip starts another capture, and the second
            // resolves the request with both entries.
            if (req.results.length() >= req.limit) {
                // Send Uri back to JavaScript for viewing video
                pendingRequests.resolveWithSuccess(req);
            } else {
                // still need to capture more video clips
                captureVideo(req, null);
            }
        }
    }

    /**
     * 创建File 键值对
     *
     * @param uri
     * @return
     */
    @TargetApi(26)
    private JSONObject createMediaFile(Uri uri, int type) {
        // Receives name, fullPath, localURL, type, lastModifiedDate, size and, when a thumbnail
        // path is set, thumbLocalURL.
        JSONObject obj = new JSONObject();
        //优先压缩 存入系统相册
        File file = null;
        if (type == CAPTURE_IMAGE) {
            // On API 24 and above the uri is a content uri whose path is not a filesystem path, so
            // the known output path is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                file = new File(originPath);
            } else {
                file = new File(uri.getPath());
            }
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            //压缩最大限制
            options.size = Math.max(150, maxSize);
            // Runs synchronously on the calling thread, which is the thread pool when reached from
            // onActivityResult.
            FileResult result = Tiny.getInstance().source(file).asFile().withOptions(options).compressSync();
            if (result != null) {
                if (result.success) {
                    File resultFile = new File(result.outfile);
                    if (resultFile.exists()) {
                        // The compressed output replaces the original, so the path sent to
                        // JavaScript stays the capture path, and the temporary output is then
                        // deleted.
                        FileUtil.copy(resultFile, file);
                        FileUtil.deleteFile(resultFile);
                    }
                }
            }
        } else {
            // A video is always recorded to originPath, the capture's EXTRA_OUTPUT; the camera
            // app may return no uri or a content uri.
            file = new File(originPath);
        }

        if (file == null) {
            return null;
        }

        // 获取 LocalFilesystemURL
        PluginManager pm = null;
        // The plugin manager is looked up by reflection, first through a public getPluginManager()
        // method and then through a public pluginManager field; any lookup errors are ignored.
        Class webViewClass = webView.getClass();
        try {
            Method gpmMethod = webViewClass.getMethod("getPluginManager");
            pm = (PluginManager) gpmMethod.invoke(webView);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        if (pm == null) {
            try {
                Field pmField = webViewClass.getField("pluginManager");
                pm = (PluginManager) pmField.get(webView);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }
        // The "File" plugin maps the absolute path to its own url form; the result may be null,
        // which is why localURL is optional.
        FileUtils filePlugin = (FileUtils) pm.getPlugin("File");
        LocalFilesystemURL url = filePlugin.filesystemURLforLocalPath(file.getAbsolutePath());
        //添加数据库
        try {
            obj.put("name", file.getName());
            obj.put("fullPath", Uri.fromFile(file));
            if (url != null) {
                obj.put("localURL", url.toString());
            }
            // 3gp files are reported as video
            if (file.getAbsoluteFile().toString().endsWith(".3gp") || file.getAbsoluteFile().toString().endsWith(".3gpp")) {
                obj.put("type", VIDEO_3GPP);
            } else {
                // Other files take their MIME type from FileHelper, and that string decides which
                // thumbnail branch runs below.
                obj.put("type", FileHelper.getMimeType(Uri.fromFile(file), cordova));
            }

            obj.put("lastModifiedDate", file.lastModified());
            obj.put("size", file.length());
            String absolutePath = file.getAbsolutePath();
            ContentValues value = new ContentValues();
            ContentResolver mContentResolver = cordova.getActivity().getContentResolver();
            // Thumbnails go in a thumbnail folder under the app path, created on first use.
            String thumbnailsPath = BitmapUtil.getAppPath(cordova.getActivity()) + "/thumbnail/";
            File thumbnailsDir = new File(thumbnailsPath);

            if (!thumbnailsDir.exists()) {
                thumbnailsDir.mkdirs();
            }

            String thumbnail = null;

            // A substring test, so any type containing "image", such as image/jpeg, takes this
            // branch.
            if (obj.getString("type").contains("image")) {
                // Only captures stored under DCIM are registered in the media store; files in the
                // app cache stay out of the gallery.
                if (iPath == 0 && originPath.contains("DCIM")) {
                    value.put(MediaStore.Images.Media.DATA, originPath);
                    mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
                }
                //缩略图路径
                thumbnail = thumbnailsPath + BitmapUtil.getFileName(absolutePath);
                // An existing thumbnail with the same name is reused rather than regenerated.
                if (!new File(thumbnail).exists()) {
                    // The bitmap is built with a size argument of 100; if it comes back null no
                    // thumbnail file is written, but the path is still reported.
                    Bitmap bitmap = BitmapUtil.getMicoBitmap(absolutePath, 100);
                    if (bitmap != null) {
                        BitmapUtil.saveBitmap(thumbnail, bitmap);
                    }
                }
            } else if (obj.getString("type").contains("video")) {
                // Videos get a media store entry under the same DCIM-only condition as photos.
                if (iPath == 0 && absolutePath.contains("DCIM")) {
                    value.put(MediaStore.Images.Media.DATA, absolutePath);
                    mContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, value);
                }
                // The thumbnail is a JPEG named from the video's file name, created from a
                // MICRO_KIND frame below.
                thumbnail = thumbnailsPath + BitmapUtil.getFileNameOnly(absolutePath) + ".jpg";
                if (!new File(thumbnail).exists()) {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(absolutePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                    if (bitmap != null) {
                        BitmapUtil.saveBitmap(thumbnail, bitmap);
                    }
                }
            }
            // thumbnail stays null only when the type is neither image nor video.
            if (thumbnail != null) {
                obj.put("thumbLocalURL", filePlugin.filesystemURLforLocalPath(thumbnail).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Builds the {code, message} object passed to resolveWithFailure; each caller in this class
     * uses CAPTURE_NO_MEDIA_FILES.
     */
    private JSONObject createErrorObject(int code, String message) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("message", message);
        } catch (JSONException e) {
            // This will never happen
        }
        return obj;
    }


    /**
     * Queries the ids of all images in the given media store.
     *
     * @return a cursor for the result set
     */
    private Cursor queryImgDB(Uri contentStore) {
        // Only the _ID column is fetched; callers need just the row count and the last row's id.
        return cordova.getActivity().getContentResolver().query(contentStore, new String[]{MediaStore.Images.Media._ID}, null, null, null);
    }

    /**
     * Cleans up a duplicate image when the capture added two entries to the media store.
     */
    private void checkForDuplicateImage() {
        Uri contentStore = whichContentStore();
        Cursor cursor = queryImgDB(contentStore);
        int currentNumOfImages = cursor.getCount();

        // delete the duplicate file if the difference is 2, otherwise
        // assume it was the user's intent to take 2 pictures and do nothing
        if (currentNumOfImages - numPics == 2) {
            // The duplicate is taken to be the entry just before the last one: if the last id is
            // 57, the uri ending in /56 is deleted.
            cursor.moveToLast();
            int id = Integer.valueOf(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID))) - 1;
            Uri uri = Uri.parse(contentStore + "/" + id);
            cordova.getActivity().getContentResolver().delete(uri, null, null);
        }
        cursor.close();
    }

    /**
     * Returns the external image store when external storage is mounted, otherwise the internal one.
     */
    private Uri whichContentStore() {
        // Both image counts use this store, so the before and after counts read the same table as
        // long as the storage state does not change.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            return MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Pending requests go into the bundle Cordova saves, so a result that arrives after the
        // activity is recreated can still be matched.
        return pendingRequests.toBundle();
    }

    @Override
    public void onRestoreStateForActivityResult(Bundle state, CallbackContext callbackContext) {
        // On restore the saved requests are reloaded together with the new callback context
        // Cordova supplies for the pending result.
        pendingRequests.setLastSavedState(state, callbackContext);
    }
}
