package com.netease.ad.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.netease.ad.listener.RequestImageListener;
import com.netease.ad.pic.tool.GifFrame;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads ad images: from AdImgCache when the file is there, else from the network into the cache.
 * The listener gets the image (or null) on the main thread.
 */
public class ImageManager {

    private static ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void getImage(String url, RequestImageListener listener) {
        getImageEx(url, listener, true);
    }

    /**
     * @param isNetImg false to take the image only from the cache
     */
    public static synchronized void getImageEx(final String url, final RequestImageListener listener,
            final boolean isNetImg) {
        if (url == null || url.length() == 0) {
            deliver(listener, null);
            return;
        }
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(2);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deliver(listener, load(url, isNetImg));
            }
        });
    }

    private static GifFrame load(String url, boolean isNetImg) {
        String md5 = Tools.getMD5File(url);
        try {
            InputStream local = AdImgCache.getLocalImage(md5);
            if (local == null && isNetImg) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (conn.getResponseCode() == 200) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try {
                            byte[] buffer = new byte[4096];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        } finally {
                            in.close();
                        }
                        AdImgCache.saveImage(out.toByteArray(), md5);
                    }
                } finally {
                    conn.disconnect();
                }
                local = AdImgCache.getLocalImage(md5);
            }
            if (local == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(local);
            local.close();
            return new GifFrame(bitmap, AdImgCache.getImgFilePath(url));
        } catch (Exception e) {
            AppLog.w("ad image " + url + " failed: " + e);
            return null;
        }
    }

    private static void deliver(final RequestImageListener listener, final GifFrame frame) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onRecievedImage(frame);
            }
        });
    }

    /**
     * Drops the loads that have not started.
     */
    public static synchronized void destroy() {
        executor.shutdownNow();
    }
}
