/*
 * Builds a pris:exif node that keeps direct references to its title and subtitle children and
 * collects every info child in arrival order, so callers can reach them without searching. Every
 * child, recognised or not, is still appended through the inherited addChild.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.xml.XMLTag;

import java.util.LinkedList;

public class PRISATOMImageExif extends XMLTag {

    LinkedList<XMLTag> infoTags;

    XMLTag titleTag;

    XMLTag subtitleTag;

    public PRISATOMImageExif() {
        super("pris:exif");
    }

    @Override
    public XMLTag addChild(String tag, String value) {

        String tagName = tag;
        XMLTag child = new XMLTag(tagName);
        // Switching on the first letter narrows the name before the full equals check. A repeated
        // title or subtitle overwrites the earlier reference.
        if (!TextUtils.isEmpty(tagName)) {
            switch (tagName.charAt(0)) {
                case 'i':
                    if (tagName.equals("info")) {
                        addInfo(child);
                    }
                    break;
                case 's':
                    if (tagName.equals("subtitle")) {
                        subtitleTag = child;
                    }
                    break;
                case 't':
                    if (tagName.equals("title")) {
                        titleTag = child;
                    }
                    break;
                default:
                    break;
            }
        }
        if (value != null) {
            child.setValue(value);
        }
        return addChild(child);
    }

    private void addInfo(XMLTag child) {
        // The list is created on the first info child, so it stays null when there is none.
        if (infoTags == null) {
            infoTags = new LinkedList<XMLTag>();
        }
        infoTags.add(child);
    }

}
