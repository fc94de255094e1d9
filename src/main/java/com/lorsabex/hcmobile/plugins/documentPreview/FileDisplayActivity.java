/*
 * Full-screen viewer for one file whose path and type come in the launching Intent. show()
 * converts a Cordova path to a local one and packs path, type and title into extras. onCreate
 * reads them back and asks for storage permission. Once permission is granted, switchFileType
 * inflates one ViewStub: media player, image or document view. Remote documents are downloaded
 * first, with progress shown in TopProgressDialog. onDestroy disposes the download subscriptions
 * and stops the document view.
 */
package com.lorsabex.hcmobile.plugins.documentPreview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.hcmobile.center.dialog.TopProgressDialog;
import com.lorsabex.hcmobile.net.DownInfo;
import com.lorsabex.hcmobile.net.HttpManager;
import com.lorsabex.hcmobile.net.Progress;
import com.lorsabex.hcmobile.permissions.BasePermissionsAppCompatActivityActivity;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.inner_hcmobile.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Collections;

public class FileDisplayActivity extends BasePermissionsAppCompatActivityActivity {

    /**
     * context must be MainActivity, because its Cordova web view turns the path into a local one.
     * Any other Context fails the cast.
     */
    public static void show(Context context, String mPath, int type, String title) {
        // The path is resolved through the activity's Cordova web view before launch, so the
        // activity itself always receives the converted path.
        String localPath = FileUtil.cdvFileToLocal(((MainActivity) context).mSystemWebView.getCordovaWebView(), mPath);
        Intent intent = new Intent(context, FileDisplayActivity.class);
        Bundle bundle = new Bundle();
        // These extra keys must match the ones onCreate reads back.
        bundle.putString("path", localPath);
        bundle.putInt("type", type);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * Types 0 and 1 play media, 2 shows an image and 3 shows a document; any other value leaves
     * the content area empty.
     */
    private int type;
    private String mFilePath;
    private String mTitle;
    /**
     * Holds the download subscription and the progress subscription, so that onDestroy can cancel
     * both at once.
     */
    private final CompositeDisposable downloads = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_file_display);
        Intent intent = getIntent();
        mFilePath = intent.getStringExtra("path");
        type = intent.getIntExtra("type", 0);
        mTitle = intent.getStringExtra("title");
        Log.d("powyin", "show path " + mFilePath);




