/*
 * Holds a storage capacity query result (result code, description, remaining size and maximum
 * size), converted among JSON, an Android Parcel and debug sample data. isSuccess is true only for
 * result code 0. Both sizes are longs, and the Parcel form is int, string, long, long, the order
 * the Parcel constructor reads.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;

import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * 查询图文书容量信息.
 */
public class BookCapacity extends AppSocialBase implements Parcelable{

    /**
     * 是否打开开发测试开关.
     */
    private static final boolean debugEnabled = DebugConstant.USE_DEBUG_DATA;

    /**
     * 错误码, 0 表示成功
     */
    private int resCode;

    /**
     * 错误描述
     */
    private String resDesc;

    /**
     * 剩余空间.
     */
    private long leftSize;

    /**
     * 容量上限.
     */
    private long limitSize;

    public BookCapacity(){
        if(debugEnabled){
            SecureRandom random = new SecureRandom();
            // nextInt(1) always returns 0, so debug instances always report success.
            resCode = random.nextInt(1);
            resDesc = DebugData.randomText();
            leftSize = random.nextInt(100000);
            limitSize = random.nextInt(10000);
        }
    }

    /**
     * optLong turns missing sizes into 0, and a missing resCode parses as 0, which isSuccess
     * treats as success.
     */
    public BookCapacity(JSONObject obj) {
        resCode = obj.optInt("resCode");
        resDesc = obj.optString("resDesc");
        leftSize = obj.optLong("leftSize");
        limitSize = obj.optLong("limitSize");
    }
    
    /**
     * Field order and types must match writeToParcel; reading a size with readInt instead of
     * readLong would shift limitSize onto the wrong bytes.
     */
    public BookCapacity(Parcel in) {
        resCode = in.readInt();
        resDesc = in.readString();
        leftSize = in.readLong();
        limitSize = in.readLong();
    }

    public boolean isSuccess(){
        return resCode == 0;
    }

    public int getResCode(){
        return resCode;
    }

    public String getResDesc(){
        return resDesc;
    }

    public long getLeftSize(){
        return leftSize;
    }

    public long getLimitSize(){
        return limitSize;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(resCode);
        out.writeString(resDesc);
        out.writeLong(leftSize);
        out.writeLong(limitSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BookCapacity> CREATOR = new Parcelable.Creator<BookCapacity>() {

		@Override
		public BookCapacity createFromParcel(Parcel source) {
			return new BookCapacity(source);
		}

		@Override
		public BookCapacity[] newArray(int size) {
			return new BookCapacity[size];
		}
	};
    
}
