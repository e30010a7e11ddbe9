/*
 * Represents a book's reading progress in the sync protocol: chapter id, percent within the
 * chapter, overall percent and update time. The JSON constructor reads updated, secId and percent,
 * while toJson also writes totalPercent as a string, so bookId and totalPercent are not read back
 * from JSON.
 */
package com.netease.service.book;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolBookState {
    
    private static final boolean debugEnabled = DebugConstant.useMockData; 
			
	public String bookId;
	public long updateTime;
	public String chapterId;
	public float percent;
	public float totalPercent;

	public ProtocolBookState() {
	    if(debugEnabled) {
            SecureRandom secureRandom = new SecureRandom();
            
            // Only these four fields get mock values; totalPercent stays 0.
            bookId = DebugData.randomId();
            updateTime = System.currentTimeMillis();
            chapterId = DebugData.randomChapterId();
            percent = 0 + (100 - 0) * secureRandom.nextFloat();
	    }
	}
	
	public ProtocolBookState(JSONObject bookState) {
		this.updateTime = bookState.optLong("updated");
		this.chapterId = bookState.optString("secId");
		this.percent = (float)bookState.optDouble("percent");
	}
	
	public JSONObject toJson() {
		JSONObject bookState = new JSONObject();
		
		try {
			bookState.put("updated", this.updateTime);
			bookState.put("secId", this.chapterId);
			// Both percents go out as strings, e.g. 42.0f becomes "42.0".
			bookState.put("percent", String.valueOf(this.percent));
			bookState.put("totalPercent", String.valueOf(this.totalPercent));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bookState;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("BookId:")
		.append(bookId).append(" ").append("UpdateTime:")
		.append(updateTime).append(" ").append("ChapterId:")
		.append(chapterId).append(" ").append("PercentOfChapter:")
		.append(percent);
		return sb.toString();
	}
	
	public long getUpdateTime() {
		return this.updateTime;
	}
}
