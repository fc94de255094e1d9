/*
 * Runs a camera screen that reads one-dimension barcodes through ZXingView, keeps each distinct
 * result in first-seen order in an on-screen list, and, once the count asked for by the "count"
 * extra is reached, passes the results to a static ScanCallback and closes. Callers set the
 * callback with setCallback before starting the screen with launchActivity. The count defaults to
 * 1. onStart opens the camera and starts recognition, onStop closes the camera, and each decode
 * re-arms recognition for the next code.
 */
package com.selnevan.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevan.plugin.scan.ScanCallback;
import com.selnevan.util.BarcodeType;
import com.selnevan.util.QRCodeView;
import com.selnevan.util.ZXingView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ScanActivity extends AppCompatActivity implements QRCodeView.Delegate {
    private static final String TAG = ScanActivity.class.getSimpleName();
    /**
     * Request code that onRequestPermissionsResult matches to know the answer is for the camera
     * request.
     */
    private static final int ZXING_CAMERA_PERMISSION = 1;

    private ImageView iv_back;
    private ZXingView mZXingView;
    private TextView open_flashlight;
    /**
     * Torch state flipped by onClick; it starts false, so the first press turns the light on.
     */
    private boolean isLight;

    /**
     * How many distinct codes to collect before answering; it stays 1 when the extra is absent or
     * empty.
     */
    private int mNeedCount = 1;
    /**
     * Drops repeated scans of the same code while keeping the order they were first seen; list is
     * rebuilt from it on each hit because the adapter displays list.
     */
    private Set<String> linkedHashSet;
    /**
     * Static so a caller can set it before the activity exists; every instance shares the one that
     * was set last.
     */
    private static ScanCallback callback;
    private List<String> list;
    private RecyclerView recyclerView;
    private SnRecycleAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        iv_back = findViewById(R.id.iv_back);
        mZXingView = findViewById(R.id.zxingview);
        open_flashlight = findViewById(R.id.open_flashlight);

        mZXingView.setDelegate(this);

        //设置属性
        // 条码样式，微信：扫描框边角、扫描线的样式，淘宝：反色的扫描线
        mZXingView.changeToScanBarcodeStyle();
        // Limits recognition to one-dimensional barcodes, with no extra decode hints.
        mZXingView.setType(BarcodeType.ONE_DIMENSION,null);

        // 显示扫描框，并开始识别
        mZXingView.startSpotAndShowRect();

        // If the camera is not yet granted, the scanner set-up is repeated in
        // onRequestPermissionsResult once the user allows it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, ZXING_CAMERA_PERMISSION);
        }

        String count = getIntent().getStringExtra("count");
        // The extra must be a decimal integer string, because Integer.parseInt throws on anything
        // else.
        if (!TextUtils.isEmpty(count)) mNeedCount = Integer.parseInt(count);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.rv_recycle);
        linkedHashSet = new LinkedHashSet<>();
        list = new ArrayList<>();
        adapter = new SnRecycleAdapter(this, list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

    }

    public static void setCallback(ScanCallback mcallback) {
        callback = mcallback;
    }

    /**
     * The count is sent as a string and parsed in onCreate.
     */
    public static void launchActivity(Activity activity, String count) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("count", count);
        activity.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs when the screen becomes visible again after onStop, so the camera is
        // reopened each time.
        mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Vibrates for every decode, including empty and repeated ones.
        vibrate();
        if (!TextUtils.isEmpty(result)) {
            // A repeat leaves the set unchanged, so the count does not grow; scanning A, A, B with
            // a count of 2 finishes only on B.
            linkedHashSet.add(result);
            list.clear();
            list.addAll(linkedHashSet);
            adapter.notifyDataSetChanged();
            // The set grows by at most one per call, so its size reaches mNeedCount exactly once
            // instead of skipping past it.
            if (list.size() == mNeedCount) {
                if (1 == mNeedCount) {
                    callback.result(1, result);
                } else {
                    // Joins the codes with a trailing comma and then cuts the last character, so A
                    // and B give "A,B," and then "A,B".
                    String ssn = "";
                    for (int i = 0; i < list.size(); i++) {
                        ssn += list.get(i) + ",";
                    }
                    callback.result(1, ssn.substring(0, ssn.length() - 1));

                }
                finish();
            }
        }
        // Recognition pauses after each result, so it is restarted here; this also runs after
        // finish has been called.
        mZXingView.startSpot(); // 开始识别
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态，接入方也可以根据 isDark 的值来实现其他交互效果
        String tipText = mZXingView.getScanBoxView().getTipText();
        // The leading newline puts the hint on its own line, and the contains check keeps it from
        // being added twice.
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cuts the hint and everything after it, bringing back the text that was there
                // before it was added.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    /**
     * Switches the torch and the button label together, so isLight always matches the text shown.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.open_flashlight) {
            if (!isLight) {
                isLight = true;
                open_flashlight.setText("关闭闪光灯");
                mZXingView.openFlashlight(); // 打开闪光灯
            } else {
                isLight = false;
                open_flashlight.setText("打开闪光灯");
                mZXingView.closeFlashlight(); // 关闭闪光灯
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case ZXING_CAMERA_PERMISSION: {
                // An empty result array, as from a cancelled request, counts as a refusal and
                // closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mZXingView.changeToScanBarcodeStyle();
                    mZXingView.setType(BarcodeType.ONE_DIMENSION,null);
                    mZXingView.startSpotAndShowRect();
                } else {
                    Toast.makeText(this, "摄像头权限未获得允许", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
        }
    }
}
