package com.lorsabex.hcmobile.permissions;

import android.app.Activity;

/**
 * Base of the app's plain (non-AppCompat) screens.
 */
public class BasePermissionsActivity extends Activity {
}
