package com.netease.pris.atom;

import com.netease.xml.XMLTag;

/**
 * <recommend> of a feed.
 */
public class ATOMRecommend extends XMLTag {

    public ATOMRecommend() {
        super("recommend");
    }
}
