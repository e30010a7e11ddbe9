/*
 * Holds one book's sync payload: its reading progress, bookmark list and highlight list, each with
 * an action string and an update time. The JSON constructor reads that payload from a JSONObject,
 * building each nested entry through the entry classes' own JSON constructors, and toJson writes
 * it back out by calling their toJson methods. When the debug mock flag is on, the no-arg
 * constructor instead fills the object with random data.
 */
package com.netease.service.book;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;

import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolBookInfo {
    
    /**
     * Copied from the mock flag when the class is initialised.
     */
    private static final boolean debugEnabled = DebugConstant.useMockData; 
	
	private String bookId;

	private ProtocolBookState progress;
	private String progressAction;
	private long progressUpdate;
	private ArrayList<ProtocolBookMark> bookmarks;
	private String bookmarkAction;
	private long bookmarkUpdate;
	private ArrayList<ProtocolBookTag> highlights;
	private String highlightAction;
	private long highlightUpdate;
	
	
	public ProtocolBookInfo() {
	    if(debugEnabled) {
            SecureRandom secureRandom = new SecureRandom();
            
            bookId = DebugData.randomId();
            progress = new ProtocolBookState();
            
            int index = 0;
            bookmarks = new ArrayList<ProtocolBookMark>();
            // The bound is redrawn from nextInt(40) on every pass, so the number of generated
            // entries is random and always below 40.
            for(index = 0; index < secureRandom.nextInt(40); index++) {
                this.bookmarks.add(new ProtocolBookMark());
            }
            
            highlights = new ArrayList<ProtocolBookTag>();
            for(index = 0; index < secureRandom.nextInt(40); index++) {
                highlights.add(new ProtocolBookTag());
            }
	    }
	}

	public ProtocolBookInfo(JSONObject bookInfo) {
		// Missing keys fall back to the org.json defaults: empty strings for the id and actions, 0
		// for the update times.
		this.bookId = bookInfo.optString("bookId");
		this.progressAction = bookInfo.optString("progressAction");
		this.progressUpdate = bookInfo.optLong("progressUpdate");
		this.highlightAction = bookInfo.optString("highlightAction");
		this.highlightUpdate = bookInfo.optLong("highlightUpdate");
		this.bookmarkAction = bookInfo.optString("bookmarkAction");
		this.bookmarkUpdate = bookInfo.optLong("bookmarkUpdate");
		
		JSONObject jsonObj = bookInfo.optJSONObject("progress");
		if (jsonObj != null) {
			progress = new ProtocolBookState(jsonObj);
		}
		
		JSONArray jsonArray = bookInfo.optJSONArray("bookmark");
		// Both lists always end up non-null here, even when the key is absent, so toJson will
		// write an array for each.
		if(this.bookmarks == null) {
		    this.bookmarks = new ArrayList<ProtocolBookMark>();
		} else {
		    this.bookmarks.clear();
		}
		if(jsonArray != null && jsonArray.length() > 0) {
			for(int i=0; i < jsonArray.length(); i++) {
				// An element that is not an object or fails to convert is skipped, so one bad
				// entry does not drop the rest.
				try {
					this.bookmarks.add(new ProtocolBookMark(jsonArray.getJSONObject(i)));
				} catch (Exception e) {
					continue;
				}
			}
		}
		
		jsonArray = bookInfo.optJSONArray("highlight");
		if(this.highlights == null) {
		    this.highlights = new ArrayList<ProtocolBookTag>();
		} else {
		    this.highlights.clear();
		}
		if(jsonArray != null && jsonArray.length() > 0) {
			for(int i=0; i < jsonArray.length(); i++) {
				try {
					this.highlights.add(new ProtocolBookTag(jsonArray.getJSONObject(i)));
				} catch (Exception e) {
					continue;
				}
			}
		}
	}
	
	public JSONObject toJson() {
		JSONObject bookInfo = new JSONObject();
		
		try {
			bookInfo.put("bookId", this.bookId);
			// Optional keys are written only when set: actions when non-null and update times when
			// positive, so an update time of 0 is left out.
			if (this.progressAction != null) {
				bookInfo.put("progressAction", this.progressAction);
			}
			
			if (this.progressUpdate >  0) {
				bookInfo.put("progressUpdate", this.progressUpdate);
			}
			
			if (this.highlightAction != null) {
				bookInfo.put("highlightAction", this.highlightAction);
			}
			
			if (this.highlightUpdate > 0) {
				bookInfo.put("highlightUpdate", this.highlightUpdate);
			}
			
			if (this.bookmarkAction != null) {
				bookInfo.put("bookmarkAction", this.bookmarkAction);
			}
			
			if (this.bookmarkUpdate > 0) {
				bookInfo.put("bookmarkUpdate", this.bookmarkUpdate);
			}
			
			if (this.progress != null) {
				bookInfo.put("progress", this.progress.toJson());
			}
			
			if (this.bookmarks != null) {
				JSONArray bookmarkArray = new JSONArray();
				for (ProtocolBookMark bookmark: this.bookmarks) {
					bookmarkArray.put(bookmark.toJson());
				}
				bookInfo.put("bookmark", bookmarkArray);
			}
			
			if (this.highlights != null) {
				JSONArray highlightArray = new JSONArray();
				for (ProtocolBookTag highlight : this.highlights) {
					highlightArray.put(highlight.toJson());
				}
				bookInfo.put("highlight", highlightArray);
			}
		} catch (JSONException e) {
			// A JSONException is printed and the partly filled object is still returned.
			e.printStackTrace();
		}
		
		return bookInfo;
	}
	
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public ProtocolBookState getProgress() {
		return progress;
	}

	public void setProgress(ProtocolBookState progress) {
		this.progress = progress;
	}

	public ArrayList<ProtocolBookMark> getBookmarks() {
		return bookmarks;
	}

	public void setBookmarks(ArrayList<ProtocolBookMark> bookmarks) {
		this.bookmarks = bookmarks;
	}

	public ArrayList<ProtocolBookTag> getHighlights() {
		return highlights;
	}

	public void setHighlights(ArrayList<ProtocolBookTag> highlights) {
		this.highlights = highlights;
	}
	
}
