// Stand-in for the live player SDK's custom data source, read like android.media.MediaDataSource.
package com.netease.neliveplayer.sdk;

import java.io.Closeable;
import java.io.IOException;

public interface NEMediaDataSource extends Closeable {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;
}
