/*
 * Stand-in for the Tiny image compressor (not served): the calls Camera makes. It really compresses:
 * the image is written as a JPEG, at falling quality and then smaller, until it fits the asked size.
 */
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zxy.tiny.common.FileResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Tiny {

    private static final Tiny INSTANCE = new Tiny();

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public static class FileCompressOptions {
        /** The largest output, in KB. */
        public float size;
    }

    public FileCompress source(File source) {
        return new FileCompress(source);
    }

    public static class FileCompress {
        private final File source;
        private FileCompressOptions options = new FileCompressOptions();

        FileCompress(File source) {
            this.source = source;
        }

        public FileCompress asFile() {
            return this;
        }

        public FileCompress withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        /** Writes the compressed image to a new file beside the source. */
        public FileResult compressSync() {
            FileResult result = new FileResult();
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
            if (bitmap == null) {
                return result;
            }
            int quality = 90;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            while (options.size > 0 && out.size() > options.size * 1024) {
                if (quality > 10) {
                    quality -= 10;
                } else {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 3 / 4),
                            Math.max(1, bitmap.getHeight() * 3 / 4), true);
                }
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            File outFile = new File(source.getParentFile(), "tiny_" + System.nanoTime() + ".jpg");
            try (FileOutputStream file = new FileOutputStream(outFile)) {
                out.writeTo(file);
                result.success = true;
                result.outfile = outFile.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
