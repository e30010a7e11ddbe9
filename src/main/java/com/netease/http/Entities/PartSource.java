package com.netease.http.Entities;

import java.io.IOException;
import java.io.InputStream;

/** Where a file part's bytes come from: a file, a byte array or an app resource. */
public interface PartSource {
    long getLength();

    String getFileName();

    InputStream createInputStream() throws IOException;
}
