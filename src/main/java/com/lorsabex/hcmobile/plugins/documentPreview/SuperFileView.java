/*
 * Shows a local file inside this frame through a TbsReaderView that is added lazily. displayFile
 * checks that the file exists, takes the suffix from its name, and opens the path only when the
 * reader accepts that suffix. onStopDisplay stops the reader if one was made.
 */
package com.lorsabex.hcmobile.plugins.documentPreview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lorsabex.hcmobile.util.FileUtil;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The in-app document view: shows a file through X5's reader view.
 */
public class SuperFileView extends FrameLayout {

    private TbsReaderView mTbsReaderView;

    public SuperFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayFile(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        // Created on the first display and reused for every later file.
        if (mTbsReaderView == null) {
            mTbsReaderView = new TbsReaderView(getContext());
            addView(mTbsReaderView);
        }
        String suffix = FileUtil.getFileNameFromUrl(file.getName())[1];
        // When the suffix is missing or preOpen returns false, the view stays as it was and no
        // error is raised.
        if (suffix != null && mTbsReaderView.preOpen(suffix, false)) {
            Bundle bundle = new Bundle();
            bundle.putString("filePath", file.getPath());
            mTbsReaderView.openFile(bundle);
        }
    }

    public void onStopDisplay() {
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }
}
