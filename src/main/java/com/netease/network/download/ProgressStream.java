/*
 * Wraps an input stream and counts the bytes that pass through its read methods. After every read
 * it calls the listener with the running count, the total given at construction and whether end of
 * stream was reached. The total is passed on unchanged, so an unknown length such as -1 reaches
 * the listener as is.
 */
package com.netease.network.download;

import com.netease.network.model.IProgressListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * 下载进度回调
 */

public class ProgressStream extends InputStream {
    private final long totalLength;
    private final InputStream stream;
    private long bytesRead;
    private final IProgressListener listener;

    public ProgressStream(InputStream stream, long totalLength, IProgressListener listener) {
        this.stream = stream;
        this.totalLength = totalLength;
        this.listener = listener;
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read() throws IOException {
        int read = stream.read();
        // End of stream (-1) adds nothing, so the count equals the bytes actually returned.
        bytesRead += read == -1 ? 0 : 1;
        if (listener != null) listener.onProgress(bytesRead, totalLength, read == -1);
        return read;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Delegates to the three-argument read so each byte is counted once.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int read = stream.read(buffer, byteOffset, byteCount);
        bytesRead += read == -1 ? 0 : read;
        if (listener != null) listener.onProgress(bytesRead, totalLength, read == -1);
        return read;
    }

    @Override
    public synchronized void reset() throws IOException {
        stream.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Skipped bytes are not added to bytesRead, and reset does not rewind it.
        return stream.skip(byteCount);
    }


}
