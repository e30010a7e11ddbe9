/*
 * Models a pris:ok node that remembers its pris:id child, so the id can be read or changed without
 * searching; getId returns null when there is none.
 */
package com.netease.pris.atom;

import com.netease.xml.XMLTag;

/**
 * pris:ok 节点
 * 
 */
public class PRISATOMOK extends XMLTag {
    public PRISATOMOK() {
        super("pris:ok");
    }

    private XMLTag idTag;

    /**
     * 增加子节点，并记录 pris:id 节点
     * 
     * @param tag
     *            节点名
     * @param value
     *            节点值
     */
    @Override
    public XMLTag addChild(String tag, String value) {
        XMLTag child = new XMLTag(tag, value);
        if (tag != null) {
            if (tag.equals("pris:id")) {
                idTag = child;
            }
        }
        return addChild(child);
    }

    public String getId() {
        return idTag != null ? idTag.getValue() : null;
    }

    public void setId(String id) {
        // With no id child yet, addChild creates one and records it in idTag, so a second setId
        // updates that same child instead of adding another.
        if (idTag == null) {
            addChild("pris:id", id);
        } else {
            idTag.setValue(id);
        }
    }
}
