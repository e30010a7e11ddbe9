package com.netease.pris.atom;

import com.netease.xml.XMLTag;

/**
 * <pris:image_thumbnail href=".." width=".." height=".."/> of an entry.
 */
public class PRISImageThumbnail extends XMLTag {

    public PRISImageThumbnail() {
        super("pris:image_thumbnail");
    }

    public String getHref() {
        return getAttributeValue("href");
    }

    public int getWidth() {
        return getAttributeInt("width", 0);
    }

    public int getHeight() {
        return getAttributeInt("height", 0);
    }
}
