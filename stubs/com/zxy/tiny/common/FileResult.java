/*
 * Stand-in for the Tiny image compressor's result (not served).
 */
package com.zxy.tiny.common;

public class FileResult {
    public boolean success;
    public String outfile;
}
