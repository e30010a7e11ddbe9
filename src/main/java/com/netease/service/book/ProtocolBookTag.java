/*
 * Represents one highlight in the sync protocol: the chapter, start and end positions, selected
 * text, remark, color, platform, percent and action. The JSON constructor and toJson use the same
 * keys, with id for serviceId and secId for chapterId, and toJson writes the percent as a string
 * that optDouble reads back. bookId is not in that JSON. With the debug mock flag on, the no-arg
 * constructor fills every field with random values.
 */
package com.netease.service.book;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolBookTag {
	
    private static final boolean debugEnabled = DebugConstant.useMockData; 
    
	public String bookId;
	public String serviceId;
	public long updateTime;
	public String chapterId;
	public String remark;
	public int startPos;
	public int endPos;
	public String selected;
	public String desc;
	public int color;
	public int platform;
	public float percent;
	public String action;
	
	public ProtocolBookTag() {
	    if(debugEnabled) {
            SecureRandom secureRandom = new SecureRandom();
            
            bookId = DebugData.randomId();
            serviceId = DebugData.randomId();
            updateTime = System.currentTimeMillis();
            chapterId = DebugData.randomChapterId();
            remark = DebugData.randomText();
            // Start falls in 0–49 and end in 50–99, so a mock highlight always ends after it
            // starts.
            startPos = secureRandom.nextInt(50);
            endPos = 50 + secureRandom.nextInt(50);
            selected = DebugData.randomText();
            desc = DebugData.randomText();
            // Color is drawn from 0–5 and platform from 0–4.
            color = secureRandom.nextInt(6);
            platform = secureRandom.nextInt(5);
            percent = 0 + (100 - 0) * secureRandom.nextFloat();
            action = "delete";
	    }
	}
	

	/**
	 * Missing keys give org.json defaults: empty strings for text, 0 for ints and longs, NaN for
	 * the percent.
	 */
	public ProtocolBookTag(JSONObject tag) {
		this.serviceId = tag.optString("id");
		this.updateTime = tag.optLong("updated");
		this.chapterId = tag.optString("secId");
		this.remark = tag.optString("remark");
		this.startPos = tag.optInt("startPos");
		this.endPos = tag.optInt("endPos");
		this.selected = tag.optString("selected");
		this.desc = tag.optString("desc");
		this.color = tag.optInt("color");
		this.platform = tag.optInt("platform");
		this.percent = (float)tag.optDouble("percent");
		this.action = tag.optString("action");
	}
	
	public JSONObject toJson() {
		JSONObject tag = new JSONObject();
		
		try {
			tag.put("id", this.serviceId);
			tag.put("updated", this.updateTime);
			tag.put("secId", this.chapterId);
			tag.put("remark", this.remark);
			tag.put("startPos", this.startPos);
			tag.put("endPos", this.endPos);
			tag.put("selected", this.selected);
			tag.put("desc", this.desc);
			tag.put("color", this.color);
			tag.put("platform", this.platform);
			// The percent goes out as text, e.g. 33.5f becomes "33.5", as in the other protocol
			// classes.
			tag.put("percent", String.valueOf(this.percent));
			tag.put("action", this.action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return tag;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("BookId:")
		.append(bookId).append(" ").append("ServiceId:")
		.append(serviceId).append(" ").append("UpdateTime:")
		.append(updateTime).append(" ").append("ChapterId:")
		.append(chapterId).append(" ").append("Remark:")
		.append(remark).append(" ").append("StartPos:")
		.append(startPos).append(" ").append("EndPos:")
		.append(endPos).append(" ").append("Desc:")
		.append(desc).append(" ").append("Color:")
		.append(color).append(" ").append("Platform:")
		.append(platform).append(" ").append("Percent:")
		.append(percent).append(" ").append("Action:")
		.append(action);
		return sb.toString();
	}
	
	
}
