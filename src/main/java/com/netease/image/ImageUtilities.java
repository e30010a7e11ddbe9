package com.netease.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.netease.pris.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving, copying and decoding of image files. A file written for the user is announced to the
 * media scanner so that it shows in the gallery.
 */
public class ImageUtilities {

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, Context context) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        boolean saved;
        try {
            out = new FileOutputStream(file);
            saved = bitmap.compress(format, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        if (saved) {
            scanFile(context, file);
        } else {
            file.delete();
        }
        return saved;
    }

    /** Copies source to dest (dest first, as FileUtils.copyFile takes them). */
    public static boolean copyFile(File dest, File source, Context context) {
        boolean copied = FileUtils.copyFile(dest, source);
        if (copied) {
            scanFile(context, dest);
        }
        return copied;
    }

    private static void scanFile(Context context, File file) {
        if (context != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }

    /** Decodes path scaled down by a power of two so that it is not much larger than width x height. */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** A copy in RGB_565 (half the memory of ARGB_8888) for the memory cache; the source if copying fails. */
    public static Bitmap convertBitmap(Bitmap bitmap) {
        if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
            return bitmap;
        }
        Bitmap copy = bitmap.copy(Bitmap.Config.RGB_565, false);
        return copy != null ? copy : bitmap;
    }
}
