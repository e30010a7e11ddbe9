/*
 * Holds a parsed error element with direct references to its id, reason and desc children, so the
 * code and description can be read without searching. A later child with the same name replaces
 * the earlier reference.
 */
package com.netease.pris.atom;

import com.netease.xml.XMLTag;

public class ATOMError extends XMLTag {
    XMLTag descTag, idTag, reasonTag;

    public ATOMError() {
        super("error");
    }

    @Override
    public XMLTag addChild(String qualifiedName, String value) {
        XMLTag child = new XMLTag(qualifiedName, value);
        if (qualifiedName != null) {
            if (qualifiedName.equals("id")) {
                this.idTag = child;
            } else if (qualifiedName.equals("reason")) {
                this.reasonTag = child;
            } else if (qualifiedName.equals("desc")) {
                this.descTag = child;
            }
        }
        return addChild(child);
    }

    public boolean hasReason() {
        return this.reasonTag != null;
    }

    public int getReasonCode() {
        if (hasReason()) {
            // The reason is read as an int with 0 passed as the default; 0 is also returned when
            // no reason child exists.
            return this.reasonTag.getIntValue(0);
        }
        return 0;
    }

    public boolean hasDesc() {
        return this.descTag != null;
    }

    public String getDesc() {
        if (hasDesc()) {
            return this.descTag.getValue();
        }
        return null;
    }
}
