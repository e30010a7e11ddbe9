package com.netease.pris.atom.book;

import com.netease.xml.XMLTag;

/**
 * <catalog> of a book entry.
 */
public class PRISATOMBookCatalogs extends XMLTag {

    public PRISATOMBookCatalogs() {
        super("catalog");
    }
}
