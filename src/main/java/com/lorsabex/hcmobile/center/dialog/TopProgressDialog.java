/*
 * Builds a full-width dialog anchored to the top, holding a message and a horizontal progress bar,
 * and keeps one shared instance that is replaced whenever a different activity asks for it.
 * Callers report a load through onLoading, onProgress, then onLoadSuccess or onLoadFailure. All
 * but onProgress go through the private show, which sets the text and hides the bar once loading
 * ends. Unless told to stay, show then closes the dialog after 1.5 seconds.
 */
package com.lorsabex.hcmobile.center.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A bar at the top of an activity that shows a loading message, its progress and the outcome.
 * One instance per activity.
 */
public class TopProgressDialog extends Dialog {

    /**
     * Held statically; getInstance swaps it out when a different activity asks.
     */
    private static TopProgressDialog instance;

    private final Activity activity;
    private final TextView message;
    private final ProgressBar progressBar;
    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private TopProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 16, 24, 16);
        layout.setBackgroundColor(Color.parseColor("#CC000000"));
        message = new TextView(activity);
        message.setId(android.R.id.message);
        message.setTextColor(Color.WHITE);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(android.R.id.progress);
        // onProgress takes fractions from 0 to 1 and scales them to this 0..100 range, so 0.37
        // becomes 37.
        progressBar.setMax(100);
        layout.addView(message);
        layout.addView(progressBar);
        setContentView(layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.TOP);
    }

    public static TopProgressDialog getInstance(Activity activity) {
        // Compared by identity, so each new activity gets a fresh dialog bound to its own window.
        if (instance == null || instance.activity != activity) {
            instance = new TopProgressDialog(activity);
        }
        return instance;
    }

    public void onLoading(String msg) {
        show(msg, true, false);
    }

    public void onProgress(float progress) {
        // The cast truncates, so 0.999 shows as 99.
        progressBar.setProgress((int) (progress * 100));
    }

    /** stay keeps the bar on screen; otherwise it closes after a moment. */
    public void onLoadSuccess(String msg, boolean stay) {
        progressBar.setProgress(100);
        show(msg, false, stay);
    }

    public void onLoadFailure(String msg, boolean stay) {
        show(msg, false, stay);
    }

    private void show(String msg, boolean loading, boolean stay) {
        message.setText(msg);
        progressBar.setVisibility(loading ? ProgressBar.VISIBLE : ProgressBar.GONE);
        // Cancels any auto-close still pending from an earlier call, so an old timer can't dismiss
        // a new message.
        message.removeCallbacks(close);
        // On a finishing activity the text is still updated, but the dialog is not shown.
        if (!activity.isFinishing()) {
            show();
        }
        if (!loading && !stay) {
            message.postDelayed(close, 1500);
        }
    }
}
