/*
 * Parcelable record of a push command's outcome: its source, a numeric command type, a result
 * code, a token, an extra string and a toast text. Instances are made in one of two ways: by
 * filling a Builder from newBuilder() and passing it to the public constructor, or by rebuilding
 * from a Parcel through CREATOR. writeToParcel and the Parcel constructor share one fixed field
 * order. toString turns the type code into a readable name.
 */
package com.netease.push.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UnityPushCommand implements Parcelable {
    private String from;
    private int type;
    private int resultCode;
    private String token;
    private String extStr;
    private String toast;

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String str) {
        this.from = str;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int i) {
        this.type = i;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int i) {
        this.resultCode = i;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String str) {
        this.token = str;
    }

    public String getExtStr() {
        return this.extStr;
    }

    public void setExtStr(String str) {
        this.extStr = str;
    }

    public String getToast() {
        return this.toast;
    }

    public void setToast(String str) {
        this.toast = str;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String toString() {
        // The type goes through getTypeText, so a code outside the known range prints as "null"
        // rather than as its number.
        return "UnityPushCommand{from=" + this.from + ", type=" + getTypeText(this.type) + ", resultCode=" + this.resultCode + ", token='" + this.token + '\'' + ", extStr='" + this.extStr + '\'' + ", toast='" + this.toast + '\'' + '}';
    }

    /**
     * Builder has no build method, so callers pass the filled builder here. The builder's platform
     * value becomes from, and every other field keeps its name.
     */
    public UnityPushCommand(Builder builder) {
        this.from = builder.platform;
        this.type = builder.type;
        this.resultCode = builder.resultCode;
        this.token = builder.token;
        this.extStr = builder.extStr;
        this.toast = builder.toast;
    }

    /**
     * Maps the six command codes 2021 to 2026 to their names, for example 2024 gives
     * "TYPE_DEL_TAG". Any other value, including the default 0, falls through the switch and
     * returns null.
     */
    private String getTypeText(int i) {
        String str = null;

        switch (i) {
            case 2021:
                str = "TYPE_REGISTER";
                break;
            case 2022:
                str = "TYPE_UNREGISTER";
                break;
            case 2023:
                str = "TYPE_ADD_TAG";
                break;
            case 2024:
                str = "TYPE_DEL_TAG";
                break;
            case 2025:
                str = "TYPE_BIND_ALIAS";
                break;
            case 2026:
                str = "TYPE_UNBIND_ALIAS";
                break;
        }
        return str;
    }

    /**
     * Fields are package-private so the outer constructor can read them directly. The private
     * constructor means instances come only from newBuilder(). Unset ints stay 0 and unset strings
     * stay null.
     */
    public static class Builder {
        String platform;
        int type;
        int resultCode;
        String token;
        String extStr;
        String toast;

        private Builder() {
        }

        public Builder setPlatform(String str) {
            this.platform = str;
            return this;
        }

        public Builder setType(int i) {
            this.type = i;
            return this;
        }

        public Builder setResultCode(int i) {
            this.resultCode = i;
            return this;
        }

        public Builder setToken(String str) {
            this.token = str;
            return this;
        }

        public Builder setExtStr(String str) {
            this.extStr = str;
            return this;
        }

        public Builder setToast(String str) {
            this.toast = str;
            return this;
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes one string, two ints, then three strings. The Parcel constructor reads in exactly
     * this order, so adding or moving a field means changing both methods together.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.from);
        parcel.writeInt(this.type);
        parcel.writeInt(this.resultCode);
        parcel.writeString(this.token);
        parcel.writeString(this.extStr);
        parcel.writeString(this.toast);
    }

    /**
     * Must mirror writeToParcel's order, or values land in the wrong fields, such as type
     * receiving resultCode.
     */
    protected UnityPushCommand(Parcel parcel) {
        this.from = parcel.readString();
        this.type = parcel.readInt();
        this.resultCode = parcel.readInt();
        this.token = parcel.readString();
        this.extStr = parcel.readString();
        this.toast = parcel.readString();
    }

    /**
     * Android uses this to rebuild instances and arrays when the object crosses a Parcel.
     */
    public static final Creator<UnityPushCommand> CREATOR = new Creator<UnityPushCommand>() {
        @Override
        public UnityPushCommand createFromParcel(Parcel source) {
            return new UnityPushCommand(source);
        }

        @Override
        public UnityPushCommand[] newArray(int size) {
            return new UnityPushCommand[size];
        }
    };
}