        // Content is only built after the permission is granted; if it is refused, a toast appears
        // and the screen shows just the toolbar and the path text.
        Util.askPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, "需要读写储存卡权限")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        switchFileType();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(FileDisplayActivity.this, "无法获取读写存储卡权限", Toast.LENGTH_SHORT).show();
                    }
                });

        // Lets the user open the same path in another app, whatever type was requested.
        this.findViewById(R.id.hc_file_manager_click_user_system).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FileUtil.previewFileWithSystemApp(FileDisplayActivity.this, mFilePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.findViewById(R.id.hc_file_manager_click_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FileDisplayActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        TextView view = findViewById(R.id.hc_file_manager_url);
        view.setText(mFilePath);

        // The error view starts hidden; only a failed download or an exception while opening a
        // local document shows it.
        findViewById(R.id.hc_file_manager_error).setVisibility(View.GONE);


    }
    /**
     * Runs once per onCreate, which matters because each show method inflates a ViewStub, and a
     * stub can only be inflated once.
     */
    private void switchFileType() {
        switch (type) {
            case 0:
                showMedia();
                break;
            case 1:
                showMedia();
                break;
            case 2:
                showImage();
                break;
            case 3:
                showDocument();
                break;
            default:
                break;
        }
    }
    private void showMedia() {

        Log.d("powyin", "show as showMedia" + mFilePath);
        ViewStub vs = findViewById(R.id.hc_file_vs_med);
        vs.inflate();

        HcPlayer player = findViewById(R.id.hc_player);

        try {
            if (!mFilePath.startsWith("file")) {
                if (mFilePath.startsWith("/")) {
                    mFilePath = "file://" + mFilePath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.d("powyin", "show as showMedia-2" + mFilePath);
        player.loadData(mFilePath, null);
        player.play();

    }

    private void showImage() {
        Log.d("powyin", "show as showImage" + mFilePath);
        ViewStub vs = findViewById(R.id.hc_file_vs_img);
        vs.inflate();
        ImageView imageView = findViewById(R.id.hc_file_manager_image);
        try {
            if (!mFilePath.startsWith("file")) {
                mFilePath = "file://" + mFilePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Picasso.with(this).load(mFilePath).into(imageView);

    }

    /**
     * Only showDocument assigns this, so it stays null for media and images, and onDestroy checks
     * for that.
     */
    private SuperFileView mSuperFileView;

    @SuppressLint("CheckResult")
    private void showDocument() {
        Log.e("powyin", "show as showDocument" + mFilePath);
        ViewStub vs = findViewById(R.id.hc_file_vs_doc);
        vs.inflate();

        mSuperFileView = findViewById(R.id.hc_file_superFileView);


        // A remote document is saved to a file named from a hash of the URL, plus element 1 of
        // getFileNameFromUrl's result, or "" when that element is null.
        if (mFilePath != null && mFilePath.startsWith("http")) {
            final String key = Util.hashKey(mFilePath);
            String[] fileNameFromUrl = FileUtil.getFileNameFromUrl(mFilePath);
            final File randomFilePath = FileUtil.getRandomFilePath(this, key, fileNameFromUrl[1] == null ? "" : fileNameFromUrl[1], false);
            downloads.add(HttpManager.fileDownLoad(Collections.singletonMap(mFilePath, randomFilePath))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DownInfo>() {
                        // FINISH may arrive more than once; this flag makes the file display only
                        // on the first one.
                        boolean isOpen = false;

                        @Override
                        public void accept(DownInfo downInfo) throws Exception {
                            switch (downInfo.status) {
                                case ERROR:
                                    TopProgressDialog.getInstance(FileDisplayActivity.this).onLoadFailure("文件无法下载 打开失败", false);
                                    findViewById(R.id.hc_file_manager_error).setVisibility(View.VISIBLE);
                                    break;
                                case START:

                                    TopProgressDialog.getInstance(FileDisplayActivity.this).onLoading("文件下载中");
                                    // The progress stream goes into the same composite, so closing
                                    // the screen also stops the progress updates.
                                    downloads.add(downInfo.progress.observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<Progress>() {
                                                @Override
                                                public void accept(Progress progress) throws Exception {
                                                    TopProgressDialog.getInstance(FileDisplayActivity.this).onProgress(progress.progress);
                                                }
                                            }));

                                    break;
                                case FINISH:
                                    if (!isOpen) {
                                        isOpen = true;
                                        TopProgressDialog.getInstance(FileDisplayActivity.this).onLoadSuccess("下载成功,正在打开中", false);
                                        mSuperFileView.displayFile(randomFilePath);
                                        Log.e("powyin", "show " + randomFilePath.getAbsolutePath());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }));
        }


        if (mFilePath != null && !mFilePath.startsWith("http")) {
            try {
                if (mFilePath.startsWith("file://")) {
                    mFilePath = mFilePath.substring("file://".length());
                }
                File file = new File(mFilePath);
                if (!file.exists()) {
                    // The decoded file is handed to displayFile even if it does not exist either.
                    file = new File(Uri.decode(mFilePath));
                }
                mSuperFileView.displayFile(file);
            } catch (Exception e) {
                e.printStackTrace();
                findViewById(R.id.hc_file_manager_error).setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the download and its progress, so neither updates this closed screen.
        downloads.dispose();
        // mSuperFileView is null unless type 3 was shown.
        if (mSuperFileView != null) {
            mSuperFileView.onStopDisplay();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, the first back press only returns to portrait; a second press in portrait
        // closes the screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }
}
