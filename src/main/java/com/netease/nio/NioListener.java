package com.netease.nio;

/** Hears the bytes moved by a stream: type 5 read, type 6 written, and how many. */
public interface NioListener {
    void onTransfer(byte type, int size);
}
