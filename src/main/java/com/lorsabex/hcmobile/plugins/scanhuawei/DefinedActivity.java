package com.lorsabex.hcmobile.plugins.scanhuawei;

import android.os.Bundle;

import com.selnevan.plugin.scan.ScanCallback;
import com.selnevan.zxing.ScanActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * The scanner that the ScanSn bridge opens: ScanActivity, scanning "num" codes and posting the
 * result as a String on the default EventBus.
 */
public class DefinedActivity extends ScanActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("count", String.valueOf(getIntent().getIntExtra("num", 1)));
        setCallback(new ScanCallback() {
            @Override
            public void result(int resultCode, Object msg) {
                EventBus.getDefault().post(String.valueOf(msg));
            }
        });
        super.onCreate(savedInstanceState);
    }
}
