/*
 * Models one push notification for the UI and builds it from any of five sources: a parsed push
 * payload, an Atom XML entry, a database row, a JSON string or a Parcel. toJSONString writes the
 * short keys (id, t, c, tm, …) that the Cursor constructor reads back from the row's reserve
 * column. Rows without that column content fall back to the push column, which uses the longer
 * pushId/pushTitle/msg keys. writeToParcel and the Parcel constructor must keep one field order.
 * getArticle, getSubscribe and getSubCenterCategory turn the stored type, ids and popup action
 * into navigation objects.
 */
package com.netease.pris.atom.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.pris.atom.ATOMUpdated;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.msgcenter.PushMsgParse;
import com.netease.util.URLEncoder;
import com.netease.xml.XMLTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息实体
 *
 *
 * 其中文章推送相关参数如下：
 * tp				推送消息的类型，分别是：文章，书籍，订阅，广告位
 * aid				广告位跳转如果没有template和url，则需要根据广告aid浏览广告
 * bc				跳转终端提供的催化剂功能
 * bt				跳转类型
 * article_id		文章跳转，提供文章ID，根据后台返回的模版进行解析
 * template			文章跳转，后台返回文章模板（需要根据模板进行解析）
 * url				根据url进行浏览（如广告类url，分类订阅页面的url，TS链接url）
 * entryId 			书籍，订阅id,或检索关键字ID
 *
 **/
public class UIPushMessage implements Parcelable {
	// #################Atom格式的字段信息#################
	/**
	 * 推送ID
	 */
	private static final String ID = "id";
	/**
	 * 标题
	 */
	private static final String TITLE = "t";
	/**
	 * 内容
	 */
	private static final String CONTENT = "c";
	/**
	 * 推送时间
	 */
	private static final String TIME = "tm";
	/**
	 * 终端来源
	 */
	private static final String FROM = "f";
	/**
	 * 图片URL
	 */
	private static final String IMAGE = "img";
	/**
	 * 消息的类型。0文章，1书籍，2订阅，3广告
	 */
	private static final String TYPE = "tp";

	/**
	 * 跳转终端提供的催化剂功能
	 */
	private static final String BONUSCODE = "bc";

	/**
	 * 跳转类型
	 */
	private static final String BONUSTYPE = "bt";
	/**
	 * 广告ID
	 */
	private static final String AID = "aid";

	/**
	 * 推送文章标识符ID
	 */
	private static final String ARTICLE_ID = "article_id";

	/**
	 * 文章渲染使用的模板，原样存储，由终端解析处理
	 */
	private static final String TEMPLATE = "template";

	// ###########终端数据库对应存储的字段信息###########
	private static final int COLUMN_ID = 0;
	/**
	 * These indexes are positions in MsgProject, so the Cursor constructor only reads the right
	 * columns when the query used that exact projection; changing either array order alone
	 * misaligns every read.
	 */
	private static final int COLUMN_PUSHID = 1;
	private static final int COLUMN_PUSH = 2;
	private static final int COLUMN_MESSAGE = 3;
	private static final int COLUMN_READ = 4;
	private static final int COLUMN_UPDATED = 5;
	private static final int COLUMN_DETAIL = 6;
	private static final int COLUMN_BONUSCODE = 7;
	private static final int COLUMN_BONUSTYPE = 8;
	private static final int COLUMN_AID = 9;
	private static final int COLUMN_POPUP = 10;
	private static final int COLUMN_HIDDEN = 11;
	private static final int COLUMN_MSGID = 12;// udid
	private static final int COLUMN_ACTION = 13;

	/**
	 * 推送数据项
	 */
	public static final String[] MsgProject = {
		"_id",			// 0
		"pushid",		// 1
		"push",			// 2
		"message",		// 3
		"read",			// 4
		"updated",		// 5
		"reserve",		// 6
		"bonuscode",	// 7
		"bonustype",	// 8
		"aid",			// 9
		"popup",		// 10
		"hidden",		// 11
		"msgid",		// 12 udid
		"c_action"		// 13
	};

