/*
 * Carries an integer result code together with a login result across components as a Parcel.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.service.mblog.base.LoginResult;

public class WeiboQueryResult implements Parcelable {
    private int resultCode;
    private LoginResult loginResult;
    
    public WeiboQueryResult(int result, LoginResult weiboLogin) {
        super();

        resultCode = result;
        loginResult = weiboLogin;
    }
    

    public WeiboQueryResult(Parcel src) {
        resultCode = src.readInt();
        // The LoginResult class loader is passed so the nested Parcelable can be found when
        // unmarshalling; the read order mirrors writeToParcel.
        loginResult = src.readParcelable(LoginResult.class.getClassLoader());
    }
    
    public int getResultCode() {
        return resultCode;
    }
    
    public LoginResult getLoginResult() {
        return loginResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        // The nested object is written with the same flags, and the int must come first to match
        // the Parcel constructor.
        dest.writeParcelable(loginResult, flags);
    }
    
    public static final Creator<WeiboQueryResult> CREATOR = new Creator<WeiboQueryResult>() {

        @Override
        public WeiboQueryResult createFromParcel(Parcel source) {
            return new WeiboQueryResult(source);
        }

        @Override
        public WeiboQueryResult[] newArray(int size) {
            return new WeiboQueryResult[size];
        }
    };
}
