package com.netease.pris.atom;

import com.netease.xml.XMLTag;

/**
 * <prompt> of a feed.
 */
public class ATOMPrompt extends XMLTag {

    public ATOMPrompt() {
        super("prompt");
    }
}