	// ###################本地消息字段信息#############
	// 本地对应的type类型
	/**
	 * 文章
	 */
	public static final int TYPE_ARTICLE = 0;
	/**
	 * 书籍
	 */
	public static final int TYPE_BOOK = 1;
	/**
	 * 订阅
	 */
	public static final int TYPE_SUBS = 2;
	/**
	 * 广告位
	 */
	public static final int TYPE_AD = 3;

	/**
	 * Keys of the older push-column JSON and of local messages; the String constructor prefers
	 * them over the short Atom keys when both are present.
	 */
	private static final String IS_LOCAL = "is_local";
	private static final String UTIME = "uTime";
	private static final String PUSHID = "pushId";
	private static final String PUSHTITLE = "pushTitle";
	private static final String MSG = "msg";

	/**
	 * 是否为本地推送消息（开始/结束提醒）
	 */
	private boolean isLocal;

	/**
	 * 是否可弹窗
	 */
	private static final String POPUP = "popup";

	/**
	 * 弹窗点击响应
	 */
	private static final String PACTION = "p_action";

	/**
	 * 是否隐藏
	 */
	private static final String HIDDEN = "hidden";

	/**
	 * 公众号ID或文章分类
	 */
	private static final String PID = "p_id";

	/**
	 * H5链接
	 */
	private static final String URL = "url";

	/**
	 * 公众号分类样式
	 */
	private static final String STYLE = "style";

	/**
	 * 文章列表|分类列表|ACM分类列表
	 */
	private static final String MODE = "mode";

	/**
	 * 弹窗标题
	 */
	private static final String POPUP_TITLE = "popup_title";

	/**
	 * 弹窗摘要
	 */
	private static final String POPUP_SUMMARY = "popup_summary";

	/**
	 * 弹窗图片
	 */
	private static final String POPUP_PIC_URL = "popup_pic_url";

	/**
	 * 取消按钮文字
	 */
	private static final String CANCEL_TEXT = "cancel_text";

	/**
	 * 确定按钮文字
	 */
	private static final String CONFIRM_TEXT = "confirm_text";

	/**
	 * 是否隐藏取消按钮
	 */
	private static final String CANCEL_HIDDEN = "cancel_hidden";

	/**
	 * 是否隐藏确定按钮
	 */
	private static final String CONFIRM_HIDDEN = "confirm_hidden";

	/**
	 * 仅预读取后的点击响应
	 */
	private static final String ACTION = "action";
	
	// 推送消息id
	private static final String MSGID = "msgId";
	
	// 推送消息类型
	private static final String MSGTYPE = "msgtype";
	// 推送消息开始时间
	private static final String START_TIME = "startTime";
	// 推送消息结束时间
	private static final String END_TIME = "endTime";

	/**
	 * mId is the message id used in exported JSON, while mPushMsgId comes only from the pushid
	 * column, setPushMsgId or the payload's pushId and is not written by toJSONString.
	 */
	private String mId;
	private String mPushMsgId; // 推送消息udid

	// pushtitle
	private String mTitle;

	// msg
	private String mContent;

	private long mTime;

	private String mFrom;

	private String mImage;

	private int mType;

	private boolean read;
	
	private String mBonusCode;

	private String mBonusType;

	private String mAid;

	private String mArticleId;

	private String mTemplate;
	
	/**
	 * 目前为推荐公众号、搜索、文章、书籍的关键字ID
	 */
	private String mEntryId;	//书籍或订阅id

	/**
	 * 是否可弹窗
	 */
	int mPopup;

	/**
	 * 弹窗点击响应
	 */
	private int mPAction;

	/**
	 * 是否隐藏
	 */
	private int mHidden;

