/*
 * Parcelable progress record for a download, keyed by the task id stored in the long field
 * "progress". It also holds an int progress value and total, and can format the percentage.
 */
package com.netease.update;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressInfo implements Parcelable {

	public static final Parcelable.Creator<ProgressInfo> CREATOR = new Parcelable.Creator<ProgressInfo>() {
		@Override
		public ProgressInfo createFromParcel(Parcel in) {
			return new ProgressInfo(in);
		}

		@Override
		public ProgressInfo[] newArray(int size) {
			return new ProgressInfo[size];
		}
	};

	private long progress;
	private String name;
	private int progressValue;
	/**
	 * A default of -1 means the total is unknown, and getPercentText then returns an empty string.
	 */
	private int total = -1;

	public ProgressInfo(long progress, String name, int progressValue, int total) {
		this.progress = progress;
		this.name = name;
		this.progressValue = progressValue;
		this.total = total;
	}

	/**
	 * Fields are read back in the same order writeToParcel writes them: long, String, int, int.
	 */
	public ProgressInfo(Parcel in) {
		this.progress = in.readLong();
		this.name = in.readString();
		this.progressValue = in.readInt();
		this.total = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(progress);
		dest.writeString(name);
		dest.writeInt(progressValue);
		dest.writeInt(total);
	}

	public int getProgress() {
		return progressValue;
	}

	public void setProgress(int progress) {
		this.progressValue = progress;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	public String getPercentText() {  
		if(total <= 0){
			return "";
		}
		
        // Integer division truncates, so 37 of 200 gives 3700 / 200 = 18, shown as "18%". The
        // product is computed as an int before widening to long.
        long value = progressValue * 100 / total;  
        StringBuilder sb = new StringBuilder();  
        sb.append(value);  
        sb.append("%");  
        return sb.toString();  
    }
	
	public long getTaskId() {
		return progress;
	}
}
