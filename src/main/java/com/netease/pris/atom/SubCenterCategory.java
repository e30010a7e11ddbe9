/*
 * SubCenterCategory holds one entry of a subscription-center listing. It can be built from a
 * server JSON object, from an ad item, from a handful of plain values, or from a Parcel. The JSON
 * constructor parses nested entries from "child" or "bookList" arrays into a tree of children.
 * Each child keeps its parent's module position and gets a 1-based internal position.
 * writeToParcel and the Parcel constructor must handle fields in exactly the same order.
 * toSubscribe turns an entry into a Subscribe, choosing its shape from the action code in pAction.
 */
package com.netease.pris.atom;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.statistic.MAStatistic;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCenterCategory implements Parcelable {
    /**
     * groupKey and groupArgs are neither read from JSON nor written to the Parcel, so they are
     * lost when an entry is passed through a Parcel.
     */
    public void setGroup(String key, String... args) {
		this.groupKey = key;
		this.groupArgs = args;
	}
	public String getGroupKey() {
		return groupKey;
	}
	public String[] getGroupArgs() {
		return groupArgs;
	}
	/**
	 * Delegates with module position 0 and no type flag, so neither this entry nor its children
	 * get the 0x10000 bit.
	 */
	public SubCenterCategory(JSONObject obj) {
		this(obj,0,false);
	}
	/**
	 * param1, param2 and internalPosition are set after the main constructor, which leaves
	 * internalPosition at 0 for the root entry it builds.
	 */
	public SubCenterCategory(JSONObject obj, String id , String name , int modulePosition, int internalPosition){
		this(obj, modulePosition, false);
		this.param1 = id;
		this.param2 = name;
		this.internalPosition = internalPosition;
	}

	/**
	 * Builds an entry without JSON; every field not set here keeps its Java default of null or 0.
	 */
	public SubCenterCategory(String title, String url, int pAction, String pId, String sTag) {
		this.name = title;
		this.pAction = pAction;
		this.pId = pId;
		this.url = url;
		this.sTag = sTag;
	}
	/**
	 * optString yields "" and optInt yields 0 for missing keys, so most fields end up non-null.
	 * desc is the exception: it prefers "desc", falls back to "summary", and stays null when
	 * neither key is present.
	 */
	public SubCenterCategory(JSONObject obj, int modulePosition, boolean hasFlag) {
		id = obj.optString("id");
		name = obj.optString("name");
		if(obj.has("desc"))
		    desc = obj.optString("desc");
		else if (obj.has("summary"))
			desc = obj.optString("summary");
		type = obj.optInt("type");
		pAction = obj.optInt("p_action");
		pId = obj.optString("p_id");
		sTag = obj.optString("sTag");
		cover = obj.optString("cover");
		logo = obj.optString("logo");
		exType = obj.optString("extype");
		url = obj.optString("url");
		hintUrl = obj.optString("hinturl");
		aboveAd = obj.optInt("aboveAd");
		title = obj.optString("title");
		style = obj.optString("style");
		mode = obj.optInt("mode");
		haveNew = obj.optInt("haveNew");
		recomContent = obj.optString("recomContent");
		content = obj.optString("content");
		author = obj.optString("author");
		persons = obj.optString("persons");
		times = obj.optString("times");
		pic = obj.optString("pic");
		head = obj.optInt("head");
		spLink = obj.optString("sp_link");
		this.modulePosition = modulePosition;
		// Children inherit modulePosition and hasFlag. Their internal positions start at 1, so the
		// third child gets 3.
		JSONArray array = obj.optJSONArray("child");
		if (array != null && array.length() > 0) {
			int len = array.length();
			children = new SubCenterCategory[len];
			for (int i = 0; i < len; i++) {
				children[i] = new SubCenterCategory(array.optJSONObject(i),modulePosition,hasFlag);
				children[i].setInternalPosition(i+1);
			}
		}
		JSONObject popObj = obj.optJSONObject("popwords");
		if (popObj != null) {
			popTemplate = popObj.optString("template");
			popWords = popObj.optString("words");
		}
		JSONArray topArray = obj.optJSONArray("top");
		if (topArray != null && topArray.length() > 0) {
			int len = topArray.length();
			topItems = new String[len];
			for (int i = 0; i < len; i++) {
				topItems[i] = topArray.optString(i);
			}
		}
		template = obj.optString("template");

		// This runs after the "child" array is parsed, but the flag still reaches every child
		// because hasFlag is passed down to their constructors.
		if (hasFlag)
			setTypeFlag();

		baoyueType = obj.optInt("baoyueType");
		count = obj.optInt("count");
		discount = obj.optString("discount");
		price = obj.optInt("price");
		subscribed = obj.optInt("subscribed");
		totalValue = obj.optInt("totalValue");
		activityType = obj.optInt("activity_type");

		// When both "child" and "bookList" hold items, the children array is rebuilt here, so the
		// bookList entries replace the ones built from "child".
		JSONArray bookArray = obj.optJSONArray("bookList");
		if (bookArray != null && bookArray.length() > 0) {
			int len = bookArray.length();
			children = new SubCenterCategory[len];
			for (int i = 0; i < len; i++) {
				children[i] = new SubCenterCategory(bookArray.optJSONObject(i), modulePosition, hasFlag);
				children[i].setInternalPosition(i+1);
			}
		}

        // Labels are kept as the array's JSON text; a missing or empty array leaves labels null.
        JSONArray labelArray = obj.optJSONArray("labels");
        if (labelArray != null && labelArray.length() > 0) {
            labels = labelArray.toString();
        }

		JSONObject daShowObj = obj.optJSONObject("daShow");
		if (daShowObj != null) {
			daShow = new DAEvent(daShowObj);
		}
		JSONObject daClickObj = obj.optJSONObject("daClick");
		if (daClickObj != null) {
			daClick = new DAEvent(daClickObj);
		}
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them. Any field added or moved must
	 * change in both places, or every later read is shifted. param1, param2, categoryId, extraTag,
	 * adItem and the group fields are not parcelled and come back as null.
	 */
	public SubCenterCategory(Parcel in) {
		id = in.readString();
		name = in.readString();
		desc = in.readString();
		type = in.readInt();
		pAction = in.readInt();
		pId = in.readString();
		sTag = in.readString();
		cover = in.readString();
		logo = in.readString();
		url = in.readString();
		hintUrl = in.readString();
		aboveAd = in.readInt();
		exType = in.readString();
		fromAd = in.readInt() == 1;
		extraInt = in.readInt();
		title = in.readString();
		style = in.readString();
		mode = in.readInt();
		haveNew = in.readInt();
		persons = in.readString();
		times = in.readString();
		pic = in.readString();
		head = in.readInt();
		spLink = in.readString();
		recomContent = in.readString();
		content = in.readString();
		author = in.readString();
		// A length of -1 marks a null array on the writing side, so children stays null instead of
		// becoming an empty array.
		int len = in.readInt();
		if (len >= 0) {
			children = new SubCenterCategory[len];
			in.readTypedArray(children, CREATOR);
		}
		popTemplate = in.readString();
		popWords = in.readString();
		len = in.readInt();
		if (len >= 0) {
			topItems = new String[len];
			in.readStringArray(topItems);
		}
		template = in.readString();
		baoyueType = in.readInt();
		count = in.readInt();
		discount = in.readString();
		price = in.readInt();
		subscribed = in.readInt();
		totalValue = in.readInt();
		activityType = in.readInt();
		modulePosition = in.readInt();
		internalPosition = in.readInt();
		specialEntryId = in.readString();
		fromPush = readBoolean(in);
        labels = in.readString();
		// DAEvent's class loader is passed so the nested Parcelable can be rebuilt; a null written
		// by writeParcelable reads back as null.
		daShow = in.readParcelable(DAEvent.class.getClassLoader());
		daClick = in.readParcelable(DAEvent.class.getClassLoader());
	}
	
	/**
	 * fromAd and title are set before the try block, so they survive a failure in it. Action
	 * parameter keys are built from the action number: with pAction 202, the lookups are
	 * "202_url", "202_id" and "202_template". "link_url" wins over the action-specific URL. Any
	 * exception thrown while reading params is printed, and url, pId and template may then be left
	 * null.
	 */
	public SubCenterCategory(AdItem adItem) {
		setAdItem(adItem);
		fromAd = true;
		title = adItem.getMainTitle();
		pAction = adItem.getAction();
		try {
			@SuppressWarnings("unchecked")
			Hashtable<String, String> params = (Hashtable) adItem.getActionParams();
			//页面打开
			url = params.get("link_url");
			if (url == null) {
				url = params.get(pAction + "_url");
			}
			pId = params.get(pAction + "_id");
			template = params.get(pAction + "_template");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reports the show event to MAStatistic only when the JSON or Parcel supplied a "daShow"
	 * object.
	 */
	public void trackDaShow() {
		if (daShow != null) {
			MAStatistic.trackCustomEvent(daShow.getAction(), daShow.getCategory(), daShow.getLabel());
		}
	}
	
	public boolean isFromAd() {
		return fromAd;
	}
	
	/**
	 * Action 202 becomes a special topic. If its id is null or empty, it is given the current time
	 * in milliseconds as text, so the Subscribe still has an id. Action 200 passes 8 as the third
	 * constructor argument and prefers name over title. Every other action prefers title over name
	 * and derives the entry state from style. All branches then copy the cover, author, positions
	 * and DA events.
	 */
	public Subscribe toSubscribe() {
		Subscribe s = null;
		
		if (pAction == 202) {
			
			String usedEntryId = id;
			if (id == null || id.length() == 0)
				usedEntryId = System.currentTimeMillis() + "";
			
			s = new Subscribe(usedEntryId, name);
			s.setSpeicalTopic(true);
			s.setFromPush(fromPush);
			
			s.setLink_Alernate(url);
			
			s.setSpecialEntryId(specialEntryId);
			
		} else if (pAction == 200) {
			String st = TextUtils.isEmpty(name) ? title : name;
			s = new Subscribe(id, st, 8);
			s.setLink_Alernate(url);
		} else {
			s = new Subscribe(id, TextUtils.isEmpty(title) ? name : title);
			s.setLink_Alernate(url);
			s.setEntryState(PRISATOMEntryStatus.parseStyleCode(style));
		}
        s.setLink_ConverThumbnail(cover);
        s.setBookAuthor(author);

		s.setModulePosition(modulePosition);
		s.setInternalPosition(internalPosition);

		s.setDaClick(daClick);
		s.setDaShow(daShow);
		
		return s;
	}
	
	/**
	 * These values reach a Subscribe only through the 202 branch of toSubscribe; both are also
	 * parcelled.
	 */
	public void setSpecialEntry(String specialEntryId, boolean fromPush) {
		this.specialEntryId = specialEntryId; 
		this.fromPush = fromPush;
	}
	
	public boolean hasAdItem() {
		return adItem != null;
	}
	
	public void setInfo(String id2, String name2, String title2, String style2, int mode2) {
		id = id2;
		name = name2;
		title = title2;
		style = style2;
		mode = mode2;
	}
	
	public void setTemplate(String templateName) {
		template = templateName;
	}
	
	/**
	 * @return the adItem
	 */
	public AdItem getAdItem() {
		return adItem;
	}

	/**
	 * @param adItem
	 *            the adItem to set
	 */
	public void setAdItem(AdItem adItem) {
		this.adItem = adItem;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Order of preference: the ad's main title, then a non-empty name, then title, which may
	 * itself be null or empty.
	 */
	public String getDisplayTitle() {
		if (adItem != null) {
			return adItem.getMainTitle();
		}
		if (name != null && name.length() > 0) {
			return name;
		}
		return title;
	}
	
	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}
	
	public String getParam2() {
		return param2;
	}
	
	public void setModulePosition(int position) {
		modulePosition = position;
	}
	
	public void setInternalPosition(int position) {
		internalPosition = position;
	}
	
	public int getInternalPosition() {
		return internalPosition;
	}
	
	public void setParam1(String param1) {
		this.param1 = param1;
	}
	
	public void setParam2(String param2) {
		this.param2 = param2;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	/** The id of the channel node whose category module holds this label. */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * A bitwise OR keeps the lower bits and makes repeated calls harmless; for example, type 3
	 * becomes 0x10003 (65539).
	 */
	public void setTypeFlag() {
		type |= 0x10000;
	}

	public int getPAction() {
		return pAction;
	}
	
	public String getPId() {
		return pId;
	}
	
	public String getSTag() {
		return sTag;
	}
	
	public String getExtraTag() {
		return extraTag;
	}
	
	public void setExtraTag(String tag) {
		extraTag = tag;
	}
	
	public DAEvent getDaShow() {
		return daShow;
	}

	public DAEvent getDaClick() {
		return daClick;
	}

	/**
	 * An attached ad's image URL takes precedence over the cover field.
	 */
	public String getCoverUrl() {
		if (adItem != null) {
			return adItem.getImgURL();
		}
		return cover;
	}
	
	/**
	 * recomContent is used unless it is null or empty, in which case content is returned.
	 */
	public String getContentText() {
		return TextUtils.isEmpty(recomContent) ? content : recomContent;
	}

	public String getLogo() {
		return logo;
	}

	public String getUrl() {
		return url;
	}
	
	public String getHintUrl() {
		return hintUrl;
	}
	
	public void setHintUrl(String url) {
		hintUrl = url;
	}
	
	/**
	 * Only the exact value 1 counts as true; 0, 2 and negative values all give false.
	 */
	public boolean isAboveAd() {
		return aboveAd == 1;
	}

	/** An ad's own id, else the entry's. */
	public String getStatisticId() {
		return adItem != null ? adItem.getId() : id;
	}

	public String getCategoryParam() {
		return categoryId;
	}

	/** The entry's own id, when it has no target id. */
	public String getSecondaryId() {
		return id;
	}

	public String getBannerUrl() {
		return pic;
	}

	/** The labels, raw JSON array text. */
	public String getReadGenes() {
		return labels;
	}

	/** The leading items of a ranking ("top"), null when none came. */
	public String[] getSalesInfo() {
		return topItems;
	}

	/**
	 * topItems is only built with at least one element, from JSON or from a Parcel written from
	 * such an array, so index 0 exists whenever the array is non-null.
	 */
	public String getSalesName() {
		return topItems != null ? topItems[0] : null;
	}

	public SubCenterCategory[] getChildren() {
		return children;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getCount() {
		return count;
	}
	public String getDiscount() {
		return discount;
	}
	public int getPrice() {
		return price;
	}
	public int getSubscribed() {
		return subscribed;
	}
	public int getTotalValue() {
		return totalValue;
	}
	public String getTimes() {
		return times;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		out.writeString(desc);
		out.writeInt(type);
		out.writeInt(pAction);
		out.writeString(pId);
		out.writeString(sTag);
		out.writeString(cover);
		out.writeString(logo);
		out.writeString(url);
		out.writeString(hintUrl);
		out.writeInt(aboveAd);
		out.writeString(exType);
		out.writeInt(fromAd ? 1 : 0);
		out.writeInt(extraInt);
		out.writeString(title);
		out.writeString(style);
		out.writeInt(mode);
		out.writeInt(haveNew);
		out.writeString(persons);
		out.writeString(times);
		out.writeString(pic);
		out.writeInt(head);
		out.writeString(spLink);
		out.writeString(recomContent);
		out.writeString(content);
		out.writeString(author);
		if (children == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(children.length);
			out.writeTypedArray(children, flags);
		}
		out.writeString(popTemplate);
		out.writeString(popWords);
		if (topItems != null) {
			out.writeInt(topItems.length);
			out.writeStringArray(topItems);
		} else {
			out.writeInt(-1);
		}
		out.writeString(template);
		out.writeInt(baoyueType);
		out.writeInt(count);
		out.writeString(discount);
		out.writeInt(price);
		out.writeInt(subscribed);
		out.writeInt(totalValue);
		out.writeInt(activityType);
		out.writeInt(modulePosition);
		out.writeInt(internalPosition);
		out.writeString(specialEntryId);
		writeBoolean(out, fromPush);
        out.writeString(labels);
		out.writeParcelable(daShow, flags);
		out.writeParcelable(daClick, flags);
	}
	
	/**
	 * Used by Android to rebuild entries, and by readTypedArray when the children array is
	 * rebuilt.
	 */
	public static final Parcelable.Creator<SubCenterCategory> CREATOR = new Creator<SubCenterCategory>() {

		@Override
		public SubCenterCategory createFromParcel(Parcel source) {
			return new SubCenterCategory(source);
		}

		@Override
		public SubCenterCategory[] newArray(int size) {
			return new SubCenterCategory[size];
		}
	};
	
	private String id;
	private String name;
	private String desc;
	private int type;
	/**
	 * Action code that selects the toSubscribe branch and forms the parameter keys in the ad
	 * constructor.
	 */
	private int pAction;
	private String pId;
	private String sTag;
	private String extraTag;
	private String cover;
	private String logo;
	private String url;
	private String hintUrl;
	/**
	 * Holds the raw "aboveAd" integer; isAboveAd treats only 1 as true.
	 */
	private int aboveAd;
	private String author;
	private String exType;
	private boolean fromAd;
	private int extraInt;
	private String title;
	private String style;
	private int mode;
	private int haveNew;
	private String persons;
	private String times;
	private String pic;
	private int head;
	private String spLink;
	private String content;
	private String recomContent;
	/**
	 * Stays null when neither "child" nor "bookList" held any items; it is never an empty array
	 * when built from JSON.
	 */
	private SubCenterCategory[] children;
	private String popWords;
	private String popTemplate;
	private String[] topItems;

	private int count;
	private String discount;
	private int price;
	private int subscribed;
	private int totalValue;
	private String template;
	private int baoyueType;
	private String labels;

	private AdItem adItem;
	
	/**
	 * Shared unchanged by an entry and all its children; internalPosition instead numbers each
	 * child within its parent, starting at 1.
	 */
	private int modulePosition;
	private int internalPosition;
	
	private String param1;
	private String categoryId;
	private String param2;
	
	private DAEvent daShow;
	private DAEvent daClick;
	
	private int activityType;

	private String specialEntryId;
	private boolean fromPush;

	private String[] groupArgs;
	private String groupKey;

	/**
	 * Any nonzero byte reads as true; writeBoolean writes 1 or 0 as a single byte to match.
	 */
	private boolean readBoolean(Parcel in) {
		byte v = in.readByte();
		return v != 0;
	}

	private void writeBoolean(Parcel out, boolean val) {
		out.writeByte((byte) (val ? 1 : 0));
	}

}
