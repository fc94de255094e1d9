package com.lorsabex.hcmobile.net;

/**
 * Download progress, from 0 to 1.
 */
public class Progress {

    public float progress;

    public Progress(float progress) {
        this.progress = progress;
    }
}
