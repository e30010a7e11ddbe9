package com.netease.pris.atom;

import com.netease.xml.XMLTag;

/**
 * <category> of a feed.
 */
public class ATOMCategorys extends XMLTag {

    public ATOMCategorys() {
        super("category");
    }
}
