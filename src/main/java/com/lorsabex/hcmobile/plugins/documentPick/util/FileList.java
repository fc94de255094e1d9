package com.lorsabex.hcmobile.plugins.documentPick.util;

/**
 * An entry of BitmapList's photo, video and audio lists.
 */
public class FileList {
}
