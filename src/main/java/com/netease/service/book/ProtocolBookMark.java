/*
 * Represents one bookmark in the sync protocol, carried as public fields. It is read from a JSON
 * entry with the keys id, updated, secId, percent, desc, action and platform, and toJson writes it
 * back with the same keys. bookId is not part of that JSON and is only set directly on the field.
 * With the debug mock flag on, the no-arg constructor fills every field with random values.
 */
package com.netease.service.book;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolBookMark {
    
    private static final boolean debugEnabled = DebugConstant.useMockData; 
	
	public String bookId;
	public String serviceId;
	public long updateTime;
	public String chapterId;
	public float percent;
	public String desc;
	public String action;
	public int platform;
	
	public ProtocolBookMark() {
	    if(debugEnabled) {
	        SecureRandom secureRandom = new SecureRandom();
	        
	        bookId = DebugData.randomId();
	        serviceId = DebugData.randomId();
	        updateTime = System.currentTimeMillis();
	        chapterId = DebugData.randomChapterId();
	        // Gives a percent in [0, 100), since nextFloat returns a value in [0, 1).
	        percent = 0 + (100 - 0) * secureRandom.nextFloat();
	        desc = DebugData.randomText();
	        action = "delete";
	        platform = secureRandom.nextInt(5);
	    }
	}

	public ProtocolBookMark(JSONObject bookMark) {
		this.serviceId = bookMark.optString("id");
		this.updateTime = bookMark.optLong("updated");
		this.chapterId = bookMark.optString("secId");
		// optDouble accepts both a number and the string form that toJson writes; a missing key
		// gives NaN.
		this.percent = (float)bookMark.optDouble("percent");
		this.desc = bookMark.optString("desc");
		this.action = bookMark.optString("action");
		this.platform = bookMark.optInt("platform");
	}
	
	public JSONObject toJson() {
		JSONObject bookMark = new JSONObject();
		
		try {
			bookMark.put("id", this.serviceId);
			bookMark.put("updated", this.updateTime);
			bookMark.put("secId", this.chapterId);
			// The percent is sent as a string, e.g. 12.5f becomes "12.5".
			bookMark.put("percent", String.valueOf(this.percent));
			bookMark.put("desc", this.desc);
			bookMark.put("action", action);
			bookMark.put("platform", platform);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bookMark;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("BookId:")
		.append(bookId).append(" ").append("ServiceId:")
		.append(serviceId).append(" ").append("UpdateTime:")
		.append(updateTime).append(" ").append("ChapterId:")
		.append(chapterId).append(" ").append("PercentOfChapter:")
		.append(percent).append(" ").append("Desc:")
		.append(desc).append(" ").append("Action:")
		.append(action).append(" ").append("Platform")
		.append(platform);
		return sb.toString();
	}
}
