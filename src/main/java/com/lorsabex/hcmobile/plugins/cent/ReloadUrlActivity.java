package com.lorsabex.hcmobile.plugins.cent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.MainActivity;

/**
 * Opens the hybrid page again with the stored launchUrl: closes the old pages, then itself.
 */
public class ReloadUrlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Activity activity : HcmobileApp.getActivityList()) {
            if (activity instanceof MainActivity) {
                activity.finish();
            }
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
