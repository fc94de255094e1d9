package com.selnevan.plugin.openWeb;

/**
 * Hears a web page's loading progress, from 0 to 100.
 */
public interface OpenWebProgressCallback {
    void progress(int newProgress);
}
