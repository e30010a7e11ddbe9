/*
 * An XMLAttribute that can cross an Android Parcel as two strings, name then value, so
 * XMLParcelableTag can write and rebuild its attributes.
 */
package com.netease.pris.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.xml.XMLAttribute;

public class XMLParcelableAttribute extends XMLAttribute implements Parcelable {

    public XMLParcelableAttribute(String name, String value) {
        super(name, value);
    }
    
    public XMLParcelableAttribute(Parcel parcel){
        // Java evaluates arguments left to right, so the name is read before the value, in the
        // order writeToParcel writes them.
        super(parcel.readString(), parcel.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null is written as an empty string, so a null name or value comes back as "".
        dest.writeString(getName() == null ? "" : getName());
        dest.writeString(getValue() == null ? "" : getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<XMLParcelableAttribute> CREATOR = new Parcelable.Creator<XMLParcelableAttribute>() {

        @Override
        public XMLParcelableAttribute createFromParcel(Parcel source) {
            return new XMLParcelableAttribute(source);
        }

        @Override
        public XMLParcelableAttribute[] newArray(int size) {
            return new XMLParcelableAttribute[size];
        }
    };
}
