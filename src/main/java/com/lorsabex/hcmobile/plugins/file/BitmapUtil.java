package com.lorsabex.hcmobile.plugins.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.lorsabex.hcmobile.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /** The app's own folder on external storage, or its files folder without one. */
    public static String getAppPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /** The file name with its suffix. */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** The file name without its suffix. */
    public static String getFileNameOnly(String path) {
        String name = getFileName(path);
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /** A size x size thumbnail of the image file, or null when it can't be read. */
    public static Bitmap getMicoBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, size, size);
    }

    /** Saves the bitmap as a JPEG. */
    public static void saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        FileUtil.ensureFileExist(file, false);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
