/*
 * Wraps an OkHttp ResponseBody so that every read reports the running byte count to a
 * ProgressListener. Type and length come from the wrapped body. source() wraps the body's source
 * once in a counting ForwardingSource and caches it, so all reads share one total. The listener is
 * checked on each read, so it may be set late.
 */
package imageloader.core.okhttp3;

import imageloader.core.model.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 下载进度通知包装类
 */
public class ProgressResponseBody extends ResponseBody {
    private ResponseBody body;
    private ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody body) {
        this.body = body;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        // A failure in the wrapped body is printed and reported as length 0 instead of
        // propagating.
        long contentLength = 0;
        try {
            contentLength = body.contentLength();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentLength;
    }

    @Override
    public BufferedSource source() {
        // The cache keeps one counter for all reads. If wrapping throws, null is returned and the
        // next call tries again.
        if (bufferedSource == null) {
            try {
                bufferedSource = Okio.buffer(wrapSource(body.source()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // At end of stream, -1 adds nothing but is reported as done. For example, reads of
                // 8192, 8192 and 1000 bytes report 8192, 16384 and 17384, then 17384 again with
                // done=true.
                long bytesRead = super.read(sink, byteCount);
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (listener != null) {
                    listener.progress(totalBytesRead, body.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