	/**
	 * 公众号id或文章分类
	 */
	private String mPid;

	/**
	 * h5链接
	 */
	private String mUrl;

	/**
	 * 公众号类别样式
	 */
	private String mStyle;

	/**
	 * 使用模块
	 */
	private int mMode;

	/**
	 * 推送弹窗标题
	 */
	private String mPopupTitle;

	/**
	 * 推送弹窗摘要
	 */
	private String mPopupSummary;

	/**
	 * 推送弹窗图片
	 */
	private String mPopupPicUrl;

	/**
	 * 推送弹窗取消按钮文字
	 */
	private String mCancelText;

	/**
	 * 推送弹窗确定按钮文字
	 */
	private String mConfirmText;

	/**
	 * 推送弹窗隐藏取消
	 */
	private int mCancelHidden;

	/**
	 * 推送弹窗隐藏确定
	 */
	private int mConfirmHidden;

	/**
	 * 开始时间
	 */
	private long mStartTime;

	/**
	 * 结束时间
	 */
	private long mEndTime;

	/**
	 * 仅预读取后的点击响应
	 */
	private String mAction;

	/**
	 * 开始结束提醒用状态时间，正代表开始，负代表结束
	 */
	private long notifyTime;
	
	/**
	 * 通过 udid, title, time构造推送消息
	 */
	public UIPushMessage(PushMsgParse message) {
		// A payload gets only id, push id, title and time; notifyTime becomes -1 when cancel is
		// non-zero and 0 otherwise, so only cancelled payloads are marked local.
		mId = message.msgId;
		mPushMsgId = message.pushId;
		mTitle = message.pushTitle;
		mTime = message.updateTime;
		notifyTime = (0 != message.cancel) ? (-1) : (0);
		if (0 != notifyTime)
			isLocal = true;
	}
	
	/**
	 * 通过xml节点构造推送消息
	 */
	public UIPushMessage(XMLTag entry) {
		// Each attribute is read independently; missing string attributes are left to whatever
		// XMLTag returns, while numeric ones default to 0.
		mId = entry.getAttributeValue("id");
		mTitle = entry.getAttributeValue("title");
		mContent = entry.getAttributeValue("summary");
		String time = entry.getAttributeValue("updated");
		// Without an updated attribute mTime stays 0 rather than being parsed.
		if (!TextUtils.isEmpty(time)) {
			ATOMUpdated updated = new ATOMUpdated();
			updated.setValue(time);
			mTime = updated.getTime();
		}
		mFrom = entry.getAttributeValue("from");
		mImage = entry.getAttributeValue("thumb");
		// A missing msgtype yields 0, which equals TYPE_ARTICLE.
		mType = entry.getAttributeInt("msgtype",0);
		mBonusCode = entry.getAttributeValue("bonuscode");
		mBonusType = entry.getAttributeValue("bonustype");
		mAid = entry.getAttributeValue("aid");
		mArticleId = entry.getAttributeValue("article_id");
		mTemplate = entry.getAttributeValue("template");
		mEntryId = entry.getAttributeValue("entryId");
		// The start value is negated when cancel is set, so start=1500 with cancel=1 gives
		// notifyTime=-1500; start=0 stays 0 whatever cancel is and the message is not local.
		notifyTime = entry.getAttributeLong("start", 0L);
		if (0 != entry.getAttributeInt("cancel", 0)) {
			notifyTime = -1 * notifyTime;
		}
		if (0 != notifyTime)
			isLocal = true;
		mPopup = entry.getAttributeInt("popup",0);
		mPAction = entry.getAttributeInt("p_action", 0);
		mHidden = entry.getAttributeInt("hidden",0);
		mPid = entry.getAttributeValue("p_id");
		mUrl = entry.getAttributeValue("url");
		mStyle = entry.getAttributeValue("style");
		mMode = entry.getAttributeInt("mode", 0);
		mPopupTitle = entry.getAttributeValue("popup_title");
		mPopupSummary = entry.getAttributeValue("popup_summary");
		mPopupPicUrl = entry.getAttributeValue("popup_pic_url");
		mCancelText = entry.getAttributeValue("cancel_text");
		mConfirmText = entry.getAttributeValue("confirm_text");
		mCancelHidden = entry.getAttributeInt("cancel_hidden",0);
		mConfirmHidden = entry.getAttributeInt("confirm_hidden",0);
		mAction = entry.getAttributeValue("action");
		mStartTime = entry.getAttributeLong("startTime", 0L);
		mEndTime = entry.getAttributeLong("endTime", 0L);
	}

