package com.lorsabex.hcmobile.permissions;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens.
 */
public class BasePermissionsAppCompatActivityActivity extends AppCompatActivity {
}
