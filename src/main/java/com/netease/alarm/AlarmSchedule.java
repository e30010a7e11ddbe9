/*
 * Holds one alarm: an id, a type, a trigger time in milliseconds, a data string and a flag whose
 * negative value marks deletion. It can be built from a table row, a push message, a Parcel or a
 * JSON string. toString writes the same JSON keys that the string constructor reads, which is how
 * a schedule travels inside an Intent extra.
 */
package com.netease.alarm;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.atom.data.UIPushMessage;

import org.json.JSONObject;

public class AlarmSchedule implements Parcelable {

	/**
	 * This projection's order matters, because the cursor constructor reads positions 1 to 5 and
	 * skips _id at 0.
	 */
	public static final String[] columns = new String[] {
		"_id",
		"c_id",
		"c_type",
		"c_a_time",
		"c_data",
		"c_flag"
	};

	private String id;
	private int type;
	private long time;
	private String data;
	private int flag;
	
	public AlarmSchedule() {
	}
	
	public AlarmSchedule(Cursor cursor) {
		this.id = cursor.getString(1);
		this.type = cursor.getInt(2);
		this.time = cursor.getLong(3);
		this.data = cursor.getString(4);
		this.flag = cursor.getInt(5);
	}
	
	/**
	 * Data stays null and flag stays 0, so a schedule built from a push message is never treated
	 * as deleted.
	 */
	public AlarmSchedule(UIPushMessage uiPushMessage) {
		id = uiPushMessage.getId();
		// message alarm
		type = 1;
		time = uiPushMessage.getNotifyTime();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getData() {
		return data;
	}

	public boolean isDeleted() {
		return flag < 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeInt(type);
		out.writeLong(time);
		out.writeString(data);
		out.writeInt(flag);
	}
	
	public static final Parcelable.Creator<AlarmSchedule> CREATOR
			= new Parcelable.Creator<AlarmSchedule>() {
		public AlarmSchedule createFromParcel(Parcel in) {
			return new AlarmSchedule(in);
		}

		public AlarmSchedule[] newArray(int size) {
			return new AlarmSchedule[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so changing one requires the
	 * same change in the other.
	 */
	public AlarmSchedule(Parcel in) {
		this.id = in.readString();
		this.type = in.readInt();
		this.time = in.readLong();
		this.data = in.readString();
		this.flag = in.readInt();
	}
	
	/**
	 * Malformed JSON is swallowed and leaves every field at its default (id null, flag 0). Missing
	 * keys give an empty string or 0.
	 */
	public AlarmSchedule(String info) {
		try {
			JSONObject json = new JSONObject(info);
			this.id = json.optString("id");
			this.type = json.optInt("type");
			this.time = json.optLong("time");
			this.data = json.optString("data");
			this.flag = json.optInt("flag");
		} catch (Exception e) {
		}
	}
	
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("type", type);
			json.put("time", time);
			json.put("data", data);
			json.put("flag", flag);
		} catch (Exception e) {
			
		}
		return json.toString();
	}

	/**
	 * -1 makes isDeleted true because it tests flag < 0; 0 makes it false.
	 */
	public void setDeleted(boolean deleted) {
		if (deleted) {
			flag = -1;
		} else {
			flag = 0;
		}
	}
	
}
