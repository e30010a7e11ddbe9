/*
 * An XMLTag whose whole subtree can be written to an Android Parcel and rebuilt. The layout is
 * name, value, attribute count, each attribute, child count, then each child written the same way.
 * The add overrides accept only parcelable attributes and children, which the casts in
 * writeToParcel rely on.
 */
package com.netease.pris.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.xml.XMLAttribute;
import com.netease.xml.XMLTag;

import java.util.List;

public class XMLParcelableTag extends XMLTag implements Parcelable {

    public XMLParcelableTag(String name) {
        super(name);
    }
    
    public XMLParcelableTag(String name, String value) {
        super(name, value);
    }

    public XMLParcelableTag(Parcel parcel) {
        super(parcel.readString());
        // A null value was written as "", so it comes back as an empty string.
        setValue(parcel.readString());
        int size = parcel.readInt();
        // Reads must follow writeToParcel's order exactly, or every later field shifts.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                addAttribute(new XMLParcelableAttribute(parcel));
            }
        }
        size = parcel.readInt();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Each child reads its own subtree from the same parcel before the next child
                // starts.
                addChild(new XMLParcelableTag(parcel));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getName() == null ? "" : getName());
        dest.writeString(getValue() == null ? "" : getValue());
        List<XMLAttribute> attrs = getAttributes();
        if (attrs == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(attrs.size());
            for (XMLAttribute attribute : attrs) {
                // Relies on attributes having entered only through the overrides below.
                XMLParcelableAttribute xattr = (XMLParcelableAttribute) attribute;
                xattr.writeToParcel(dest, flags);
            }
        }

        List<XMLTag> children = getChildren();
        if (children == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(children.size());
            for (XMLTag tag : children) {
                XMLParcelableTag xtag = (XMLParcelableTag) tag;
                xtag.writeToParcel(dest, flags);
            }
        }
    }

    @Override
    public void addAttribute(String name, String value) {
        addAttribute(new XMLParcelableAttribute(name, value));
    }

    @Override
    public void addAttribute(XMLAttribute attribute) {
        // Any other attribute type is dropped without notice.
        if (attribute instanceof XMLParcelableAttribute) {
            super.addAttribute(attribute);
        }
    }

    @Override
    public XMLTag addChild(XMLTag child) {
        // A non-parcelable child is not added and null is returned.
        if (child instanceof XMLParcelableTag) {
            return super.addChild(child);
        }
        return null;
    }

    @Override
    public XMLTag addChild(String name, String value) {
        // The new child is always parcelable, so it is added and then returned.
        XMLParcelableTag xchild = new XMLParcelableTag(name, value);
        addChild(xchild);
        return xchild;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<XMLParcelableTag> CREATOR = new Parcelable.Creator<XMLParcelableTag>() {
        @Override
        public XMLParcelableTag createFromParcel(Parcel source) {
            return new XMLParcelableTag(source);
        }

        @Override
        public XMLParcelableTag[] newArray(int size) {
            return new XMLParcelableTag[size];
        }
    };
}
