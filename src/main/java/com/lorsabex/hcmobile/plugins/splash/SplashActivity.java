/*
 * Displays the splash layout, closes itself two seconds later with a fade-out exit animation, and
 * ignores the back key in the meantime.
 */
package com.lorsabex.hcmobile.plugins.splash;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.permissions.BasePermissionsActivity;
import com.lorsabex.inner_hcmobile.R;

/**
 * Shows the splash layout, and after a set period of time, it finishes the activity
 */
public class SplashActivity extends BasePermissionsActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// The 2000 ms delay runs on the handler from HcmobileApp.getHandle(), and the runnable
		// keeps a reference to this activity until it fires.
		HcmobileApp.getHandle().postDelayed(new Runnable() {
			@Override
			public void run() {
				SplashActivity.this.finish();
			}
		}, 2000);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.launch_activity_fade_out);
	}

	@Override
	public void onBackPressed() {
		return;
	}
}