	/**
	 * 通过数据库初始化推送
	 */
	public UIPushMessage(Cursor cursor) {
		// The reserve column holds the JSON produced by toJSONString; push id and action come from
		// their own columns because that JSON does not carry them.
		String message = cursor.getString(COLUMN_DETAIL);
		mPushMsgId = cursor.getString(COLUMN_PUSHID);
		mAction = cursor.getString(COLUMN_ACTION);
		if (!TextUtils.isEmpty(message)) {
			JSONObject pushData = null;
			try {
				pushData = new JSONObject(message);
			} catch (JSONException e) {
				e.printStackTrace();
				// On malformed JSON the constructor returns here, before the read flag below is
				// set, so read keeps its default false.
				return;
			}
			// optString returns an empty string for a missing key, so fields loaded from JSON are
			// "" rather than null when absent.
			mId = pushData.optString(ID);
			mTitle = pushData.optString(TITLE);
			mContent = pushData.optString(CONTENT);
			mTime = pushData.optLong(TIME);
			mFrom = pushData.optString(FROM);
			mImage = pushData.optString(IMAGE);
			mType = pushData.optInt(TYPE);
			mBonusCode = pushData.optString(BONUSCODE);
			mBonusType = pushData.optString(BONUSTYPE);
			mAid = pushData.optString(AID);
			mArticleId = pushData.optString(ARTICLE_ID);
			mTemplate = pushData.optString(TEMPLATE);
			mEntryId = pushData.optString("entryId");
			mPopup = pushData.optInt(POPUP,0);
			mPAction = pushData.optInt(PACTION, 0);
			mHidden = pushData.optInt(HIDDEN,0);
			mPid = pushData.optString(PID);
			mUrl = pushData.optString(URL);
			mStyle = pushData.optString(STYLE);
			mMode = pushData.optInt(MODE, 0);
			mPopupTitle = pushData.optString(POPUP_TITLE);
			mPopupSummary = pushData.optString(POPUP_SUMMARY);
			mPopupPicUrl = pushData.optString(POPUP_PIC_URL);
			mCancelText = pushData.optString(CANCEL_TEXT);
			mConfirmText = pushData.optString(CONFIRM_TEXT);
			mCancelHidden = pushData.optInt(CANCEL_HIDDEN,0);
			mConfirmHidden = pushData.optInt(CONFIRM_HIDDEN,0);
			isLocal = pushData.optBoolean(IS_LOCAL);
			mStartTime = pushData.optLong(START_TIME);
			mEndTime = pushData.optLong(END_TIME);
		} else {
			// 兼容不包含reserve字段的消息
			message = cursor.getString(COLUMN_PUSH);
			if (null != message) {
				JSONObject pushData = null;
				try {
					pushData = new JSONObject(message);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				mTime = cursor.getLong(COLUMN_UPDATED);
				mId = pushData.optString(PUSHID);
				mTitle = pushData.optString(PUSHTITLE);
				mContent = pushData.optString(MSG);
				mBonusCode = pushData.optString("bonuscode");
				mBonusType = pushData.optString("bonustype");
				mAid = pushData.optString(AID);
				mArticleId = pushData.optString(ARTICLE_ID);
				mTemplate = pushData.optString(TEMPLATE);
				mEntryId = pushData.optString("entryId");
				isLocal = pushData.optBoolean(IS_LOCAL);
			}
		}
		// Any non-zero value in the read column counts as read.
		read = cursor.getInt(COLUMN_READ) == 0 ? false : true;
		return;
	}

	public UIPushMessage() {
	}

	/**
	 * 通过json string初始化推送
	 */
	public UIPushMessage(String src) {
		// A null source leaves every field at its default, the same as the no-argument
		// constructor.
		if (null == src)
			return;
		JSONObject pushData = null;
		try {
			pushData = new JSONObject(src);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Each pair prefers the legacy key when present, so {"pushId":"a","id":"b"} yields mId
		// "a"; has() is used because optString cannot tell a missing key from an empty value.
		if (pushData.has(PUSHID)) {
			mId = pushData.optString(PUSHID);
		} else {
			mId = pushData.optString(ID);
		}
		if (pushData.has(PUSHTITLE)) {
			mTitle = pushData.optString(PUSHTITLE);
		} else {
			mTitle = pushData.optString(TITLE);
		}
		if (pushData.has(MSG)) {
			mContent = pushData.optString(MSG);
		} else {
			mContent = pushData.optString(CONTENT);
		}
		if (pushData.has(UTIME)) {
			mTime = pushData.optLong(UTIME);
		} else {
			mTime = pushData.optLong(TIME);
		}
		mFrom = pushData.optString(FROM);
		mImage = pushData.optString(IMAGE);
		// msgtype wins over tp here, mirroring the XML constructor's attribute name.
		if (pushData.has(MSGTYPE)) {
			mType = pushData.optInt(MSGTYPE);
		} else {
			mType = pushData.optInt(TYPE);
		}
		mBonusCode = pushData.optString(BONUSCODE);
		mBonusType = pushData.optString(BONUSTYPE);
		mAid = pushData.optString(AID);
		mArticleId = pushData.optString(ARTICLE_ID);
		mTemplate = pushData.optString(TEMPLATE);
		mEntryId = pushData.optString("entryId");
		mPopup = pushData.optInt(POPUP,0);
		mPAction = pushData.optInt(PACTION, 0);
		mHidden = pushData.optInt(HIDDEN,0);
		mPid = pushData.optString(PID);
		mUrl = pushData.optString(URL);
		mStyle = pushData.optString(STYLE);
		mMode = pushData.optInt(MODE, 0);
		mPopupTitle = pushData.optString(POPUP_TITLE);
		mPopupSummary = pushData.optString(POPUP_SUMMARY);
		mPopupPicUrl = pushData.optString(POPUP_PIC_URL);
		mCancelText = pushData.optString(CANCEL_TEXT);
		mConfirmText = pushData.optString(CONFIRM_TEXT);
		mCancelHidden = pushData.optInt(CANCEL_HIDDEN,0);
		mConfirmHidden = pushData.optInt(CONFIRM_HIDDEN,0);
		mAction = pushData.optString(ACTION);
		isLocal = pushData.optBoolean(IS_LOCAL);
		mStartTime = pushData.optLong(START_TIME);
		mEndTime = pushData.optLong(END_TIME);
		
	}

	/**
	 * Reads only the legacy push-column keys and takes the timestamp from the caller instead of
	 * the JSON.
	 */
	public UIPushMessage(String src, long time) {
		if (null == src)
			return;

		JSONObject pushData = null;
		try {
			pushData = new JSONObject(src);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		mId = pushData.optString(PUSHID);
		mTitle = pushData.optString(PUSHTITLE);
		mContent = pushData.optString(MSG);
		mTime = time;
		mBonusCode = pushData.optString("bonuscode");
		mBonusType = pushData.optString("bonustype");
		mAid = pushData.optString(AID);
	}

	/**
	 * 导出推送数据
	 */
	public String toJSONString() {
		// The keys written here are the ones the Cursor and String constructors read, so adding a
		// field means updating all three; org.json drops a key whose value is null.
		JSONObject pushData = new JSONObject();
		try {
			pushData.put(ID, mId);
			pushData.put(TITLE, mTitle);
			pushData.put(CONTENT, mContent);
			pushData.put(TIME, mTime);
			pushData.put(FROM, mFrom);
			pushData.put(IMAGE, mImage);
			pushData.put(TYPE, mType);
			pushData.put(BONUSCODE, mBonusCode);
			pushData.put(BONUSTYPE, mBonusType);
			pushData.put(AID, mAid);
			pushData.put(ARTICLE_ID, mArticleId);
			pushData.put(TEMPLATE, mTemplate);
			pushData.put("entryId", mEntryId);
			pushData.put(POPUP, mPopup);
			pushData.put(PACTION, mPAction);
			pushData.put(HIDDEN, mHidden);
			pushData.put(PID, mPid);
			pushData.put(URL, mUrl);
			pushData.put(STYLE, mStyle);
			pushData.put(MODE, mMode);
			pushData.put(POPUP_TITLE, mPopupTitle);
			pushData.put(POPUP_SUMMARY, mPopupSummary);
			pushData.put(POPUP_PIC_URL, mPopupPicUrl);
			pushData.put(CANCEL_TEXT, mCancelText);
			pushData.put(CONFIRM_TEXT, mConfirmText);
			pushData.put(CANCEL_HIDDEN, mCancelHidden);
			pushData.put(CONFIRM_HIDDEN, mConfirmHidden);
			pushData.put(IS_LOCAL, isLocal);
			pushData.put(START_TIME, mStartTime);
			pushData.put(END_TIME, mEndTime);
		} catch (JSONException e) {
			// A failed put is only logged, and whatever was added before it is still returned.
			e.printStackTrace();
		}
		return pushData.toString();
	}
	
	/**
	 * 导出推送数据
	 */
	public String getPush() {
		// Writes only the basic display fields plus the local flag, a subset of toJSONString; any
		// exception is swallowed and the partial object returned.
		JSONObject pushData = new JSONObject();
		try {
			pushData.put(ID, mId);
			pushData.put(TITLE, mTitle);
			pushData.put(CONTENT, mContent);
			pushData.put(TIME, mTime);
			pushData.put(FROM, mFrom);
			pushData.put(IMAGE, mImage);
			pushData.put(TYPE, mType);
			pushData.put(IS_LOCAL, isLocal);
		} catch (Exception e) {}
		return pushData.toString();
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}
	
	public String getPushMsgId() {
		return mPushMsgId;
	}
	
	public void setPushMsgId(String pushMsgId) {
		mPushMsgId = pushMsgId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}

	public long getTime() {
		return mTime;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getImage() {
		return mImage;
	}

	/**
	 * 返回消息类型TYPE_ARTICLE，TYPE_BOOK，TYPE_SUBS，TYPE_AD
	 */
	public int getType() {
		return mType;
	}

	public boolean isRead() {
		return read;
	}

	public String getBonusCode() {
		return mBonusCode;
	}

	public String getBonusType() {
		return mBonusType;
	}

	public String getAid() {
		return mAid;
	}

	public String getAction() {
		return mAction;
	}

	/**
	 * 开始结束提醒用状态时间，正代表开始，负代表结束
	 */
	public long getNotifyTime() {
		return notifyTime;
	}

	/**
	 * 是否可弹窗
	 */
	public boolean isPopup() {
		// Only the exact value 1 counts as enabled; other non-zero values read as false.
		return mPopup == 1;
	}
	public int getPopup() {
		return mPopup;
	}

	/**
	 * 弹窗点击响应
	 */
	public int getPopupAction() {
		return mPAction;
	}

	/**
	 * 是否隐藏
	 */
	public boolean isHidden() {
		return mHidden == 1;
	}
	public int getHidden() {
		return mHidden;
	}
	/**
	 * One-way: marks the message hidden, and nothing here clears the flag again.
	 */
	public void setHidden() {
		mHidden = 1;
	}

	/**
	 * 公众号id或文章分类
	 */
	public String getPid() {
		return mPid;
	}

	/**
	 * h5链接
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * 公众号类别样式
	 */
	public String getStyle() {
		return mStyle;
	}

	/**
	 * 使用模块
	 */
	public int getMode() {
		return mMode;
	}

	/**
	 * 推送弹窗标题
	 */
	public String getPopupTitle() {
		return mPopupTitle;
	}

	/**
	 * 推送弹窗摘要
	 */
	public String getPopupSummary() {
		return mPopupSummary;
	}

	/**
	 * 推送弹窗图片
	 */
	public String getPopupPicUrl() {
		return mPopupPicUrl;
	}

	/**
	 * 推送弹窗取消按钮文字
	 */
	public String getPopupCancelText() {
		return mCancelText;
	}

	/**
	 * 推送弹窗确定按钮文字
	 */
	public String getPopupConfirmText() {
		return mConfirmText;
	}

	/**
	 * 是否为本地通知（比如开始、结束提醒等）
	 */
	public boolean isLocal() {
		return isLocal;
	}
	
	public String getEntryId() {
	    return mEntryId;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	/**
	 * 推送弹窗取消按钮是否隐藏
	 */
	public boolean isPopupCancelHidden() {
		// The button is also hidden when its text is null or empty, so cancel_hidden=0 with
		// cancel_text "" still returns true.
		return mCancelHidden == 1 || TextUtils.isEmpty(mCancelText);
	}

	/**
	 * 推送弹窗确定按钮是否隐藏
	 */
	public boolean isPopupConfirmHidden() {
		// Same rule as the cancel button: flag 1 or missing confirm text hides it.
		return mConfirmHidden == 1 || TextUtils.isEmpty(mConfirmText);
	}

	public Article getArticle() {
		Article article = null;
		if (getType() == TYPE_ARTICLE) {
			// An article is built only for TYPE_ARTICLE with both an id and a template; otherwise
			// null is returned.
			if (!TextUtils.isEmpty(mArticleId) && !TextUtils.isEmpty(mTemplate)) {
				article = new Article(mArticleId);
				article.setTitle(mTitle);
				// The id is URL-encoded before it is appended to the query, so ids with reserved
				// characters still form a valid link.
				article.setLink_Alernate("/article/inf.atom?id=" + URLEncoder.encode(mArticleId));
				article.setTemplate(mTemplate);
			}
		}
		return article;		
	}
	
	public Subscribe getSubscribe() {
		Subscribe subscribe = null;
		// Returns null when there is no entry id or the type is neither book nor subscription;
		// books use the three-argument Subscribe constructor with 8.
		if (!TextUtils.isEmpty(mEntryId)) {
			if (getType() == TYPE_BOOK) {
				subscribe = new Subscribe(mEntryId, mTitle, 8);
			} else if (getType() == TYPE_SUBS) {
				subscribe = new Subscribe(mEntryId, mTitle);
			}
		}
		return subscribe;		
	}

	/**
	 * 获取公众号分类实体
	 * @return 公众号分类实体
	 */
	public SubCenterCategory getSubCenterCategory() {
		// The category id and URL depend on mPAction: 200 takes the entry id, 202 the article id,
		// 199 the p_id, and 201 appends p_id to the URL; any other action keeps mId and mUrl.
		String url = mUrl;
		String id = mId;
		if (mPAction == 200) {
			id = mEntryId;
		} else if (mPAction == 202) {
			id = mArticleId;
		} else {
			if (mPAction == 201) {
				// Plain string concatenation, so mUrl "list?cid=" with mPid "12" becomes
				// "list?cid=12".
				url = mUrl + mPid;
			} else if (mPAction == 199) {
				id = mPid;
			}
		}
		// The popup title is passed as the category name, and mTitle is given separately to
		// setInfo.
		SubCenterCategory category = new SubCenterCategory(mPopupTitle, url, mPAction, mPid, "");
		category.setInfo(id, mTitle, mPopupTitle, mStyle, mMode);
		category.setTemplate(mTemplate);
		// Only action 202 also records the entry id as a special entry, alongside the article id
		// already chosen as the category id.
		if (mPAction == 202) {
			category.setSpecialEntry(mEntryId, true);
		}
		return category;
	}

	/**
	 * Compares against 1, the value of TYPE_BOOK.
	 */
	public boolean isBook() {
		return mType == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes fields in one fixed order that the Parcel constructor reads back; booleans travel
		// as ints 1/0.
		dest.writeString(mId);
		dest.writeString(mTitle);
		dest.writeString(mContent);
		dest.writeLong(mTime);
		dest.writeString(mFrom);
		dest.writeString(mImage);
		dest.writeInt(mType);
		dest.writeInt(read ? 1 : 0);
		dest.writeString(mBonusCode);
		dest.writeString(mBonusType);
		dest.writeString(mAid);
		dest.writeString(mArticleId);
		dest.writeString(mTemplate);
		dest.writeString(mEntryId);
		dest.writeInt(isLocal ? 1 : 0);
		dest.writeInt(mPopup);
		dest.writeInt(mPAction);
		dest.writeInt(mHidden);
		dest.writeString(mPid);
		dest.writeString(mUrl);
		dest.writeString(mStyle);
		dest.writeInt(mMode);
		dest.writeString(mPopupTitle);
		dest.writeString(mPopupSummary);
		dest.writeString(mPopupPicUrl);
		dest.writeString(mCancelText);
		dest.writeString(mConfirmText);
		dest.writeInt(mCancelHidden);
		dest.writeInt(mConfirmHidden);
		dest.writeLong(mStartTime);
		dest.writeLong(mEndTime);
	}

	/**
	 * Lets Android rebuild instances from a Parcel and allocate typed arrays for them.
	 */
	public static final Parcelable.Creator<UIPushMessage> CREATOR = new Parcelable.Creator<UIPushMessage>() {

		@Override
		public UIPushMessage createFromParcel(Parcel source) {
			return new UIPushMessage(source);
		}

		@Override
		public UIPushMessage[] newArray(int size) {
			return new UIPushMessage[size];
		}

	};

	/**
	 * Must read in exactly the order writeToParcel writes; inserting or reordering one field
	 * shifts every later value.
	 */
	public UIPushMessage(Parcel src) {
		mId = src.readString();
		mTitle = src.readString();
		mContent = src.readString();
		mTime = src.readLong();
		mFrom = src.readString();
		mImage = src.readString();
		mType = src.readInt();
		// Only 1 restores read as true, matching the 1/0 written for it.
		read = src.readInt() == 1 ? true : false;
		mBonusCode = src.readString();
		mBonusType = src.readString();
		mAid = src.readString();
		mArticleId = src.readString();
		mTemplate = src.readString();
		mEntryId = src.readString();
		// Any non-zero int restores isLocal as true.
		isLocal = (0 != src.readInt());
		mPopup = src.readInt();
		mPAction = src.readInt();
		mHidden = src.readInt();
		mPid = src.readString();
		mUrl = src.readString();
		mStyle = src.readString();
		mMode = src.readInt();
		mPopupTitle = src.readString();
		mPopupSummary = src.readString();
		mPopupPicUrl = src.readString();
		mCancelText = src.readString();
		mConfirmText = src.readString();
		mCancelHidden = src.readInt();
		mConfirmHidden = src.readInt();
		mStartTime = src.readLong();
		mEndTime = src.readLong();
	}
}
