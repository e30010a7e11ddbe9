package com.netease.k2pdfopt;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves a rendered page to the reflow cache. */
public class CacheSave {

    /** Throws an IOException with the message "compress" when the image can't be written. */
    public static void saveBitmap(Bitmap bitmap, String bookPath, int page) throws IOException {
        File file = new File(CacheHelper.getRawBitmapPath(bookPath, page));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("compress");
            }
        } finally {
            out.close();
        }
    }
}
