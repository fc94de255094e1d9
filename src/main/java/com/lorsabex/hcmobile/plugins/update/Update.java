/*
 * Cordova plugin handling one action, download, which fetches an APK from a given url and hands it
 * to the system installer. execute stores the callback and requests storage permissions. Once they
 * are granted it runs download, which calls init to set the style, path and package name,
 * validates the url, and either asks the user through an AZAlertDialog or goes straight to
 * doNewVersionUpdate. That method shows a buttonless progress dialog and starts downloadAPK, whose
 * FINISH event dismisses it and calls installNewApk. The installer is launched only if the file's
 * package name and signature set match the installed app, and results reach the stored callback
 * from these later events.
 */
package com.lorsabex.hcmobile.plugins.update;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.net.DownInfo;
import com.lorsabex.hcmobile.net.HttpManager;
import com.lorsabex.hcmobile.net.Progress;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.Util;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Update extends CordovaPlugin {
    /**
     * ARGB int given to the progress bar's setProgressColor in doNewVersionUpdate.
     */
    private int progressBarColor = 0xFF00FF00;

    /**
     * Refreshed on every execute from the isCloudApp config tag, falling back to "0" when the tag
     * is absent.
     */
    private String isCloudApp = "0";

    /**
     * This field and the next two are filled by init at the start of each download and are null
     * before that, so getVersion, getApkFullPath and installNewApk depend on init having run
     * first.
     */
    private TextType textType;
    private String apkPath;
    private String packageName;
    /**
     * Kept as a field because success and error are reported later from dialog and download
     * callbacks. Each execute call replaces it, so the results of an earlier pending download go
     * to the newest callback.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(final String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;

        String cloudApp = Util.getCordovaConfigTag("isCloudApp", "value");
        if (cloudApp != null) {
            this.isCloudApp = cloudApp;
        } else {
            this.isCloudApp = "0";
        }
        // Any action other than download returns false, which Cordova treats as an unknown action.
        if (action.equals("download")) {
            Util.askPermission(cordova.getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, "")
                    .subscribe(new SingleObserver<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            // download runs in a Runnable posted to HcmobileApp's handler, so the
                            // dialogs and views it creates are built on that handler's thread
                            // rather than inside the permission callback.
                            HcmobileApp.getHandle().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        download(args);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mCallbackContext.error(e.getMessage());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            HcmobileApp.getHandle().post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(cordova.getActivity(), "读写文件权限获取失败,请在设置中打开", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
            // Accepting the action returns at once. The result arrives later: success once the
            // installer is launched, error on missing args, a bad url, a failed check or a
            // download error. A refused permission shows only a toast and leaves the callback
            // unanswered.
            return true;
        } else {
            return false;
        }
    }


    private void download(JSONArray args) throws JSONException, IOException {
        // init runs before the url is even read, so the style, download path and package name are
        // set on every call, including calls that are then rejected.
        if (args != null && args.length() >= 0) {
            //初始化操作
            init();
            // args must hold a JSON object at index 0. An empty array throws JSONException here,
            // which the caller in execute() answers as an error.
            final JSONObject jsonObject = args.getJSONObject(0);

            if (!jsonObject.has("url")) {
                mCallbackContext.error("请传入正确的安装包下载地址url！");
                return;
            }

            final String url = jsonObject.getString("url");
            if (url.equals("") || !url.startsWith("http") || url.length() < 9) {
                mCallbackContext.error("请传入正确的安装包下载地址url！");
                return;
            }

            // The confirm dialog appears only when showPrompt is present and true; if it is absent
            // or false, the download starts at once.
            if (jsonObject.has("showPrompt")) {
                if (jsonObject.getBoolean("showPrompt")) {

                    // Builds the prompt from the installed versionName and, when given,
                    // newVersion. For example, 1.2.0 and 1.3.0 give 当前版本：1.2.0 发现新版本：1.3.0，是否立即更新？
                    String msg = "当前版本：" + getVersion().versionName + " 发现新版本";

                    if (jsonObject.has("newVersion")) {
                        msg += "：" + jsonObject.getString("newVersion") + "，是否立即更新？";
                    } else {
                        msg += "，是否立即更新？";
                    }

                    // One listener serves both buttons and branches on which. Declining only
                    // dismisses the dialog and leaves the callback unanswered.
                    AZAlertDialog.show(cordova.getActivity(), "版本更新", msg, "立即更新", "暂不更新", textType, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                                try {
                                    // An IOException from preparing the download location is
                                    // reported as an error.
                                    doNewVersionUpdate(url);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mCallbackContext.error(e.getMessage());
                                }
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    doNewVersionUpdate(url);
                }
            } else {
                doNewVersionUpdate(url);
            }
        }
    }

    /**
     * 初始化一些参数
     */

    private void init() {
        // The trailing slash matters because getApkFullPath appends the file name directly, e.g.
        // /storage/emulated/0/Download/ followed by com.example.app.apk.
        apkPath = Environment.getExternalStorageDirectory().getPath() + "/Download/";
        packageName = cordova.getActivity().getPackageName();

        // These are the same values config uses when no style is given. Every field is nonzero or
        // positive, so config applies all six.
        textType = new TextType();
        textType.titleColor = Color.BLACK;
        textType.titleSize = 16;
        textType.contentColor = Color.DKGRAY;
        textType.contentSize = 16;
        textType.buttonTextColor = Color.parseColor("#007aff");
        textType.buttonTextSize = 16;
    }

    private void doNewVersionUpdate(String url) throws IOException {

        // A text line above the progress bar, both in a vertical layout that becomes the dialog's
        // custom view.
        LinearLayout layout = new LinearLayout(cordova.getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tipsText = new TextView(cordova.getActivity());
        tipsText.setText("正在下载，请稍后......");
        tipsText.setTextColor(Color.GRAY);
        final ProgressBarView progressbar = new ProgressBarView(cordova.getActivity());

        progressbar.setPadding(0, 30, 0, 20);
        progressbar.setxRadius(4);
        progressbar.setyRadius(4);
        progressbar.setProgressColor(progressBarColor);
        progressbar.setProgressBackgroudColor(Color.LTGRAY);//背景
        // A max of 100 matches downloadAPK's scaling of the progress fraction by 100.
        progressbar.setMax(100);

        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(tipsText, param);
        layout.addView(progressbar, param);
        // With no button and both flags false, the dialog has no close control of its own and is
        // dismissed by downloadAPK on FINISH or ERROR.
        final AZDialog dialog = AZAlertDialog.show(cordova.getActivity(), "版本更新", layout, null, false, false, textType);

        downloadAPK(url, progressbar, dialog);
    }

    private void installNewApk() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Builds the same path as getApkFullPath, from the storage root and "Download".
            File downloadDir = new File(Environment.getExternalStorageDirectory(), "Download");
            File apkFile = new File(downloadDir, packageName + ".apk");

            // If the file is missing, neither success nor error is sent.
            if (apkFile.exists()) {
                // The signature check runs before any intent is built; a mismatch reports an error
                // and nothing is launched.
                if (!isSignedLikeInstalledApp(apkFile)) {
                    mCallbackContext.error("安装包校验失败");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;

                String authority = cordova.getActivity().getApplication().getPackageName();
                // The authority is the application package name plus ".provider". getUriForFile
                // throws IllegalArgumentException if no FileProvider with that authority is
                // declared or if the file lies outside its configured paths.
                uri = FileProvider.getUriForFile(cordova.getActivity(), authority + ".provider", apkFile);

                // 给目标应用一个临时访问权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                cordova.getActivity().startActivity(intent);
                // success is sent once the installer activity is started, not after installation.
                mCallbackContext.success();
            }
        } else {
            File apkFile = new File(apkPath + packageName + ".apk");
            if (apkFile.exists()) {
                if (!isSignedLikeInstalledApp(apkFile)) {
                    mCallbackContext.error("安装包校验失败");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The pre-N branch uses a plain file uri with FLAG_ACTIVITY_NEW_TASK and no uri
                // permission grant.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                cordova.getActivity().startActivity(intent);
                mCallbackContext.success();
            }
        }
    }

    /**
     * Reads the archive's package info with signatures. The archive must declare the running app's
     * package name, and its set of signatures must equal the installed app's set.
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        PackageManager pm = cordova.getActivity().getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // A file the package manager cannot parse yields null and fails the check.
        if (archive == null || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] own = installed.signatures;
            Signature[] other = archive.signatures;
            if (own == null || other == null || own.length == 0 || other.length == 0) {
                return false;
            }
            // Signatures are compared as sets, so order and repeats are ignored: an installed {A}
            // matches an archive with {A} but not one with {A, B}.
            return new HashSet<Signature>(Arrays.asList(own)).equals(new HashSet<Signature>(Arrays.asList(other)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks up the installed package with flags 0, which is enough for versionName. Returns null
     * if the name is not found, and packageName must already have been set by init.
     */
    public PackageInfo getVersion() {
        PackageInfo pi = null;
        try {
            PackageManager pm = cordova.getActivity().getPackageManager();
            pi = pm.getPackageInfo(packageName,
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }


    public void downloadAPK(String url, final ProgressBarView progressBarView, final AZDialog dialog) throws IOException {

        // The directory and then the target file are passed to FileUtil.ensureFileExist before the
        // download starts; an IOException there propagates to the caller.
        FileUtil.ensureFileExist(new File(apkPath), false);
        FileUtil.ensureFileExist(new File(getApkFullPath()), false);

        // A one-entry map from url to target file. The work is subscribed on the io scheduler and
        // its events are delivered on the main thread.
        HttpManager.fileDownLoad(Collections.singletonMap(url, new File(getApkFullPath())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DownInfo>() {
                    @Override
                    public void accept(DownInfo downInfo) throws Exception {
                        // Statuses other than START, FINISH and ERROR fall through the switch
                        // without action.
                        switch (downInfo.status) {
                            case START:
                                // On START, a second subscription follows the progress stream. The
                                // int cast truncates, so a fraction of 0.429 sets the 0..100 bar
                                // to 42.
                                downInfo.progress
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Progress>() {
                                            @Override
                                            public void accept(Progress progress) throws Exception {
                                                progressBarView.setProgress((int) (progress.progress * 100));
                                            }
                                        });
                                break;
                            case FINISH:
                                // The progress dialog is dismissed before the signature check and
                                // the installer launch.
                                dialog.dismiss();
                                installNewApk();
                                break;
                            case ERROR:
                                // An error reports the exception message, or a fixed message when
                                // the status carries no exception, and then closes the dialog.
                                if (downInfo.exception != null) {
                                    mCallbackContext.error(downInfo.exception.getMessage());
                                } else {
                                    mCallbackContext.error("发送未知错误");
                                }
                                dialog.dismiss();
                                break;
                        }
                    }
                });
    }

    private String getApkFullPath() {
        // Must stay in step with the path installNewApk builds on each branch.
        return apkPath + packageName + ".apk";
    }
}
