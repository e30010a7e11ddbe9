package com.netease.yq.common.adsdk.tools.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Downloads a file on the calling thread. Asks for the bytes from breakpoint on; when the server
 * answers 206 they are written after the part the file (raf) already holds, otherwise the file is
 * written anew from its first byte. A failure or a cancelled call throws, after onFail.
 */
public class DownloadUtil {
    private static final int BUFFER = 8192;

    public static void download(String url, String path, long breakpoint, RandomAccessFile raf,
            IDownloadListener listener) throws IOException {
        Call<ResponseBody> call = DownloadService.getInstance().getProtocolService()
                .download("bytes=" + Math.max(0, breakpoint) + "-", url);
        listener.onStart(call);
        Response<ResponseBody> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            listener.onFail(String.valueOf(e));
            throw e;
        }
        listener.onStateChanged(response.code());
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            listener.onFail("http " + response.code());
            throw new IOException("download failed: http " + response.code() + " " + url);
        }
        boolean supportBreakPoint = response.code() == 206 && breakpoint > 0;
        long offset = supportBreakPoint ? breakpoint : 0;
        long total = body.contentLength();
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (InputStream in = body.byteStream()) {
            OutputStream out = null;
            try {
                if (supportBreakPoint && raf != null) {
                    raf.seek(offset);
                } else if (raf != null) {
                    raf.setLength(0);
                    raf.seek(0);
                } else {
                    out = new FileOutputStream(file, supportBreakPoint);
                }
                byte[] buffer = new byte[BUFFER];
                long written = 0;
                int lastPercent = -1;
                boolean first = true;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (out != null) {
                        out.write(buffer, 0, n);
                    } else {
                        raf.write(buffer, 0, n);
                    }
                    written += n;
                    listener.onProgress(supportBreakPoint, written, total);
                    if (total > 0) {
                        int percent = (int) ((offset + written) * 100 / (offset + total));
                        if (percent != lastPercent) {
                            listener.onProgress(percent);
                            lastPercent = percent;
                        }
                        listener.onBytesUpdated(first, offset + total, offset + written);
                        first = false;
                    }
                }
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            listener.onFail(String.valueOf(e));
            throw e;
        }
        listener.onFinish(path);
    }

    public static void downloadSync(String url, String path, long breakpoint, RandomAccessFile raf,
            IDownloadListener listener) throws IOException {
        download(url, path, breakpoint, raf, listener);
    }
}
