/*
 * Parses a JSON object's "recommends" array and keeps only the entries whose integer "module" is
 * in CenterModule.SUPPORMODULES, in array order. Among the kept entries, the last one with module
 * 15 becomes the featured item. An optional "search" object is wrapped as a SubCenterCategory. The
 * object can also cross process or component boundaries as a Parcelable, and writeToParcel and the
 * Parcel constructor must keep the same field order. The timestamp is never read from JSON: it
 * starts at -1 and changes only through setTimestamp.
 */
package com.netease.pris.atom;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.social.data.AppSocialBase;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recommendation payload: the "recommends" entries whose module is listed in CenterModule.SUPPORMODULES,
 * plus an optional search category.
 */
public class SubCenterRecommend extends AppSocialBase implements Parcelable {
    /**
     * Android's Parcelable mechanism finds the creator through this static field named CREATOR.
     */
    public static final Parcelable.Creator<SubCenterRecommend> CREATOR =
            new RecommendCreator();
    // 搜索推荐类别
    private SubCenterCategory searchCategory;
    // 推荐模块列表
    private List<JSONObject> items;
    // module 为 15 的推荐项
    private JSONObject featuredItem;
    private long timestamp = -1;
    
    public SubCenterRecommend(JSONObject o) {
        JSONArray array = o.optJSONArray("recommends");
        // When "recommends" is missing or empty, items stays null, so getItems returns null and
        // not an empty list.
        if (array != null && array.length() > 0) {
            items = new LinkedList<JSONObject>();
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                // optInt yields 0 when "module" is absent, so such an entry is kept only if 0 is a
                // supported module.
                int moduleid = item.optInt("module");
                if (CenterModule.SUPPORMODULES.contains(moduleid)) {
                    items.add(item);
                    // This check runs only for entries that passed the module filter, and each
                    // later match overwrites the earlier one, so the last qualifying entry wins.
                    if (moduleid == 15) {
                        featuredItem = item;
                    }
                }
            }
        }
        
        JSONObject search = o.optJSONObject("search");
        if (search != null)
            searchCategory = new SubCenterCategory(search);
    }
    
    /**
     * After this call getItems returns null, not an empty list; the featured item and the search
     * category are left untouched.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    public List<JSONObject> getItems() {
        return items;
    }
    
    public JSONObject getFeaturedItem() {
        return featuredItem;
    }
    
    public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Reads in the same order writeToParcel writes: timestamp, search category, featured item,
     * count, then one JSON string per item.
     */
    public SubCenterRecommend(Parcel in) {
        // Unlike the JSON constructor, this path always creates the list, so getItems is non-null
        // after unparceling even when the count read is 0.
        items = new LinkedList<JSONObject>();
        timestamp = in.readLong();
        searchCategory = in.readParcelable(SubCenterCategory.class.getClassLoader());
        String featured = in.readString();
        // A null string means no featured item was written; a string that fails to parse also
        // leaves featuredItem null.
        if (featured != null) {
            try {
                featuredItem = new JSONObject(featured);
            } catch (Exception e) {
                featuredItem = null;
            }
        }
        int size = in.readInt();
        if (size > 0) {
            // If an entry fails to parse, the loop stops at once, and only the items read before
            // it are kept.
            for (int i=0; i<size; i++) {
                try {
                    items.add(new JSONObject(in.readString()));
                } catch (Exception e) {
                    break;
                }
            }
        }
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeParcelable(searchCategory, flags);
        // A null is written when there is no featured item, and the reader's null check depends on
        // that.
        dest.writeString(featuredItem != null ? featuredItem.toString() : null);
        // A null list and an empty list both produce a count of 0, so the reader adds nothing in
        // either case.
        if (items != null && items.size() > 0) {
            int length = items.size();
            dest.writeInt(length);
            for (int i=0; i<length; i++) {
                dest.writeString(items.get(i).toString());
            }
        } else {
            dest.writeInt(0);
        }
    }

    static class RecommendCreator implements Parcelable.Creator<SubCenterRecommend> {
        @Override
        public SubCenterRecommend createFromParcel(Parcel in) {
            return new SubCenterRecommend(in);
        }

        @Override
        public SubCenterRecommend[] newArray(int size) {
            return new SubCenterRecommend[size];
        }
    }
}
