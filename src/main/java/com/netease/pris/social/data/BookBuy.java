/*
 * Holds a purchase result (result code, its description and the new balance), filled from JSON, a
 * Parcel or random debug data. Only a result code of 0 means success.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;

import java.security.SecureRandom;

import org.json.JSONObject;

public class BookBuy {

    /**
     * 是否打开开发测试开关.
     */
    private static final boolean debugEnabled = DebugConstant.USE_DEBUG_DATA;

    /**
     * 错误码
     */
    private int resCode;

    /**
     * 错误描述
     */
    private String resDesc;

    /**
     * 当前余额
     */
    private int newPoints;

    public BookBuy(){
        if(debugEnabled){
            SecureRandom random = new SecureRandom();
            // nextInt(1110) gives 0 to 1109, so almost every sample is a failure code and only 0
            // reports success.
            resCode = random.nextInt(1110);
            resDesc = DebugData.randomText();
            newPoints = random.nextInt(10000);
        }
    }

    public BookBuy(JSONObject obj) {
        resCode = obj.optInt("resCode");
        resDesc = obj.optString("resDesc");
        newPoints = obj.optInt("newPoints");
    }

    /**
     * Reads an int, a string and then an int; whatever writes this form must use the same order.
     */
    public BookBuy(Parcel in) {
        resCode = in.readInt();
        resDesc = in.readString();
        newPoints = in.readInt();
    }

    public boolean isSuccess(){
        // optInt parses a missing resCode as 0, so a response with no code is also reported as
        // success.
        return resCode == 0;
    }

    public int getResCode(){
        return resCode;
    }

    public String getResDesc(){
        return resDesc;
    }
    
    public static final Parcelable.Creator<BookBuy> CREATOR = new Parcelable.Creator<BookBuy>() {

		@Override
		public BookBuy createFromParcel(Parcel source) {
			return new BookBuy(source);
		}

		@Override
		public BookBuy[] newArray(int size) {
			return new BookBuy[size];
		}
	};
    
}
