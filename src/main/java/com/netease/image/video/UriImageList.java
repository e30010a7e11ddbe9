package com.netease.image.video;

import android.net.Uri;

import java.util.List;

/**
 * A gallery built from index-aligned lists of addresses, descriptions and small addresses: http(s)
 * addresses give RemoteImages (loaded in full when loadImages), the others LocalImages.
 */
public class UriImageList implements ImageList {
    private final NTImage[] images;

    public UriImageList(List<Uri> uris, List<String> descriptions, List<Uri> smallUris, boolean loadImages) {
        images = new NTImage[uris.size()];
        for (int i = 0; i < images.length; i++) {
            Uri uri = uris.get(i);
            String description = i < descriptions.size() ? descriptions.get(i) : null;
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                Uri small = smallUris != null && i < smallUris.size() ? smallUris.get(i) : null;
                images[i] = new RemoteImage(uri, description, small, loadImages);
            } else {
                images[i] = new LocalImage(uri, description);
            }
        }
    }

    public int getCount() {
        return images.length;
    }

    public NTImage getImage(int position) {
        return position >= 0 && position < images.length ? images[position] : null;
    }
}
