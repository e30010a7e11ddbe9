package com.netease.pris.atom;

import com.netease.xml.XMLTag;

/**
 * <pris:ranking score="..">text</pris:ranking> of an entry.
 */
public class PRISATOMRank extends XMLTag {

    public PRISATOMRank() {
        super("pris:ranking");
    }

    public double getScore() {
        return getAttributeDouble("score", 0.0);
    }
}
