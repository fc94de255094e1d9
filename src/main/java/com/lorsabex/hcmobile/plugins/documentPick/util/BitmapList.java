/*
 * Holds app-wide static state that any class can read or replace directly: separate lists of
 * FileList entries for photos, videos and audio, plus two boolean flags.
 */
package com.lorsabex.hcmobile.plugins.documentPick.util;

import java.util.ArrayList;

public class BitmapList {

    //照片，语音，视频三个CacheList
    public static ArrayList<FileList> photoCacheList = new ArrayList<FileList>();
    public static ArrayList<FileList> videoCacheList = new ArrayList<FileList>();
    public static ArrayList<FileList> audioCacheList = new ArrayList<FileList>();

    //用于判断图库中的图片是否是现场新添加的
    public static boolean isSelfImage;

    //用于记录是否显示 现场拍摄
    public static boolean isSelfImageShow = true;

}
