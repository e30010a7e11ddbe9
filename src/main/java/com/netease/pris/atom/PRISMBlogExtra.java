/*
 * Models a pris:mblog_extra node that builds its pris:favorite and pris:assess children as
 * PRISATOMFavorite and PRISATOMAccess and keeps references to them; other children stay plain
 * tags.
 */
package com.netease.pris.atom;

import com.netease.xml.XMLTag;

public class PRISMBlogExtra extends XMLTag {

    PRISATOMFavorite favorite;

    PRISATOMAccess assess;

    public PRISMBlogExtra() {
        super("pris:mblog_extra");
    }

    @Override
    public XMLTag addChild(String tag, String value) {
        XMLTag child = new XMLTag(tag, value);
        if (tag != null) {
            if (tag.equals("pris:favorite")) {
                favorite = new PRISATOMFavorite();
                child = favorite;
            } else if (tag.equals("pris:assess")) {
                assess = new PRISATOMAccess();
                child = assess;
            }
        }
        // The value is applied after the child type is chosen, so the typed children receive it
        // too.
        if (value != null) {
            child.setValue(value);
        }
        return addChild(child);
    }

}
