package com.netease.image.video;

import android.net.Uri;

/**
 * An image on a server, with an optional small (thumbnail) address: without loading (load false)
 * the small image is the one shown.
 */
public class RemoteImage extends NTImage {
    private final Uri remoteUri;

    public RemoteImage(Uri uri, String description, Uri smallUri, boolean load) {
        super(load || smallUri == null ? uri : smallUri, description);
        this.remoteUri = uri;
    }

    /** The full image's address on the server. */
    public Uri getRemoteUri() {
        return remoteUri;
    }
}
