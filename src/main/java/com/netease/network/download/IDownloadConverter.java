package com.netease.network.download;

import com.netease.network.model.IConverter;

import java.io.File;

/** Writes a download stream into its file and makes the result of it. */
public interface IDownloadConverter<X, Y> extends IConverter<X, Y> {
    void setFile(File file);

    File getFile();

    /** The bytes already in the file, where a resumed download starts. */
    long getDownloadedLength();

    void setContentLength(long length);
}
