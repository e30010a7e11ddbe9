package com.netease.image.video;

import android.net.Uri;

/**
 * One image of a gallery: where it is read from, with its title and description text.
 */
public abstract class NTImage {
    protected final Uri uri;
    protected final String description;

    protected NTImage(Uri uri, String description) {
        this.uri = uri;
        this.description = description;
    }

    /** The address the image is loaded from. */
    public Uri getUri() {
        return uri;
    }

    public CharSequence getDescription() {
        return description;
    }

    /** The first line of the description. */
    public String getTitle() {
        if (description == null) {
            return null;
        }
        int end = description.indexOf('\n');
        return end < 0 ? description : description.substring(0, end);
    }
}
