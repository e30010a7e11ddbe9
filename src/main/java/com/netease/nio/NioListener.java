package com.netease.nio;

/** Hears the bytes moved by a stream: type 5 read, type 6 written, and how many. */
public interface NioListener {
    void onTransfer(byte type, int size);

    /** The whole count so far and the total, e.g. when a download resumes. */
    void onProgress(byte type, long current, long total);
}
