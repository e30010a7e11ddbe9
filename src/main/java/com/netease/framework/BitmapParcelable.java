/*
 * Parcelable holder for an optional Bitmap: writing puts a 1 or 0 presence flag followed by the
 * bitmap's own parcel data, and reading mirrors that order.
 */
package com.netease.framework;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class BitmapParcelable implements Parcelable{

    private Bitmap bitmap;

    public static final Parcelable.Creator<BitmapParcelable> CREATOR = new Parcelable.Creator<BitmapParcelable>() {
        @Override
        public BitmapParcelable createFromParcel(Parcel source) {
            return createFromParcelInternal(source);
        }

        @Override
        public BitmapParcelable[] newArray(int size) {
            return newArrayInternal(size);
        }

        public BitmapParcelable createFromParcelInternal(Parcel source) {
            BitmapParcelable parcelable = new BitmapParcelable();
            // The flag must be read first; on 0 nothing more is read and bitmap stays null.
            if (source.readInt() != 0) {
                parcelable.bitmap = Bitmap.CREATOR.createFromParcel(source);
            }
            return parcelable;
        }

        public BitmapParcelable[] newArrayInternal(int size) {
            return new BitmapParcelable[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(null != bitmap){
            dest.writeInt(1);
            // The flag and the bitmap data must stay in this order to match
            // createFromParcelInternal.
            bitmap.writeToParcel(dest, 0);
        } else {
            dest.writeInt(0);
        }
    }

}
