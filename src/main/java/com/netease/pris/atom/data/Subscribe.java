/*
 * Holds one subscription source, book, magazine or audio book as a single mutable record that
 * lists, shelves and detail screens pass around. It is filled by one of several paths: a feed
 * entry through copyFrom, a server JSON object whose kind picks a branch, an AudioSource, a
 * database Cursor whose layout is chosen by a CURSOR_TYPE constant, or a Parcel written by
 * writeToParcel. Much of its state lives in packed int bit fields (mBookState, mBookSecState,
 * mState, mLinkConverState, mBookType), which the many is and set methods test and flip.
 * mEntryState decides which book-only fields are read, shown and parcelled. Derived values such as
 * the slogan JSON, book info JSON, pinyin and click event are parsed on first use and cached.
 */
package com.netease.pris.atom.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.bookparser.book.model.MimeType;
import com.netease.http.cache.CacheManagerEx;
import com.netease.library.net.model.AudioSource;
import com.netease.library.ui.base.adapter.entity.MultiItemEntity;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMFeedMetadata;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.atom.ATOMUpdated;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.PRISATOMEntryStatus;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.base.R;
import com.netease.pris.book.manager.BookUtil;
import com.netease.pris.book.model.BookState;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.template.TemplateImage;
import com.netease.pris.util.Util;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.pris.PRISService;
import com.netease.util.PinYin;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscribe implements Parcelable, MultiItemEntity {

    /**
     * Negative string ids mark built-in pseudo sources rather than server entries; isHeadline,
     * isFavoriteSubscribe and the other id checks compare mId against these with equals, so a null
     * id simply gives false.
     */
    public static final String SUB_SEARCH_ID = "-6";
    public static final String SUB_HEADLINE_ID = "-5";
    public static final String SUB_HEADLINE_DISCOVER_ID = "-7";
	public static final String SUB_OFFLINE_ID = "-3";
	public static final String SUB_FAVORITE_ID = "-2";
	public static final String SUB_RECENT_ID = "-4";
	public static final String SUB_INFORMATION_FLOW = "-8";
	/**
	 * Values stored in mEntryState. parseEntryStatus maps a feed status type to one of these, and
	 * getEntryStatus_Type maps back for only part of them; the numbers have gaps (no 12, 13 or
	 * 15), so treat them as codes, not a range.
	 */
	public static final int ENTRY_STATUS_NEWS = 0;
	public static final int ENTRY_STATUS_ALBUM = 1;
	public static final int ENTRY_STATUS_PIC_NEWS = 2;
	public static final int ENTRY_STATUS_MBLOG = 3;
	public static final int ENTRY_STATUS_ISTYLE = 4;
	public static final int ENTRY_STATUS_FORUM = 5;
    public static final int ENTRY_STATUS_ENGLISH = 6;
    public static final int ENTRY_STATUS_VIDEO = 7;
	public static final int ENTRY_STATUS_BOOK = 8;
	public static final int ENTRY_STATUS_MAGAZINE = 9;
	public static final int ENTRY_STATUS_RSS = 10; 
	public static final int ENTRY_STATUS_AUDIO = 11;
	public static final int ENTRY_STATUS_NEWSPAPER = 14;
	public static final int ENTRY_STATUS_COLLECTION = 17;
	public static final int ENTRY_STATUS_GUESSLIKE = 16;
    public static final int ENTRY_STATUS_HEADLINE = 18;
    public static final int ENTRY_STATUS_RANKING_LIST = 19;
	public static final int ENTRY_STATUS_DAILY_BEST = 20;
	public static final int ENTRY_STATUS_ONE_PICTURE = 21;
	// bookType
	public static final int BOOK_TYPE_AUDIO = 0x15;
	
	
    /**
     * Display formats returned by getEntryStatus_Format. Several share bits, for example 0x5000 is
     * 0x4000 plus 0x1000 and 0x7000 contains 0x3000, so callers compare them with == and must
     * never test them as masks.
     */
    public static final int ENTRY_STATUS_FORMAT_NEWS = 0x100;
    public static final int ENTRY_STATUS_FORMAT_ALBUM = 0x200;
    public static final int ENTRY_STATUS_FORMAT_VIDEO = 0x800;
    public static final int ENTRY_STATUS_FORMAT_MBLOG = 0x400;
    public static final int ENTRY_STATUS_FORMAT_BOOK = 0x1000;
    public static final int ENTRY_STATUS_FORMAT_COLLECTION = 0x5000;
    public static final int ENTRY_STATUS_FORMAT_FAVORITE = 0x2000;
    public static final int ENTRY_STATUS_FORMAT_GUESSLIKE = 0x4000;
    public static final int ENTRY_STATUS_FORMAT_RANKING_LIST = 0x7000;
    public static final int ENTRY_STATUS_FORMAT_NEWSPAPER = 0x6000;
    public static final int ENTRY_STATUS_FORMAT_ONE_PICTURE = 0x9000;
	public static final int ENTRY_STATUS_FORMAT_DAILY_BEST = 0x8000;
	public static final int ENTRY_STATUS_FORMAT_HEADLINE = 0x3000;

	/**
	 * Bits of mBookSecState, set from the feed by parseBookSecState and toggled one at a time by
	 * setAutoBuy, setBookFollow and setBookOpenComment.
	 */
	public static final int BOOK_SEC_STATE_AUTO_BUY = 0x1;
	public static final int BOOK_SEC_STATE_FOLLOW = 0x2;
	public static final int BOOK_SEC_STATE_OPEN_COMMENT = 0x4;

	/**
	 * Layout of mBookState: the low four bits hold the vip value, bits 4 to 7 the integrity value,
	 * and each higher constant is a single flag. For example parseBookState(2, 3, 1, 0) gives 2 |
	 * 0x30 | 0x100 = 0x132, which getBookVip reads back as 2 and getBookIntegrity as 3.
	 */
	public static final int BOOK_STATE_VIP = 0xF;
	public static final int BOOK_STATE_PAYMENT = 0x100;
	public static final int BOOK_STATE_RECOMMAND = 0x200;
	public static final int BOOK_STATE_NEED_UNZIP = 0x400;
	public static final int BOOK_STATE_NEED_UPDATE = 0x800;
	public static final int BOOK_STATE_NEED_DOWN = 0x1000;
	public static final int BOOK_STATE_NEW_SUPPORT = 0x4000;
	public static final int BOOK_STATE_NOT_SUPPORT = 0x2000;
	public static final int BOOK_STATE_LIMITED_FREE = 0x8000;
	public static final int BOOK_STATE_HAVE_SALES = 0x10000;
	public static final int BOOK_STATE_IS_UPLOAD = 0x20000;
	public static final int BOOK_STATE_IS_PERFECT = 0x40000;
	public static final int BOOK_STATE_IS_ORIGINAL = 0x100000;
	public static final int BOOK_STATE_IS_DELETE = 0x80000;

	public static final int BOOK_STATE_HAVE_SHARE = 0x200000;
	public static final int BOOK_STATE_IS_HANDSEL = 0x400000;
	/**
	 * A four-bit mask, not a flag; getBookIntegrity shifts it right by four to get the value.
	 * setIncomplete(false) sets all four bits, so the integrity then reads 15.
	 */
	public static final int BOOK_STATE_INTEGRITY = 0xF0; // 0 不完整 1: 完整单行本 2：完整
															// 3：连载

	public static final int BOOK_SMALL_TYPE_ORIGINAL_BOOK = 0;
	/**
	 * Values of mBookSmallType. initBooktype reacts to SYNC_LOCAL and NOT_SYNC_LOCAL, and
	 * isAudioBook to AUDIO_BOOK, which has the same value 0x15 as BOOK_TYPE_AUDIO.
	 */
	public static final int BOOK_SMALL_TYPE_PUBLIC_BOOK = 1;
	public static final int BOOK_SMALL_TYPE_SYNC_LOCAL = 2;
	public static final int BOOK_SMALL_TYPE_NOT_SYNC_LOCAL = -1;
	public static final int BOOK_SMALL_TYPE_AUDIO_BOOK = 0x15;

	/**
	 * These three account bits live in mState next to the STATE_* flags below; every value in the
	 * two groups is a distinct single bit, so each flag can be set and cleared without touching
	 * the others.
	 */
	public static final int STATE_BIND_ACCOUNT_INVALID = 0x4; // 账号授权已经失效
	public static final int STATE_BIND_ACCOUNT_BIND = 0x8; // 账号已绑定
	public static final int STATE_NEED_CHECK_BIND_ACCOUNT = 0x2; // 需要检查账号是否授权成功
	// Common State State Const
	private static final int STATE_IS_CUSTOM_CONTENT = 0x1;
	private static final int STATE_IS_SPECIAL_TOPIC = 0x10;
	public static final int STATE_IS_SUGGESTION = 0x80;
	public static final int	STATE_IS_LABEL			= 0x20;
	private static final int STATE_FROM_OFFLINE = 0x40;
	
	private static final int STATE_FROM_HEADLINE = 0x100;
	private static final int STATE_IS_FROM_FLOW = 0x200;
	private static final int	STATE_IS_FROM_SHARE_LIST = 0x400;
    private static final int	STATE_IS_FROM_PUSH = 0x800;	

	/**
	 * Values of mOffSubState, read from the offline cursor and returned unchanged by
	 * getOfflineState.
	 */
	public static final int OFFLINE_SUB_STATE_WAITING = 0x1; // 等待中
	public static final int OFFLINE_SUB_STATE_DOWNLOADING = 0x2; // 下载中
	public static final int OFFLINE_SUB_STATE_COMPLETE = 0x10; // 全部下载完了

	/**
	 * Passed to the Subscribe(Cursor, int) constructor to choose which parse method reads the row;
	 * the chosen parser must match the projection the query used, or every column lands in the
	 * wrong field.
	 */
	public static final int CURSOR_TYPE_ALL_OLD_BOOK = 0x02;
	public static final int CURSOR_TYPE_ALL_SHELF_BOOK = 0x10;
	public static final int CURSOR_TYPE_SUB_CENTER = 0x01;
	public static final int CURSOR_TYPE_OFF_SUBSCRIBE = 0x03;
	public static final int CURSOR_TYPE_SIMPLE_SUBSCRIBE = 0x04;
	public static final int CURSOR_TYPE_SIMPLE_BOOK = 0x05;
	public static final int CURSOR_TYPE_MY_SUBSCRIBE = 0x06;
	public static final int CURSOR_TYPE_MY_BOOK = 0x07;
	public static final int CURSOR_TYPE_SEQ = 0x08;
	public static final int CURSOR_TYPE_UPDATE_ACOUNT = 0x09;

	/**
	 * Kinds accepted by Subscribe(JSONObject, int); any other value leaves the object at its field
	 * defaults.
	 */
	public static final int JSON_TYPE_RECOMMEND_ADD = 1;
	public static final int JSON_TYPE_NEW_CENTER = 2;
	public static final int JSON_TYPE_BOOK_SHELF = 3;

	
	//item显示类型
    public static final int VIEW_TYPE_VERTICAL_LAYOUT = 1;
    /**
     * View types returned from getItemType for the multi-item adapter; mViewItemType starts as
     * VIEW_TYPE_HORIZONTAL_LAYOUT until setItemType changes it.
     */
    public static final int VIEW_TYPE_VERTICAL_LAYOUT_RANK = 2;
    public static final int VIEW_TYPE_HORIZONTAL_LAYOUT = 3;
    public static final int VIEW_TYPE_HORIZONTAL_LAYOUT_AUDIO = 4;
    public static final int VIEW_TYPE_HORIZONTAL_LAYOUT_178 = 5;
    public static final int VIEW_TYPE_HORIZONTAL_LAYOUT_READ = 6;
    public static final int VIEW_TYPE_HORIZONTAL_LAYOUT_SALE = 7;
    public static final int VIEW_TYPE_HORIZONTAL_LAYOUT_RANK = 8;
    public static final int VIEW_TYPE_HORIZONTAL_LAYOUT_TEXT = 9;
    public static final int VIEW_TYPE_EMPTY_LAYOUT = 10;

	/**
	 * Keys read from the local book detail JSON in setLocalBookDetail; each one only overwrites
	 * its field when the JSON holds a non-empty value.
	 */
	public static final String JSON_NAME_TITLE = "title";
	public static final String JSON_NAME_AUTHOR = "author";
	public static final String JSON_NAME_SIZE = "size";
	public static final String JSON_NAME_SUMMARY = "summary";
	public static final String JSON_NAME_PUBLISHER = "publisher";
	public static final String JSON_NAME_SUBJECT = "subject";

	/**
	 * Keys of the slogan and offline info JSON strings that setSubscribeFeedArgs and
	 * setSubscribeOfflineFeedArgs write and the slogan, title, banner and logo getters read back,
	 * so both sides must use the same names.
	 */
	private static final String JSON_TEMPLATE_PARAM = "tParam";
	private static final String JSON_TITLE_BG_COLOR = "bgColor";
	private static final String JSON_TITLE_SEP_COLOR = "sepColor";
	private static final String JSON_LOGO_URL = "logo";
	private static final String JSON_BANNER_VERTICAL = "bv";
	private static final String JSON_VERTICAL_IMAGE = "vimg";

	// Column positions of ALLBookProjection
	private static final int ALL_BOOK_ID = 0;
	/**
	 * ALL_BOOK_* positions mirror ALLBookProjection; parseAllBookCursor reads by literal numbers
	 * that equal these, so reordering the projection means updating both the constants and the
	 * parser.
	 */
	public static final int ALL_BOOK_UID = 1;
	private static final int ALL_BOOK_TITLE = 2;
	private static final int ALL_BOOK_IMAGE_THUMB = 3;
	private static final int ALL_BOOK_IMAGE_STATE = 4;
	private static final int ALL_BOOK_BOOK_TYPE = 5;
	private static final int ALL_BOOK_MIME = 6;
	private static final int ALL_BOOK_SUBMIME = 7;
	private static final int ALL_BOOK_BOOK_STATE = 8;
	private static final int ALL_BOOK_SEQ = 9;
	private static final int ALL_BOOK_CUSTOM = 10;
	private static final int ALL_BOOK_CUSTOM_URL = 11;
	private static final int ALL_BOOK_LOCAL_PATH = 12;
	private static final int ALL_BOOK_ENTRY_STATUS = 13;
	private static final int ALL_BOOK_AUTHOR = 14;
	private static final int ALL_BOOK_GROUP_ID = 15;
	private static final int ALL_BOOK_GROUP_NAME = 16;
	private static final int ALL_BOOK_SUB_TYPE = 17;
	private static final int ALL_BOOK_SEC_STATE = 18;
	private static final int ALL_BOOK_BAOYUE_ID = 19;
	private static final int ALL_BOOK_BOOKLIVE_STYLE = 20;
	private static final int ALL_BOOK_BAOYUE_FREE_ID = 21;
	private static final int ALL_BOOK_ACCESS_TIMES = 22;
	private static final int ALL_BOOK_REFRESH_TIME = 23;
	private static final int ALL_BOOK_FREE_READ_ID = 24;
	private static final int ALL_BOOK_THEME_ID = 25;
	private static final int ALL_BOOK_CLICK_COUNT = 26;
	private static final int ALL_BOOK_ACCOUNT = 27;

	// Column positions of ALLShelfBookProjection
	private static final int ALL_SHELF_BOOK_ID = 0;
	/**
	 * Positions in ALLShelfBookProjection; parseAllShelfBookCursor walks the same columns with a
	 * running index in the same order.
	 */
	public static final int ALL_SHELF_BOOK_UID = 1;
	private static final int ALL_SHELF_BOOK_TITLE = 2;
	private static final int ALL_SHELF_BOOK_CONTENT = 3;
	private static final int ALL_SHELF_BOOK_IMAGE = 4;
	private static final int ALL_SHELF_BOOK_AUTHOR = 5;
	private static final int ALL_SHELF_BOOK_GROUP_NAME = 6;
	private static final int ALL_SHELF_BOOK_GROUP_ID = 7;
	private static final int ALL_SHELF_BOOK_MIME = 8;
	private static final int ALL_SHELF_BOOK_SUBMIME = 9;
	private static final int ALL_SHELF_BOOK_BOOK_STATE = 10;
	private static final int ALL_SHELF_BOOK_BOOK_TYPE = 11;
	private static final int ALL_SHELF_BOOK_LOCAL_PATH = 12;
	private static final int ALL_SHELF_BOOK_UPDATE = 13;
	private static final int ALL_SHELF_BOOK_LARGE_TYPE = 14;
	private static final int ALL_SHELF_BOOK_TOTAL_COUNT = 15;
	private static final int ALL_SHELF_BOOK_UPDATE_TITLE = 16;
	private static final int ALL_SHELF_BOOK_READ_COUNT = 17;
	private static final int ALL_SHELF_BOOK_ORDER = 18;
	private static final int ALL_SHELF_BOOK_RECORD_TIME = 19;
	private static final int ALL_SHELF_BOOK_SMALL_TYPE = 20;
	private static final int ALL_SHELF_BOOK_INTEGRITY = 21;
	private static final int ALL_SHELF_BOOK_SOURCE_TYPE = 22;
	private static final int ALL_SHELF_BOOK_BAOYUE_COUNT = 23;
	private static final int ALL_SHELF_BOOK_BAOYUE_ACTION = 24;
	private static final int ALL_SHELF_BOOK_BAOYUE_VIEW_URL = 25;
	private static final int ALL_SHELF_BOOK_BAOYUE_DEL_URL = 26;
	private static final int ALL_SHELF_BOOK_BAOYUE_INFO = 27;
	private static final int ALL_SHELF_BOOK_BAOYUE_NONCE = 28;
	private static final int ALL_SHELF_BOOK_BAOYUE_UPDATE = 29;
	private static final int ALL_SHELF_BOOK_UPDATE_COUNT = 30;
	private static final int ALL_SHELF_BOOK_CONER = 31;
	private static final int ALL_SHELF_BOOK_LOCAL_UPDATE_TIME = 32;
	private static final int ALL_SHELF_BOOK_PROGRESS_TIME = 33;
	private static final int ALL_SHELF_BOOK_TOTAL_PERCENT = 34;
	private static final int ALL_SHELF_BOOK_PART_TYPE = 35;
	private static final int ALL_SHELF_BOOK_IS_RECOMMEND_BOOK = 36;
	private static final int ALL_SHELF_BOOK_ANCNOR = 37;
	private static final int ALL_SHELF_BOOK_RELATE_TYPE = 38;
	private static final int ALL_SHELF_BOOK_RELATE_ID = 39;
	private static final int ALL_SHELF_BOOK_FREEREAD_FROM_NEW_WELFARE = 40;
	private static final int ALL_SHELF_BOOK_TTS_DISABLED = 41;
	private static final int ALL_SHELF_BOOK_OVER_DUE = 42;

	// Column positions of MyBookProjection
	private static final int MY_BOOK_ID = 0;
	/**
	 * Positions in MyBookProjection, matching the literal indexes used by parseMyBook.
	 */
	private static final int MY_BOOK_UID = 1;
	private static final int MY_BOOK_TITLE = 2;
	private static final int MY_BOOK_CONTENT = 3;
	private static final int MY_BOOK_IMAGE = 4;
	private static final int MY_BOOK_IMAGE_THUMB = 5;
	private static final int MY_BOOK_IMAGE_STATE = 6;
	private static final int MY_BOOK_ENTRY_STYLE = 7;
	private static final int MY_BOOK_ENTRY_STATUS = 8;
	private static final int MY_BOOK_LINK = 9;
	private static final int MY_BOOK_SUBSCRIBED = 10;
	private static final int MY_BOOK_STATUS = 11;
	private static final int MY_BOOK_GROUP_ID = 12;
	private static final int MY_BOOK_RANK = 13;
	private static final int MY_BOOK_SUB_COUNT = 14;
	private static final int MY_BOOK_SUMMARY = 15;
	private static final int MY_BOOK_SEQ = 16;
	private static final int MY_BOOK_GROUP_NAME = 17;
	private static final int MY_BOOK_BOOK_AUTHOR = 18;
	private static final int MY_BOOK_BOOK_STATE = 19;
	private static final int MY_BOOK_UPDATED = 20;
	private static final int MY_BOOK_REFRESH_TIME = 21;
	private static final int MY_BOOK_TRANSLATOR = 22;
	private static final int MY_BOOK_PAGE2_URL = 23;
	private static final int MY_BOOK_MIME = 24;
	private static final int MY_BOOK_SUBMIME = 25;
	private static final int MY_BOOK_BUYHREF = 26;
	private static final int MY_BOOK_PAYDESC = 27;
	private static final int MY_BOOK_SUB_TYPE = 28;
	private static final int MY_BOOK_SEC_STATE = 29;
	private static final int MY_BOOK_BAOYUE_ID = 30;
	private static final int MY_BOOK_BOOKLIVE_STYLE = 31;
	private static final int MY_BOOK_BAOYUE_FREE_ID = 32;
	private static final int MY_BOOK_ACCESS_TIMES = 33;
	private static final int MY_BOOK_FREE_READ_ID = 34;
	private static final int MY_BOOK_THEME_ID = 35;
	private static final int MY_BOOK_CLICK_COUNT = 36;

	// Column positions of MySubscribeProjection
	private static final int MY_SUB_ID = 0;
	/**
	 * Positions in MySubscribeProjection, matching the literal indexes parseMySubscribe reads.
	 */
	private static final int MY_SUB_UID = 1;
	private static final int MY_SUB_TITLE = 2;
	private static final int MY_SUB_CONTENT = 3;
	private static final int MY_SUB_IMAGE = 4;
	private static final int MY_SUB_IMAGE_THUMB = 5;
	private static final int MY_SUB_IMAGE_STATE = 6;
	private static final int MY_SUB_ENTRY_STYLE = 7;
	private static final int MY_SUB_ENTRY_STATUS = 8;
	private static final int MY_SUB_CUSTOM = 9;
	private static final int MY_SUB_CUSTOM_ID = 10;
	private static final int MY_SUB_LINK = 11;
	private static final int MY_SUB_SUBSCRIBED = 12;
	private static final int MY_SUB_STATUS = 13;
	private static final int MY_SUB_GROUP_ID = 14;
	private static final int MY_SUB_RANK = 15;
	private static final int MY_SUB_SUB_COUNT = 16;
	private static final int MY_SUB_SUMMARY = 17;
	private static final int MY_SUB_UPDATE_FREQ = 18;
	private static final int MY_SUB_SEQ = 19;
	private static final int MY_SUB_GROUP_NAME = 20;
	private static final int MY_SUB_OFFLINE = 21;
	private static final int MY_SUB_OFF_LEVEL = 22;
	private static final int MY_SUB_LASTAID = 23;
	private static final int MY_SUB_OLD_IMAGE = 24;
	private static final int MY_SUB_REFRESH_TIME = 25;
	private static final int MY_SUB_UPDATED = 26;
	private static final int MY_SUB_NEED_UPDATE = 27;
	private static final int MY_SUB_PAGE2_URL = 28;
	private static final int MY_SUB_NEW_ARTICLE_COUNT = 29;
	private static final int MY_SUB_SLOGAN = 30;
	private static final int MY_SUB_BG_COLOR = 31;
	private static final int MY_SUB_IMAGE_LOGO = 32;
	private static final int MY_SUB_SUB_TITLE = 33;
	private static final int MY_SUB_SUB_TYPE = 34;
	private static final int MY_SUB_CONFIG = 35;
	private static final int MY_SUB_LAST_VIEW_AID = 36;
	private static final int MY_SUB_LAST_VIEW_ATIME = 37;
	private static final int MY_SUB_CATEGORY = 38;

	// Column positions of OfflineSubProjection
	private static final int OFF_SUB_ID = 0;
	/**
	 * Positions in OfflineSubProjection; parseOfflineSubscribe skips column 0 and starts at the
	 * uid.
	 */
	private static final int OFF_SUB_UID = 1;
	private static final int OFF_SUB_TITLE = 2;
	private static final int OFF_SUB_IMAGE_THUMB = 3;
	private static final int OFF_SUB_IMAGE_STATE = 4;
	private static final int OFF_SUB_ENTRY_STYLE = 5;
	private static final int OFF_SUB_ENTRY_STATE = 6;
	private static final int OFF_SUB_ARTICLE_COUNT = 7;
	private static final int OFF_SUB_INFO = 8;
	private static final int OFF_SUB_OFF_STATE = 9;
	private static final int OFF_SUB_CUSTOM = 10;
	private static final int OFF_SUB_SLOGAN = 11;
	private static final int OFF_SUB_GROUP_ID = 12;
	private static final int OFF_SUB_GROUP_NAME = 13;

	// Column positions of SimpleBookProjection
	private static final int SIMPLE_BOOK_ID = 0;
	/**
	 * Positions in SimpleBookProjection, read in this same order by parseSimpleBook.
	 */
	private static final int SIMPLE_BOOK_UID = 1;
	private static final int SIMPLE_BOOK_TITLE = 2;
	private static final int SIMPLE_BOOK_ENTRY_STYLE = 3;
	private static final int SIMPLE_BOOK_ENTRY_STATUS = 4;
	private static final int SIMPLE_BOOK_LINK = 5;
	private static final int SIMPLE_BOOK_SEQ = 6;
	private static final int SIMPLE_BOOK_BOOK_STATE = 7;
	private static final int SIMPLE_BOOK_IMAGE = 8;
	private static final int SIMPLE_BOOK_IMAGE_THUMB = 9;
	private static final int SIMPLE_BOOK_IMAGE_STATE = 10;
	private static final int SIMPLE_BOOK_PAGE2_URL = 11;
	private static final int SIMPLE_BOOK_MIME = 12;
	private static final int SIMPLE_BOOK_SUBMIME = 13;
	private static final int SIMPLE_REFRESH_TIME = 14;
	private static final int SIMPLE_BOOK_TYPE = 15;
	private static final int SIMPLE_LOCAL_PATH = 16;
	private static final int SIMPLE_BOOK_GROUP_ID = 17;
	private static final int SIMPLE_BOOK_GROUP_NAME = 18;
	private static final int SIMPLE_BOOK_LIVE_STYLE = 19;
	private static final int SIMPLE_BOOK_UPDATED = 20;

	// Column positions of SimpleSubscribeProjection
	private static final int SIMPLE_SUB_ID = 0;
	/**
	 * Positions in SimpleSubscribeProjection, read in this same order by parseSimpleSubscribe.
	 */
	private static final int SIMPLE_SUB_UID = 1;
	private static final int SIMPLE_SUB_TITLE = 2;
	private static final int SIMPLE_SUB_ENTRY_STYLE = 3;
	private static final int SIMPLE_SUB_ENTRY_STATUS = 4;
	private static final int SIMPLE_SUB_LINK = 5;
	private static final int SIMPLE_SUB_LASTAID = 6;
	private static final int SIMPLE_SUB_SEQ = 7;
	private static final int SIMPLE_SUB_OFFLINE = 8;
	private static final int SIMPLE_SUB_OFF_LEVEL = 9;
	private static final int SIMPLE_SUB_IMAGE = 10;
	private static final int SIMPLE_SUB_IMAGE_THUMB = 11;
	private static final int SIMPLE_SUB_IMAGE_STATE = 12;
	private static final int SIMPLE_SUB_PAGE2_URL = 13;
	private static final int SIMPLE_SUB_REFRESH_TIME = 14;
	private static final int SIMPLE_SUB_OLD_IMAGE = 15;
	private static final int SIMPLE_SUB_NEED_UPDATE = 16;
	private static final int SIMPLE_SUB_CUSTOM_TYPE = 17;
	private static final int SIMPLE_SUB_NEW_ARTICLE_COUNT = 18;
	private static final int SIMPLE_SUB_SLOGAN = 19;
	private static final int SIMPLE_SUB_GROUP_ID = 20;
	private static final int SIMPLE_SUB_GROUP_NAME = 21;
	private static final int SIMPLE_SUB_UPDATED = 22;

	// Column positions of SimpleUpdateArticleProjection
	private static final int SIMPLE_UPDATE_ACOUNT_UID = 0;
	/**
	 * Positions in SimpleUpdateArticleProjection; parseUpdateACountSubscribe prefers column 5 for
	 * the open time and falls back to column 3.
	 */
	private static final int SIMPLE_UPDATE_ACOUNT_CUSTOM = 1;
	private static final int SIMPLE_UPDATE_ACOUNT_LINK = 2;
	private static final int SIMPLE_UPDATE_ACOUNT_LAST_OPEN_TIME = 3;
	private static final int SIMPLE_UPDATE_ACOUNT_LAST_VIEW_AID = 4;
	private static final int SIMPLE_UPDATE_ACOUNT_LAST_VIEW_TIME = 5;

	// Column positions of SubCenterProjection
	private static final int SUB_CENTER_ID = 0;
	/**
	 * Positions in SubCenterProjection; parseSubCenterCursor reads these columns out of order by
	 * literal index, so check each number when columns move.
	 */
	private static final int SUB_CENTER_UID = 1;
	private static final int SUB_CENTER_TITLE = 2;
	private static final int SUB_CENTER_CONTENT = 3;
	private static final int SUB_CENTER_LINK = 4;
	private static final int SUB_CENTER_IMAGE = 5;
	private static final int SUB_CENTER_IMAGE_THUMB = 6;
	private static final int SUB_CENTER_IMAGE_STATE = 7;
	private static final int SUB_CENTER_ENTRY_STYLE = 8;
	private static final int SUB_CENTER_ENTRY_STATUS = 9;
	private static final int SUB_CENTER_RANK = 10;
	private static final int SUB_CENTER_PREVIEW = 11;
	private static final int SUB_CENTER_SUBSCRIBEABLE = 12;
	private static final int SUB_CENTER_SUBSCRIBED = 13;
	private static final int SUB_CENTER_CUSTOM = 14;
	private static final int SUB_CENTER_CUSTOM_ID = 15;
	private static final int SUB_CENTER_BOOK_STATE = 16;
	private static final int SUB_CENTER_BOOK_AUTHOR = 17;
	private static final int SUB_CENTER_BOOK_CATEGORY = 18;
	private static final int SUB_CENTER_BOOK_INFO = 19;
	private static final int SUB_CENTER_STATUS = 20;
	private static final int SUB_CENTER_SUB_COUNT = 21;
	private static final int SUB_CENTER_CUSTOM_HREF = 22;
	private static final int SUB_CENTER_BOOK_TYPE = 23;
	private static final int SUB_CENTER_BOOK_MIME = 24;
	private static final int SUB_CENTER_BOOK_SUBMIME = 25;
	private static final int SUB_CENTER_BOOK_SIZE = 26;
	private static final int SUB_CENTER_BOOK_NEWPOINT = 27;
	private static final int SUB_CENTER_BOOK_DOWNLOAD_TIMES = 28;
	private static final int SUB_CENTER_BOOK_SHARER = 29;
	private static final int SUB_CENTER_BOOK_SHARER_USERID = 30;
	private static final int SUB_CENTER_CENTER_AR = 31;
	private static final int SUB_CENTER_CUSTOM_DESC = 32;
	private static final int SUB_CENTER_SUB_TYPE = 33;
	private static final int SUB_CENTER_BOOK_PRICE = 34;
	private static final int SUB_CENTER_BOOK_NEW_PRICE = 35;
	private static final int SUB_CENTER_BOOK_RECOMCONTENT = 36;
	private static final int SUB_CENTER_BOOKLIVE_STYLE = 37;
	private static final int SUB_CENTER_SUMMARY = 38;
	private static final int SUB_CENTER_CATEGORY_COUNT = 39;
	private static final int SUB_CENTER_TIPS = 40;
	private static final int SUB_CENTER_BAOYUE_ID = 41;
	private static final int SUB_CENTER_FREE_READ_ID = 42;
	private static final int SUB_CENTER_BOOK_W_PRICE = 43;
	private static final int SUB_CENTER_BOOK_NEW_W_PRICE = 44;
	private static final int SUB_CENTER_BOOK_DA_CLICK = 45;
	private static final int SUB_CENTER_DISCOUNT = 46;
	private static final int SUB_CENTER_DISCOUNT_EXPIRING = 47;
	private static final int SUB_CENTER_BOOK_SMALL_TYPE = 48;

    /**
     * Column list for full subscription rows; the array order is the contract with
     * parseMySubscribe and the MY_SUB_* positions, so a new column belongs at the end, or both
     * must be renumbered.
     */
    public static String[] MySubscribeProjection = new String[]{ "_id", "uid", "title",
            "content", "img", "img_thumb", "img_state", "e_style",
            "e_style_main", "custom", "custom_id", "link", "subscribed",
            "status", "gp", "rank", "sub_count", "summary", "update_freq",
            "seq", "gp_name", "offline", "off_level", "lastaid", "old_img",
            "refresh", "updated", "need_update", "page_url", "new_a_count",
            "slogan", "bg_color", "img_logo", "sub_title", "sub_type",
            "config","last_o_aid","last_o_atime","category" };

    /**
     * Column list for full book rows read by parseMyBook; its order fixes the MY_BOOK_* positions.
     */
    public static String[] MyBookProjection = new String[]{ "_id", "uid", "title",
            "content", "img", "img_thumb", "img_state", "e_style",
            "e_style_main", "link", "subscribed", "status", "gp", "rank",
            "sub_count", "summary", "seq", "gp_name", "b_author",
            "book_state", "updated", "refresh", "translator", "page_url",
            "mime", "submime", "buyhref", "paydesc", "sub_type",
            "b_sec_state", "baoyue_id", "booklive_style", "baoyue_free_id", "access_times","free_read_id","theme","click_count"};

    /**
     * Column list for sub-center rows read by parseSubCenterCursor; its order fixes the
     * SUB_CENTER_* positions up to the small type at 48.
     */
    public static String[] SubCenterProjection = new String[] { "_id", "uid",
            "title", "content", "link", "img", "img_thumb", "img_state",
            "e_style", "e_style_main", "rank", "preview", "subscribe",
            "subscribed", "custom", "custom_id", "b_state", "b_author",
            "b_category", "b_info", "status", "sub_count", "custom_href",
            "b_type", "mime", "submime", "b_size", "b_newpoint",
            "b_download_times", "b_sharer", "b_sharer_uid", "c_c_ar",
            "custom_desc", "sub_type", "b_price", "b_new_price",
            "b_recom_content", "b_booklive_style", "summary",
            "b_category_count", "c_tips", "c_baoyueid", "c_free_read_id", "b_w_price", "b_w_new_price", "c_da_click","is_discount","is_discount_time_limit","b_small_type"};

    /**
     * Column list for offline subscription rows; the id and uid names are qualified with the
     * tmp_my_subscribe table name while the rest are bare.
     */
    public static String[] OfflineSubProjection = new String[] {
            "tmp_my_subscribe._id", "tmp_my_subscribe.uid", "title",
            "img_thumb", "img_state", "e_style", "e_style_main",
            "off_a_count", "off_info", "off_state", "custom", "slogan", "gp",
            "gp_name" };

    /**
     * Reduced subscription columns read by parseSimpleSubscribe.
     */
    public static String[] SimpleSubscribeProjection = new String[]{ "_id", "uid", "title",
            "e_style", "e_style_main", "link", "lastaid", "seq", "offline",
            "off_level", "img", "img_thumb", "img_state", "page_url",
            "refresh", "old_img", "need_update", "custom", "new_a_count",
            "slogan", "gp", "gp_name", "updated" };

    /**
     * Reduced book columns read by parseSimpleBook.
     */
    public static String[] SimpleBookProjection = new String[]{ "_id", "uid", "title",
            "e_style", "e_style_main", "link", "seq", "book_state", "img",
            "img_thumb", "img_state", "page_url", "mime", "submime",
            "refresh", "b_type", "bl_path", "gp", "gp_name",
            "booklive_style", "updated" };
    
    /**
     * Only uid and seq; parseSeqSubscribe reads these two columns to restore the stored order.
     */
    public static String[] SimpleSeqProjection = new String[]{ "uid", "seq" };

    // 专门为更新文章数而存在
    public static String[] SimpleUpdateArticleProjection = new String[]{ "uid",
            "custom", "link", "last_otime", "last_o_aid", "last_o_atime" };
	
    /**
     * Columns for parseAllBookCursor, ending with the account column at position 27.
     */
    public static final String[] ALLBookProjection = new String[] {
            "_id", "uid", "title",
            "img_thumb", "img_state",
            "b_type", "mime",
            "submime", "book_state",
            "seq", "custom",
            "bc_url", "bl_path",
            "e_style_main", "b_author",
            "gp", "gp_name",
            "sub_type", "b_sec_state",
            "baoyue_id", "booklive_style",
            "baoyue_free_id", "access_times", "refresh", "free_read_id", "theme", "click_count",
                "account"};

    /**
     * Columns for parseAllShelfBookCursor, which reads them strictly in array order; appending a
     * column here needs a matching read appended after the overdue read.
     */
    public static final String[] ALLShelfBookProjection = new String[] {
            "_id",
            "uid",
            "title",
            "content",
            "img",
            "b_author",
            "gp_name",
            "gp",
            "mime",
            "submime",
            "book_state",
            "b_type",
            "bl_path",
            "update_time",
            "b_large_type",
            "total_count",
            "update_title",
            "read_count",
            "order_id",
            "record_time",
            "b_small_type",
            "integrity",
            "source_type",
            "by_book_count",
            "by_book_action",
            "by_view_url",
            "by_del_url",
            "by_info",
            "by_nonce",
            "by_update",
            "update_count",
            "coner",
            "local_update_time",
            "progress_time",
            "total_percent",
            "zone_type",
            "is_recommend_book",
            "anchor",
            "relateType",
            "relateId",
            "freeRead_from_new_welfare",
            "ttsDisabled",
            "overdue"
          };

	/**
	 * Flag in mSubType; copyFrom sets mSubType to exactly this for magazine entries and to 0
	 * otherwise, and isTypeMag tests the bit.
	 */
	public static int SUB_TYPE_MAG = 0x100;

	/**
	 * Tracking event id and parameters attached by setEventParams; they stay in memory only and
	 * are not written to the parcel.
	 */
	private String eventId;
	private String[] eventParams;

	/**
	 * Creates a news-type entry for the given id; delegating keeps the headline check of the
	 * two-argument constructor.
	 */
	public Subscribe(String id) {
		this(id, ENTRY_STATUS_NEWS);
	}

	/**
	 * Minimal constructor for pseudo sources; an id equal to SUB_HEADLINE_ID also sets the
	 * from-headline bit in mState, so isFromHeadline holds from the start.
	 */
	public Subscribe(String id, int nType) {
		mId = id;
		mEntryState = nType;
		mCustomType = CustomizationType.Normal.name();
		if (SUB_HEADLINE_ID.equals(id)) {
			setFromHeadline(true);
		}
	}

	/**
	 * Same headline handling as the id and type constructor, but mEntryState stays 0, which is
	 * ENTRY_STATUS_NEWS.
	 */
	public Subscribe(String id, String title) {
		mId = id;
		mTitle = title;
		mCustomType = CustomizationType.Normal.name();
		if (SUB_HEADLINE_ID.equals(id)) {
			setFromHeadline(true);
		}
	}

	/**
	 * Builds from a feed entry: copyFrom fills the shared fields, then the local values that
	 * copyFrom leaves alone (sort index, offline flag and level, old image, refresh time and
	 * preview link) are taken from the entry.
	 */
	public Subscribe(ATOMEntry feedEntry) {
		copyFrom(feedEntry);
		mSeq = feedEntry.getSortIndex();
		mOffline = feedEntry.isOffline();
		mOfflineLevel = feedEntry.getOfflineLevel();
		mOldImage = feedEntry.getOldImage();
		mRefreshTime = feedEntry.getRefreshTime();
		mLinkPreview = feedEntry.getLinkUrl(ATOMLink.ATOMLinkType.ESubPreview);
	}

	/**
	 * Describes a book file picked from local storage. mBookType comes from the mime string
	 * through getLocalBookType, so even an unrecognised mime yields a nonzero type and isLocalBook
	 * is true; parseLocalBookState returns 0, so no book state bits are set.
	 */
	public Subscribe(String entryId, String bookPath, String bookMime,
					 String bookTitle, String bookDetail) {
		mId = entryId;
		mLocalBookPath = bookPath;
		mBookMime = bookMime;
		mTitle = bookTitle;
		mLocalBookDetail = bookDetail;
		mBookType = getLocalBookType(bookMime, CustomizationType.Normal);
		mBookState = parseLocalBookState(bookPath);
	}

	/**
	 * Builds a titled entry whose numeric state is derived from the given status type; the style
	 * string is stored as passed, not recomputed from the type.
	 */
	public Subscribe(String entryId, String title, PRISATOMEntryStatus.EntryStatusType type,
			String entryStyle) {
		mId = entryId;
		mTitle = title;
		mEntryStyle = entryStyle;
        mEntryState = parseEntryStatus(type);
		mCustomType = CustomizationType.Normal.name();
	}

	/**
	 * Always uses SUB_FAVORITE_ID as the id, so isFavoriteSubscribe and isFavoriteStatus are true
	 * whatever name and type are passed; the custom type string is kept as given.
	 */
	public Subscribe(String customizeName, int nType, String customType) {
		mId = SUB_FAVORITE_ID;
		mTitle = customizeName;
		mEntryState = nType;
		mCustomType = customType;
	}

	/**
	 * setIncomplete(false) sets all four integrity bits, so getBookIntegrity returns 15 and
	 * isIncomplete is false for these entries.
	 */
	public Subscribe(String key, String title, int type) {
		mId = key;
		mTitle = title;
		mEntryState = type;
		mCustomType = CustomizationType.Normal.name();
		setIncomplete(false);
	}
	
	/**
	 * Parses a book item from server JSON. optString and optInt return empty strings and zeros for
	 * missing keys, so absent fields never throw. The entry is always treated as EBook, whatever
	 * the JSON says.
	 */
	public Subscribe(JSONObject jData) {
		mId = jData.optString("id");
		mTitle = jData.optString("title");

		mBookAuthor = jData.optString("author");
		mContent = jData.optString("content");
		// Stored as text; a missing clickCount becomes "0" rather than null.
		mSubClicksCount = String.valueOf(jData.optLong("clickCount"));
		mBookRecomContent = jData.optString("recomContent");
		mBookAuthor = jData.optString("author");
		mLinkConverThumbnail = jData.optString("cover");
		// initBooktype must run right after mBookSmallType is set, since it derives mBookType and
		// possibly the upload flag from it.
		mBookSmallType = jData.optInt("bookType");
		initBooktype();
		mBookCategory = jData.optString("category");

		mBookPrice = jData.optInt("price");
		mBookNPrice = jData.optInt("nprice");
		mBookWPrice = jData.optInt("wprice");
		mBookNWPrice = jData.optInt("nwprice");

		mBookLimitedFreeBegin = jData.optLong("reduce_begin");
		mBookLimitedFreeEnd = jData.optLong("reduce_end");
		mBookSalesBegin = jData.optLong("d_begin");
		mBookSalesEnd = jData.optLong("d_end");
		mBookShareBegin = jData.optLong("share_begin");
		mBookShareEnd = jData.optLong("share_end");

		mCustomDesc = jData.optString("extra");
		// The presence of a freeRead object alone enables free reading; its content is not read
		// and the book id is reused as the free-read id.
		if (jData.optJSONObject("freeRead") != null) {
			mBookFreeReadId = mId;
		}
		mTheme = jData.optString("theme");
		// 进订阅中心详情页用Book
		PRISATOMEntryStatus.EntryStatusType nEntryState = PRISATOMEntryStatus.EntryStatusType.EBook;
		mEntryStyle = PRISATOMEntryStatus.toCodeString(nEntryState);
		mEntryState = parseEntryStatus(nEntryState);

        // The sTag value doubles as mAR, the field getAR returns.
        mSTag = jData.optString("sTag");
        mAR = mSTag;
		// parseBookState assigns mBookState outright, so the flag ORs that follow must come after
		// it. Integrity goes into bits 4 to 7; for example vip 1, integrity 3 and payment 0 give
		// 0x31.
		mBookState = parseBookState(jData.optInt("vip"), jData.optInt("integrity"),
				jData.optInt("payment"), 0);

		// A window counts only when both ends are positive; for example reduce_begin 0 with
		// reduce_end 1000 adds no limited-free flag.
		if (mBookLimitedFreeBegin > 0 && mBookLimitedFreeEnd > 0) {
			mBookState |= BOOK_STATE_LIMITED_FREE;
		}
		if(mBookSalesBegin >0 && mBookSalesEnd>0){
			mBookState|= BOOK_STATE_HAVE_SALES;	
		}
		if(mBookShareBegin >0 && mBookShareEnd > 0){
			mBookState |=BOOK_STATE_HAVE_SHARE;
		}

		// Tracking events are built only when their objects exist; otherwise mDaClick and mDaShow
		// stay null, and getDaClick may later fall back to mBookDaClickString.
		JSONObject djClick = jData.optJSONObject("daClick");
		if (djClick != null) {
			mDaClick = new DAEvent(djClick);
		}
		JSONObject djShow = jData.optJSONObject("daShow");
		if (djShow != null) {
			mDaShow = new DAEvent(djShow);
		}

		mBookDiscountDesc = jData.optString("discountDesc");
		mBookDiscountExpiring = jData.optLong("discountExpiring");
		// cartFlag 1 marks the book as in the cart and 2 turns on the payment bit; any other value
		// sets neither, and setPayment(false) clears the payment bit.
		int cartFlag = jData.optInt("cartFlag");
		mIsBookInCart = cartFlag == 1;
		// 判断是否已购买图书
		setPayment(cartFlag == 2);
	}
	
	public Subscribe(JSONObject jData, int kind) 
	{
	   	switch (kind)
        {
            // Bookshelf layout: the book itself sits under item, the user's shelf placement under
            // subscribe, and the top-level type becomes mBookLargeType, an empty string when
            // absent, replacing the "book" default.
            case JSON_TYPE_BOOK_SHELF:
            {
                PRISATOMEntryStatus.EntryStatusType nEntryState = PRISATOMEntryStatus.EntryStatusType.EBook;
                mEntryStyle = PRISATOMEntryStatus.toCodeString(nEntryState);
                mEntryState = parseEntryStatus(nEntryState);
                mBookLargeType = jData.optString("type");
                JSONObject item = jData.optJSONObject("item");
                if (item != null) {
                    mId = item.optString("id");
                    mTitle = item.optString("title");
                    mContent = item.optString("content");
                    mBookAuthor = item.optString("author");
                    mAnchor = item.optString("anchor");
                    mLinkConver = item.optString("cover");
                    mCategory = item.optString("category");
                    mOverDue = item.optInt("state");
                    JSONObject fr = item.optJSONObject("freeRead");
                    if (fr != null) {
                        mBookFreeReadFromNewWelfare = fr.optInt("fromNewWelfare");
                    }
                    mBookSmallType = item.optInt("bookType");
                    initBooktype();
                    mIntegrity = item.optInt("integrity");

                    // sourceType overrides the small type only for audio books; for example
                    // sourceType 0x15 forces mBookSmallType to 0x15 and reruns initBooktype, while
                    // any other source type keeps the item's bookType.
                    mSourceType = item.optInt("sourceType");
                    if (mSourceType == BOOK_SMALL_TYPE_AUDIO_BOOK) {
                        mBookSmallType = mSourceType;
                        initBooktype();
                    }

                    mCorner = item.optInt("corner");

                    mBaoyueCount = item.optInt("count");
                    mBaoyueAction = item.optInt("p_action");
                    mBaoyueViewUrl = item.optString("viewUrl");
                    mBaoyueDelUrl = item.optString("delUrl");
                    mInfo = item.optString("info");
                    mNonce = item.optString("nonce");
                    // The monthly data update time is the moment of parsing, not a server value.
                    mBaoyueUpdate = System.currentTimeMillis();
                    mIsRecommendBook = item.optInt("recFlag");
                    mBookDiscountDesc = item.optString("discount");
                    mBookDiscountExpiring = item.optLong("discountExpiring");
                    mRelateType = item.optInt("relateType");
                    mRelateId = item.optString("relateId");
                    // ttsDisabled is read from the top-level object, not from item.
                    mTtsDisabled = jData.optInt("ttsDisabled");
                    JSONObject dj = item.optJSONObject("download");
                    if (dj != null) {
                        JSONObject bookOriginal = dj.optJSONObject("bookOriginal");
                        if (bookOriginal != null) {
                            mBookMime = bookOriginal.optString("mime");
                            mBookSubMime = bookOriginal.optString("submime");
                        }
                    }

                    // 更新文章数
                    JSONObject uj = item.optJSONObject("update");
                    if (uj != null){
                        mUpdateTime = uj.optLong("updateTime");
                        // 时间取整到秒
                        if(mUpdateTime != 0){
                            // Truncates milliseconds to whole seconds; for example 123456 becomes
                            // 123000, and 0 stays 0 because of the check above.
                            mUpdateTime = (mUpdateTime / 1000) * 1000;
                        }
                        // The local update time starts equal to the server time;
                        // mergeOldShelfBookData later replaces it with the stored device value.
                        mLocalUpdateTime = mUpdateTime;
                        mTotalCount = uj.optInt("totalCount");//书籍全部章节
                        mUpdateCount = uj.optInt("updateCount");//更新章节数目
                        mUpdateTitle = uj.optString("title");//最新章节title
                        // Reading progress is filled only when the server sends a progress object;
                        // otherwise the percentages, counts and progress time stay 0.
                        JSONObject pj = uj.optJSONObject("progress");
                        if (pj != null) {
                            mSecId = pj.optString("secId");
                            mPercent = pj.optDouble("percent");
                            mTotalPercent = pj.optDouble("totalPercent");
                            mReadCount = pj.optInt("readCount");
                            mUnReadCount = pj.optInt("unReadCount");
                            mProgressTime = pj.optLong("recordTime");
                        }
                    }
                }

                JSONObject oj = jData.optJSONObject("subscribe");
                if (oj != null) {
                    mOrder = oj.optInt("order");
                    mZoneType = oj.optInt("zoneType");
                    mSubRecordTime = oj.optLong("recordTime");
                    // The group id arrives as a string; an empty one leaves mGroupId at 0,
                    // otherwise it is converted to an int.
                    JSONObject groupJ = oj.optJSONObject("group");
                    if (groupJ != null) {
                        String groupId = groupJ.optString("id");
                        if (!TextUtils.isEmpty(groupId)) {
                            mGroupId = Integer.valueOf(groupId);
                        }
                        mGroupName = groupJ.optString("name");
                    }
                }
                break;
            }
			// Recommend-add layout: a lightweight entry that is marked subscribed and subscribable
			// at once.
			case JSON_TYPE_RECOMMEND_ADD:
            {
				mId = jData.optString("id");
				mTitle = jData.optString("title");
				// The type name picks the entry status; isBookStatus below is asked only after
				// mEntryState is set, since it depends on it.
				PRISATOMEntryStatus.EntryStatusType nEntryState = PRISATOMEntryStatus.typeFromName(jData.optString("type"));
				mEntryStyle = PRISATOMEntryStatus.toCodeString(nEntryState);
				mEntryState = parseEntryStatus(nEntryState);
				if (isBookStatus()) {
					int bookType = jData.optInt("booktype");
					// booktype 1 or 2 marks the book as perfect; 0, 3 and above leave mBookState
					// untouched.
					if (bookType > 0 && bookType < 3){
						mBookState |= BOOK_STATE_IS_PERFECT;
					}
				}
				mGroupId = jData.optInt("gid");
				mGroupName = jData.optString("group");
				mIsSubscribed = true;
				mIsSubscribeable = true;
                break;
            }
			// New-center layout: mirrors the single-argument JSON constructor but also reads
			// anchor, sourceType and p_action, and does not read cartFlag.
			case JSON_TYPE_NEW_CENTER:
            {
				mId = jData.optString("id");
				mTitle = jData.optString("title");

				mBookAuthor = jData.optString("author");
				mContent = jData.optString("content");
				mBookRecomContent = jData.optString("recomContent");
				mAnchor = jData.optString("anchor");
				mLinkConverThumbnail = jData.optString("cover");
				mBookCategory = jData.optString("category");
				mBookSmallType = jData.optInt("bookType");
				initBooktype();

				mBookPrice = jData.optInt("price");
				mBookNPrice = jData.optInt("nprice");
				mBookWPrice = jData.optInt("wprice");
				mBookNWPrice = jData.optInt("nwprice");

				mBookLimitedFreeBegin = jData.optLong("reduce_begin");
				mBookLimitedFreeEnd = jData.optLong("reduce_end");
				mBookSalesBegin = jData.optLong("d_begin");
				mBookSalesEnd = jData.optLong("d_end");
				mBookShareBegin = jData.optLong("share_begin");
				mBookShareEnd = jData.optLong("share_end");

				mCustomDesc = jData.optString("extra");
				mBookDiscountDesc = jData.optString("discountDesc");
				mBookDiscountExpiring = jData.optLong("discountExpiring");
				if (jData.optJSONObject("freeRead") != null) {
					mBookFreeReadId = mId;
				}
				mTheme = jData.optString("theme");
				PRISATOMEntryStatus.EntryStatusType nEntryState = PRISATOMEntryStatus.EntryStatusType.EBook;
				mEntryStyle = PRISATOMEntryStatus.toCodeString(nEntryState);
				mEntryState = parseEntryStatus(nEntryState);

				// Same audio override as the bookshelf layout: an audio source type replaces the
				// small type and reruns initBooktype.
				mSourceType = jData.optInt("sourceType");
				if (mSourceType == BOOK_SMALL_TYPE_AUDIO_BOOK) {
					mBookSmallType = mSourceType;
					initBooktype();
				}
				mPAction = jData.optInt("p_action");
				mSubClicksCount = String.valueOf(jData.optLong("clickCount"));

                mSTag = jData.optString("sTag");
                mAR = mSTag;
				// Assigns mBookState outright, so the limited-free, sales and share flags are ORed
				// in only after it.
				mBookState = parseBookState(jData.optInt("vip"), jData.optInt("integrity"),
						jData.optInt("payment"), 0);

				if (mBookLimitedFreeBegin > 0 && mBookLimitedFreeEnd > 0) {
					mBookState |= BOOK_STATE_LIMITED_FREE;
				}
				if(mBookSalesBegin >0 && mBookSalesEnd>0){
					mBookState|= BOOK_STATE_HAVE_SALES;	
				}
				if(mBookShareBegin >0 && mBookShareEnd > 0){
					mBookState |=BOOK_STATE_HAVE_SHARE;
				}

				JSONObject djClick = jData.optJSONObject("daClick");
				if (djClick != null) {
					mDaClick = new DAEvent(djClick);
				}
				JSONObject djShow = jData.optJSONObject("daShow");
				if (djShow != null) {
					mDaShow = new DAEvent(djShow);
				}
                break;
            }
            default:
                break;
		}
	}

    /**
     * Builds an audio book from an AudioSource; a null source leaves a blank object. mBookType is
     * zeroed, so isLocalBook is false, and the audio small type makes isAudioBook true.
     */
    public Subscribe(AudioSource source) {
        if (source != null) {
            mId = source.getId();
            mTitle = source.getTitle();
            mLinkConverThumbnail = source.getCover();
            mBookAuthor = source.getAuthor();
            mAnchor = source.getAnchor();
            mBookType = 0;
            mContent = source.getDescription();
            mNewOrOfflineArticleCount = source.getArticleCount();
            mBookPrice = source.getPrice();
            // Each 1 from the source turns on a bit: auto-buy in mBookSecState, payment in
            // mBookState, and subscribed as a plain flag; setBookVip ORs the pay type's low four
            // bits into mBookState.
            setAutoBuy(1 == source.getIsAutoPurchase());
            setPayment(1 == source.getIsPaid());
            setSubscribed(1 == source.getSubscribed());
            setBookVip(source.getPayType());
            setUpdateTime(source.getUpdateTime());
            mBookSmallType = BOOK_SMALL_TYPE_AUDIO_BOOK;
            initBooktype();
            mTotalCount = source.getArticleCount();
            // Book status 1 gives integrity 1 and any other value gives 3; this fills mIntegrity,
            // which is separate from the integrity bits inside mBookState.
            mIntegrity = (1 == source.getBookStatus()) ? 1 : 3;
            mRelateId = source.getRelateId();
            mRelateType = source.getRelateType();
            mOverDue = source.getState();
        }
    }

	/**
	 * Picks the parser that matches the projection the cursor was queried with; a type not listed
	 * here leaves the object empty. The cursor must already be positioned on a row.
	 */
	public Subscribe(Cursor cursor, int cursorType) {
        switch (cursorType) {
            case CURSOR_TYPE_SUB_CENTER:
                parseSubCenterCursor(cursor);
                break;
            case CURSOR_TYPE_ALL_OLD_BOOK:
                parseAllBookCursor(cursor);
                break;
            case CURSOR_TYPE_ALL_SHELF_BOOK:
                parseAllShelfBookCursor(cursor);
                break;
            case CURSOR_TYPE_OFF_SUBSCRIBE:
                parseOfflineSubscribe(cursor);
                break;
            case CURSOR_TYPE_SIMPLE_SUBSCRIBE:
                parseSimpleSubscribe(cursor);
                break;
            case CURSOR_TYPE_SIMPLE_BOOK:
                parseSimpleBook(cursor);
                break;
            case CURSOR_TYPE_MY_SUBSCRIBE:
                parseMySubscribe(cursor);
                break;
            case CURSOR_TYPE_MY_BOOK:
                parseMyBook(cursor);
                break;
            case CURSOR_TYPE_SEQ:
                parseSeqSubscribe(cursor);
                break;
            case CURSOR_TYPE_UPDATE_ACOUNT:
                parseUpdateACountSubscribe(cursor);
                break;
            default:
                break;
        }
    }
	
	/**
	 * Shorthand for the full MyBook or MySubscribe projections.
	 */
	public Subscribe(Cursor cursor, boolean isBook) {
		if (isBook) {
			parseMyBook(cursor);
		} else {
			parseMySubscribe(cursor);
		}
	}

	/**
	 * Shorthand for the simple projections; isSimple is not read and only gives this constructor a
	 * distinct signature.
	 */
	public Subscribe(Cursor cursor, boolean isBook, boolean isSimple) {
		if (isBook) {
			parseSimpleBook(cursor);
		} else {
			parseSimpleSubscribe(cursor);
		}
	}

	/**
	 * Stores the varargs array reference as passed; with no params it is an empty array.
	 */
	public void setEventParams(String eventId, String... eventParams) {
		this.eventId = eventId;
		this.eventParams = eventParams;
	}

	public String getEventId() {
		return eventId;
	}

	public String[] getEventParams() {
		return eventParams;
	}

	/**
	 * Reads SimpleUpdateArticleProjection rows. The open time prefers last_o_atime at column 5;
	 * when that is 0 or negative it falls back to last_otime at column 3, so values 0 and 5000
	 * give 5000.
	 */
	private void parseUpdateACountSubscribe(Cursor cursor) {
		mId = cursor.getString(0);
		mCustomType = cursor.getString(1);
		mLinkAlernate = cursor.getString(2);
		mLatestAid = cursor.getString(4);
		mLastOpenTime = cursor.getLong(5);
		if (mLastOpenTime <= 0) {
			mLastOpenTime = cursor.getLong(3);
		}
	}

	/**
	 * Reads only uid and seq; every other field keeps its default.
	 */
	private void parseSeqSubscribe(Cursor cursor){
		mId= cursor.getString(0);
		mSeq= cursor.getInt(1);
	}
	
	/**
	 * Reads SimpleBookProjection in column order. Like the other list parsers, it sets subscribed
	 * and subscribable to true rather than reading them.
	 */
	private void parseSimpleBook(Cursor cursor) {
		_ID = cursor.getInt(0);
		mId = cursor.getString(1);
		mTitle = cursor.getString(2);
		mEntryStyle = cursor.getString(3);
		mEntryState = cursor.getInt(4);
		mLinkAlernate = cursor.getString(5);
		mSeq = cursor.getInt(6);
		mBookState = cursor.getInt(7);
		mLinkConver = cursor.getString(8);
		mLinkConverThumbnail = cursor.getString(9);
		mLinkConverState = cursor.getInt(10);
		mPage2Url = cursor.getString(11);
		mBookMime = cursor.getString(12);
		mBookSubMime = cursor.getString(13);
		mRefreshTime = cursor.getLong(14);
		mBookType = cursor.getInt(15);
		mLocalBookPath = cursor.getString(16);
		mGroupId = cursor.getInt(17);
		mGroupName = cursor.getString(18);

		mBookLiveStyle = cursor.getInt(19);
		mUpdated = cursor.getLong(20);
		mIsSubscribed = true;
		mIsSubscribeable = true;
	}

	/**
	 * Reads SimpleSubscribeProjection in column order; offline and need_update are stored as ints,
	 * where any nonzero value means true.
	 */
	private void parseSimpleSubscribe(Cursor cursor) {
		_ID = cursor.getInt(0);
		mId = cursor.getString(1);
		mTitle = cursor.getString(2);
		mEntryStyle = cursor.getString(3);
		mEntryState = cursor.getInt(4);
		mLinkAlernate = cursor.getString(5);
		mLatestAid = cursor.getString(6);
		mSeq = cursor.getInt(7);
		mOffline = cursor.getInt(8) != 0;
		mOfflineLevel = cursor.getInt(9);
		mLinkConver = cursor.getString(10);
		mLinkConverThumbnail = cursor.getString(11);
		mLinkConverState = cursor.getInt(12);
		mPage2Url = cursor.getString(13);
		mRefreshTime = cursor.getLong(14);
		mOldImage = cursor.getString(15);
		mNeedUpdate = cursor.getInt(16) != 0;
		mCustomType = cursor.getString(17);
		mNewOrOfflineArticleCount = cursor.getInt(18);
		mSlogan = cursor.getString(19);
		mGroupId = cursor.getInt(20);
		mGroupName = cursor.getString(21);
		mUpdated = cursor.getLong(22);
		mIsSubscribed = true;
		mIsSubscribeable = true;
	}

	/**
	 * Reads MySubscribeProjection out of column order by literal index; each number equals the
	 * MY_SUB_* constant of the same column.
	 */
	private void parseMySubscribe(Cursor cursor) {
		_ID = cursor.getInt(0);
		mId = cursor.getString(1);
		mTitle = cursor.getString(2);
		mContent = cursor.getString(3);
		mLinkConver = cursor.getString(4);
		mLinkConverThumbnail = cursor.getString(5);
		mLinkConverState = cursor.getInt(6);
		mEntryStyle = cursor.getString(7);
		mEntryState = cursor.getInt(8);
		mCustomType = cursor.getString(9);
		mCustomId = cursor.getString(10);
		mLinkAlernate = cursor.getString(11);
		mRank = cursor.getFloat(15);
		mSubCount = cursor.getInt(16);
		mSummary = cursor.getString(17);
		mLatestAid = cursor.getString(23);
		mUpdated = cursor.getLong(26);
		// The stored subscribed value is replaced by true at the end of the method, so rows read
		// here always count as subscribed.
		mIsSubscribed = cursor.getInt(12) != 0;
		mNeedUpdate = cursor.getInt(27) != 0;
		mUpdateFreq = cursor.getString(18);
		mSeq = cursor.getInt(19);
		mOffline = cursor.getInt(21) != 0;
		mOfflineLevel = cursor.getInt(22);
		mOldImage = cursor.getString(24);
		mRefreshTime = cursor.getLong(25);
		mPage2Url = cursor.getString(28);
		mNewOrOfflineArticleCount = cursor.getInt(29);

		mSlogan = cursor.getString(30);
		mGroupId = cursor.getInt(14);
		mGroupName = cursor.getString(20);
		mBgColor = cursor.getInt(31);
		mLogoHref = cursor.getString(32);
		mSubType = cursor.getInt(34);
		mConfig = cursor.getInt(35);
        mLastViewAid = cursor.getString(36);
        mLastOpenTime = cursor.getLong(37);
        mCategory = cursor.getString(38);
		mIsSubscribed = true;
		mIsSubscribeable = true;
	}

	/**
	 * Reads MyBookProjection by literal index matching MY_BOOK_*; the click count column is kept
	 * as a string.
	 */
	private void parseMyBook(Cursor cursor) {
		_ID = cursor.getInt(0);
		mId = cursor.getString(1);
		mTitle = cursor.getString(2);
		mContent = cursor.getString(3);
		mLinkConver = cursor.getString(4);
		mLinkConverThumbnail = cursor.getString(5);
		mLinkConverState = cursor.getInt(6);
		mEntryStyle = cursor.getString(7);
		mEntryState = cursor.getInt(8);
		mLinkAlernate = cursor.getString(9);
		mRank = cursor.getFloat(13);
		mSubCount = cursor.getInt(14);
		mSummary = cursor.getString(15);
		mUpdated = cursor.getLong(20);
		mIsSubscribed = cursor.getInt(10) != 0;
		mSeq = cursor.getInt(16);
		mRefreshTime = cursor.getLong(21);
		mBookAuthor = cursor.getString(18);
		mBookState = cursor.getInt(19);
		mBookTranslator = cursor.getString(22);
		mPage2Url = cursor.getString(23);
		mBookMime = cursor.getString(24);
		mBookSubMime = cursor.getString(25);
		mBookBuyHardCopyHref = cursor.getString(26);
		mBookPayDesc = cursor.getString(27);
		mGroupId = cursor.getInt(12);
		mGroupName = cursor.getString(17);

        mSubType = cursor.getInt(28);
		mBookSecState = cursor.getInt(29);
		mBookBaoYueId = cursor.getString(30);
		mBookLiveStyle = cursor.getInt(31);
		mBookBaoYueFreeId = cursor.getString(32);
		mAccessTimes = cursor.getInt(33);
		mBookFreeReadId = cursor.getString(34);
		mTheme = cursor.getString(35);
        mSubClicksCount = cursor.getString(36);
		mIsSubscribed = true;
		mIsSubscribeable = true;
	}

	/**
	 * Reads OfflineSubProjection starting at column 1; mState is replaced outright with
	 * STATE_FROM_OFFLINE, dropping any other state bits.
	 */
	private void parseOfflineSubscribe(Cursor cursor) {
		mId = cursor.getString(1);
		mTitle = cursor.getString(2);
		mLinkConverThumbnail = cursor.getString(3);
		mLinkConverState = cursor.getInt(4);
		mEntryStyle = cursor.getString(5);
		mEntryState = cursor.getInt(6);
		mNewOrOfflineArticleCount = cursor.getInt(7);
		mOfflineSubInfo = cursor.getString(8);
		mOffSubState = cursor.getInt(9);
		mCustomType = cursor.getString(10);
		mSlogan = cursor.getString(11);
		mGroupId = cursor.getInt(12);
		mGroupName = cursor.getString(13);
		mState = STATE_FROM_OFFLINE;
		mIsSubscribed = true;
		mIsSubscribeable = true;
	}

	/**
	 * Reads ALLBookProjection. The single image column fills both the cover and its thumbnail. As
	 * there is no style column, the style string is derived from the state afterwards: "8" for
	 * books, "9" for magazines, and null otherwise.
	 */
	private void parseAllBookCursor(Cursor cursor) {
		_ID = cursor.getInt(0);
		mId = cursor.getString(1);
		mTitle = cursor.getString(2);
		mLinkConverThumbnail = cursor.getString(3);
		mLinkConver = mLinkConverThumbnail;
		mLinkConverState = cursor.getInt(4);
		mBookType = cursor.getInt(5);
		mBookMime = cursor.getString(6);
		mBookSubMime = cursor.getString(7);
		mBookState = cursor.getInt(8);
		mSeq = cursor.getInt(9);
		mCustomType = cursor.getString(10);
		mCustomHref = cursor.getString(11);
		mLocalBookPath = cursor.getString(12);
		mEntryState = cursor.getInt(13);
		mBookAuthor = cursor.getString(14);
		mGroupId = cursor.getInt(15);
		mGroupName = cursor.getString(16);
		//sub_type
		mSubType = cursor.getInt(17);
		//b_sec_state
		mBookSecState = cursor.getInt(18);
		//baoyue_id
		mBookBaoYueId = cursor.getString(19);
		mBookLiveStyle = cursor.getInt(20);
		//baoyue_free_id
		mBookBaoYueFreeId = cursor.getString(21);
		mAccessTimes = cursor.getInt(22);
		mRefreshTime = cursor.getLong(23);
		mBookFreeReadId = cursor.getString(24);
		mTheme = cursor.getString(25);
		mSubClicksCount = cursor.getString(26);
        mAccount=cursor.getString(27);
		switch (mEntryState) {
		case Subscribe.ENTRY_STATUS_BOOK:
			mEntryStyle = "8";
			break;
		case Subscribe.ENTRY_STATUS_MAGAZINE:
			mEntryStyle = "9";
			break;
		default:
			break;
		}
		mIsSubscribed = true;
		mIsSubscribeable = true;
	}

	/**
	 * Reads ALLShelfBookProjection with a running index, so the read order here must match the
	 * array exactly; one missed or extra read shifts every later field.
	 */
	private void parseAllShelfBookCursor(Cursor cursor) {
		int index = 0;

		_ID = cursor.getInt(index++);//0
		mId = cursor.getString(index++);//1
		mTitle = cursor.getString(index++);//2
		mContent = cursor.getString(index++);//3
		mLinkConver = cursor.getString(index++);//4

		// b_author
		mBookAuthor = cursor.getString(index++);//5
		mGroupName = cursor.getString(index++);//6
		mGroupId = cursor.getInt(index++);//7
		mBookMime = cursor.getString(index++);//8
		mBookSubMime = cursor.getString(index++);//9
		mBookState = cursor.getInt(index++);//10
		mBookType = cursor.getInt(index++);//11
		mLocalBookPath = cursor.getString(index++);//12
		mUpdateTime = cursor.getLong(index++);//13

		mBookLargeType = cursor.getString(index++);//14
		mTotalCount = cursor.getInt(index++);//15
		mUpdateTitle = cursor.getString(index++);//16
		mReadCount = cursor.getInt(index++);//17
		mOrder = cursor.getInt(index++);//18
		mSubRecordTime = cursor.getLong(index++);//19
		// initBooktype runs right after the small type is read; it may OR the upload flag into the
		// mBookState read a few columns earlier.
		mBookSmallType = cursor.getInt(index++);//20
		initBooktype();
		mIntegrity = cursor.getInt(index++);//21

		mSourceType = cursor.getInt(index++);//22

		mBaoyueCount = cursor.getInt(index++);//23
		mBaoyueAction = cursor.getInt(index++);//24
		mBaoyueViewUrl = cursor.getString(index++);//25
		mBaoyueDelUrl = cursor.getString(index++);//26
		mInfo = cursor.getString(index++);//27
		mNonce = cursor.getString(index++);//28
		mBaoyueUpdate = cursor.getLong(index++);//29
		mUpdateCount = cursor.getInt(index++);//30
		mCorner = cursor.getInt(index++);//31

		mLocalUpdateTime = cursor.getLong(index++);//32
		mProgressTime = cursor.getLong(index++);//33
		mTotalPercent = cursor.getDouble(index++);//34
		mZoneType = cursor.getInt(index++);//35
		mIsRecommendBook = cursor.getInt(index++);//36
		mAnchor = cursor.getString(index++);//37

		mRelateType = cursor.getInt(index++);//38
		mRelateId = cursor.getString(index++);//39
		mBookFreeReadFromNewWelfare = cursor.getInt(index++);//40
		mTtsDisabled = cursor.getInt(index++);//41
		mOverDue = cursor.getInt(index++); //42

		// A large type of "book" in any case forces the book state before the style is derived;
		// other values leave mEntryState at its default 0 and mEntryStyle null.
		if ("book".equalsIgnoreCase(mBookLargeType)) {
			mEntryState = Subscribe.ENTRY_STATUS_BOOK;
		}

		switch (mEntryState) {
		case Subscribe.ENTRY_STATUS_BOOK:
			mEntryStyle = "8";
			break;
		case Subscribe.ENTRY_STATUS_MAGAZINE:
			mEntryStyle = "9";
			break;
		default:
			break;
		}

		mIsSubscribed = true;
		mIsSubscribeable = true;
	}

	/**
	 * Reads SubCenterProjection by literal index, out of column order. mState is replaced with the
	 * stored status column, so flags set before do not survive.
	 */
	private void parseSubCenterCursor(Cursor cursor) {
		_ID = cursor.getInt(0);
		mId = cursor.getString(1);
		mTitle = cursor.getString(2);
		mContent = cursor.getString(3);
		mLinkAlernate = cursor.getString(4);
		mLinkConver = cursor.getString(5);
		mLinkConverThumbnail = cursor.getString(6);
		mLinkConverState = cursor.getInt(7);
		// Read as a double and narrowed to the float mRank.
		mRank = (float) cursor.getDouble(10);
		mEntryStyle = cursor.getString(8);
		mEntryState = cursor.getInt(9);
		mLinkPreview = cursor.getString(11);
		mIsSubscribeable = cursor.getInt(12) != 0;
		mIsSubscribed = cursor.getInt(13) != 0;
		mBookInfo = cursor.getString(19);
		mState = cursor.getInt(20);
		mSubCount = cursor.getInt(21);
		mBookState = cursor.getInt(16);
		mBookAuthor = cursor.getString(17);
		mBookCategory = cursor.getString(18);
		mCustomType = cursor.getString(14);
		mCustomId = cursor.getString(15);
		mCustomHref = cursor.getString(22);
		mCustomDesc = cursor.getString(32);
		mSubType = cursor.getInt(33);
		mBookType = cursor.getInt(23);
		mBookMime = cursor.getString(24);
		mBookSubMime = cursor.getString(25);
		mBookSize = cursor.getLong(26);
		mBookNewPoint = cursor.getInt(27);
		mBookDownloadTimes = cursor.getLong(28);
		mBookSharer = cursor.getString(29);
		mBookSharerUserId = cursor.getString(30);
		mAR = cursor.getString(31);

		// Only fills the style when the column was null: "8" for books, "9" for magazines.
		if (this.mEntryStyle == null) {
			switch (mEntryState) {
			case Subscribe.ENTRY_STATUS_BOOK:
				mEntryStyle = "8";
				break;
			case Subscribe.ENTRY_STATUS_MAGAZINE:
				mEntryStyle = "9";
				break;
			default:
				break;
			}
		}
		
		// isLocalSDCardBook depends on mBookType read above; for such books the custom href column
		// holds the local path, which getCustomization_SubHref and getBookPath then use.
		if(isLocalSDCardBook()){
			mLocalBookPath=mCustomHref;
		}
        
		mBookPrice = cursor.getInt(34);
		mBookNPrice = cursor.getInt(35);
		mBookWPrice = cursor.getInt(43);
		mBookNWPrice = cursor.getInt(44);
		mBookRecomContent = cursor.getString(36);
		mBookLiveStyle = cursor.getInt(37);
		mSummary = cursor.getString(38);
		mBookCategoryCount = cursor.getInt(39);
		mTips = cursor.getString(40);
		mBookBaoYueId = cursor.getString(41);
		mBookFreeReadId = cursor.getString(42);
		// The click event is kept as raw JSON text here; getDaClick parses it on first request.
		mBookDaClickString = cursor.getString(45);
		mBookDiscountDesc = cursor.getString(46);
		mBookDiscountExpiring = cursor.getLong(47);
		// initBooktype runs last and may override the mBookType read from column 23.
		mBookSmallType = cursor.getInt(48);
        initBooktype();
	}

	/**
	 * Copies every server-side field from a feed entry, overwriting earlier values. Order matters:
	 * mEntryState is set before isBookOrMagazine is asked, and the cover state comes from the
	 * cover link, falling back to the thumbnail link.
	 */
	public void copyFrom(ATOMEntry feedEntry) {
		mId = feedEntry.getId();
		mTitle = feedEntry.getTitle();
		mTips = feedEntry.getTips();
		//目录接口保存category字段
        mCategory = feedEntry.getCategory();
		mContent = feedEntry.getContent();
		mLinkConver = feedEntry.getLinkUrl(ATOMLink.ATOMLinkType.EConver);
		mLinkConverThumbnail = feedEntry
				.getLinkUrl(ATOMLink.ATOMLinkType.EConverThumbnail);
		ATOMLink tmpLink = feedEntry
				.getLink(ATOMLink.ATOMLinkType.EConver);
		if (tmpLink != null) {
			// parseConverState also sets mBgColor and mConfig from whichever link is used.
			mLinkConverState = parseConverState(tmpLink);
		} else {
			mLinkConverState = parseConverState(feedEntry
					.getLink(ATOMLink.ATOMLinkType.EConverThumbnail));
		}
		mEntryStyle = feedEntry.getEntryStatusName();
		mEntryState = parseEntryStatus(feedEntry.getEntryStatusType());
		mCustomType = feedEntry.getCustomizationTypeText();
		mCustomId = feedEntry.getCustomizationTimes();
		mCustomHref = feedEntry.getCustomizationSubHref();
		mCustomDesc = feedEntry.getCustomizationDesc();
		// When the entry has no alternate link, the preview link is used as mLinkAlernate, which
		// isSubCategory then sees as non-empty.
		mLinkAlernate = feedEntry.getLinkUrl(ATOMLink.ATOMLinkType.EAlernate);
		if(TextUtils.isEmpty(mLinkAlernate)){
		    mLinkAlernate = feedEntry.getLinkUrl(ATOMLink.ATOMLinkType.ESubPreview);
		}
		mRank = (float) feedEntry.getRankingScore();
		mSubCount = feedEntry.getSubscribeTimes();
		mSubClicks = feedEntry.getSubscribeClicks();
		mSubClicksCount = feedEntry.getSubscribeClicksCount();
		mAccessTimes = feedEntry.getAccessTimes();
		mAccessGenTieTimes = feedEntry.getAccessTimes();
		mSummary = feedEntry.getSummary();
		mUpdateFreq = feedEntry.getUpdateFrequency();
		mLatestAid = feedEntry.getLatestAid();
		ATOMUpdated updated = feedEntry.getUpdated();
		if (updated != null) {
			mUpdated = updated.getTime();
		}
		mIsSubscribed = feedEntry.isSubscribed();
		mNeedUpdate = feedEntry.isNeedUpdate();

		// Clears the cached JSON so getBookInfo rebuilds it from the new name array; the call is
		// made for its cache fill, and the return value is not used.
		mBookInfo = null;
		mBookInfoNames = feedEntry.getBookInfoNames();
		getBookInfo();

		// For books and magazines these ids are set again with the checked variants further down,
		// so for those entries the later values win.
		mBookBaoYueId = feedEntry.getBookId(false);
		mBookBaoYueFreeId = feedEntry.getUBookId(false);
		mBookFreeReadId = feedEntry.getVBookId();
		mAR = feedEntry.getArtist();
		mGroupId = feedEntry.getGroupId();
		mGroupName = feedEntry.getGroupName();
		mLogoHref = feedEntry.getLogoHref();
		// mSubType is rewritten here to exactly SUB_TYPE_MAG or 0, discarding any other bits.
		if (feedEntry.isMagazine()) {
			mSubType = SUB_TYPE_MAG;
		} else {
			mSubType = 0;
		}

		// Book and magazine entries take author, small type and state bits from the entry;
		// initBooktype must follow the small type, and parseBookState then assigns mBookState
		// wholesale with its own upload check.
		if (isBookOrMagazine()) {
			mBookAuthor = feedEntry.getAuthorName();
			mBookTranslator = feedEntry.getBookTranslator();
			mBookSmallType = feedEntry.getBookSmallType();
			initBooktype();
			mBookState = parseBookState(feedEntry);
			mBookSecState = parseBookSecState(feedEntry);
			ATOMLink tmpTxtLink = feedEntry
					.getOriginalLink();
			if (tmpTxtLink != null) {
				mBookMime = tmpTxtLink.getMime();
				mBookSubMime = tmpTxtLink.getSubMime();
				mBookLiveStyle = tmpTxtLink.getBookLiveStyle();
			}
			ATOMLink hardCopyLink = feedEntry
					.getBookLink();
			if (hardCopyLink != null) {
				mBookBuyHardCopyHref = hardCopyLink.getHref();
			}
			mBookPayDesc = feedEntry.getBookPayDesc();
			mBookLimitedFreeBegin = feedEntry.getBookReduceBegin();
			mBookLimitedFreeEnd = feedEntry.getBookReduceEnd();

			mBookSalesBegin = feedEntry.getBookSalesBegin();
			mBookSalesEnd = feedEntry.getBookSalesEnd();
			
			mBookShareBegin = feedEntry.getBookShareBegin();
			mBookShareEnd = feedEntry.getBookShareEnd();
			mIsBookBought = feedEntry.isBookOwned();

		} else {
			// For other entries, SinaIAsk and BaiduWenku customizations become book entries with a
			// format-derived mBookType; for example a docx file from BaiduWenku gives 4 | 0x1000 =
			// 0x1004.
			if (mCustomType != null) {
				CustomizationType customizationType = getCustomizationType();
				switch (customizationType) {
				case SinaIAsk:
				case BaiduWenku:
					mEntryState = ENTRY_STATUS_BOOK;
					mBookMime = feedEntry.getFileFormat();
					mBookSubMime = null;
					mBookState = parseLocalBookState(feedEntry);
					mBookType = getLocalBookType(mBookMime, customizationType);
					break;
				default:
				}
			}
			// copyFrom only ORs the custom-content bit in; it does not clear a bit set earlier.
			if (feedEntry.isCustomContent()) {
				mState |= STATE_IS_CUSTOM_CONTENT;
			}
		}
		// Marks the object as filled from a complete feed entry; isFullInfo returns this and it is
		// parcelled.
		isFullInfo = true;
		
		//订阅分类是否可订阅
		mIsSubscribeable = feedEntry.hasSubscribeLink();

		mCommentHref = feedEntry.getLinkUrl(ATOMLink.ATOMLinkType.EComment);
		mCommentNewHref = feedEntry.getLinkUrl(ATOMLink.ATOMLinkType.ECommentNew);
		mAccessHref = feedEntry.getAccessText();
		mAccessNewHref = feedEntry.getNewCommentLink();
		mRankHref = feedEntry.getRankHref();
		mRelatedHref = feedEntry.getLinkUrl(ATOMLink.ATOMLinkType.ERelated);

		mAuthorProfile = feedEntry.getAuthorProfile();

		// Second block of book-only fields; mBookCategory gets the same getCategory value already
		// stored in mCategory above.
		if (isBookOrMagazine()) {
			mBookDetailHref = feedEntry
					.getLinkUrl(ATOMLink.ATOMLinkType.EBookDetail);
			mBookPublicher = feedEntry.getBookPublisher();
			mBookSize = feedEntry.getBookSize();
			mBookPrice = feedEntry.getBookPrice();
			mBookNPrice = feedEntry.getBookNPrice();
			mBookWPrice = feedEntry.getBookWPrice();
			mBookNWPrice = feedEntry.getBookNWPrice();
			mBookCategory = feedEntry.getCategory();
			mBookAuthorizer = feedEntry.getBookAuthorizer();
			mBookKeyName = feedEntry.getBookKeyName();
			mBookUpdated = feedEntry.getBookPayTime();
			mBookLatestSection = feedEntry.getBookLatestSection();
			mBookAllNeedBuy = feedEntry.getBookAllNeedBuy();
			mBookNewPoint = feedEntry.getBookNewPoint();
			mBookDownloadTimes = feedEntry.getBookDownloadTimes();
			mBookSharer = feedEntry.getBookSharer();
			mBookSharerUserId = feedEntry.getBookSharerUserId();
			mBookPrivacy = feedEntry.getBookPrivacy();
			mBookPriceString = feedEntry.getBookPriceString();

			mBookWords = feedEntry.getBookWords();
			mBookTotalArticleCount = feedEntry.getBookTotalArticleCount();
			mBookBaoYueId = feedEntry.getBookIdChecked();
			mBookBaoYueFreeId = feedEntry.getUBookIdChecked();
			mBookFreeReadId = feedEntry.getVBookId();

			ATOMLink prewLink = feedEntry.getLink(ATOMLink.ATOMLinkType.EBookPreview);

			if (prewLink != null) {
				mLinkBookPreview = prewLink.getHref();
				mBookPreviewMime = prewLink.getMime();
			}

			ATOMLink payInfoLink = feedEntry.getLink(ATOMLink.ATOMLinkType.EBookPayInfo);
			if (payInfoLink != null) {
				mLinkBookPayInfo = payInfoLink.getHref();
			}
			mBookRecomContent = feedEntry.getBookRecomContent();
			mBookDiscountDesc = feedEntry.getBookDiscountDesc();
			mBookDiscountExpiring = feedEntry.getBookDiscountExpiring();
			mBookActivityId = feedEntry.getBookActivityId();
			mBookActivityDesc = feedEntry.getBookActivityDesc();
			mIsBookInCart = feedEntry.isBookInCart();
			mTheme = feedEntry.getBookTheme();
			mPromotionType = feedEntry.getPromotionType();
			mPromotionInfo = feedEntry.getPromotionInfo();
		}

		mLabels = feedEntry.getLabels();
		mChapterName = feedEntry.getChapterName();
		mChapterUpdate = feedEntry.getChapterUpdate();
		mBookCategoryCount = feedEntry.getCategoryCount();
        // 有专题内容的子分类
        if (feedEntry.getSpecialEntries() != null && feedEntry.getSpecialEntries().size() > 0) {
            // Each special entry becomes a child Subscribe through the feed-entry constructor,
            // which runs copyFrom on it; with no entries mSpecialList stays null rather than
            // empty.
            List<ATOMEntry> atomList = feedEntry.getSpecialEntries();
            mSpecialList = new ArrayList<>();
            for (int i = 0; i < atomList.size(); i++) {
                Subscribe specialList = new Subscribe(atomList.get(i));
                mSpecialList.add(specialList);
            }
        }

		// A topic tag sets the special-topic bit in mState and records its type; without a tag the
		// bit is left as it was.
		if (feedEntry.hasZhuantiTag()) {
			setSpeicalTopic(true);
			mSpecialType = feedEntry.getZhuantiType();
		}
		
		// Anchor, collection, speech and expiry fields are copied for every entry type, not just
		// books.
		mAnchor = feedEntry.getAnchor();
		//集合相关信息
		mRelateType = feedEntry.getRelateType();
		mRelateId = feedEntry.getRelateId();
		
		mTtsDisabled = feedEntry.getTtsDisabled();
		
		mOverDue = feedEntry.getOverDue();
	}

	/**
	 * Id checks against the pseudo-source constants; a null mId gives false because equals is
	 * called on the constant.
	 */
	public boolean isHeadline() {
		return SUB_HEADLINE_ID.equals(mId);
	}
	
	public boolean isHeadlineDiscover(){
		return SUB_HEADLINE_DISCOVER_ID.equals(mId);
	}
	
	public boolean isOfflineSubscribe() {
		return SUB_OFFLINE_ID.equals(mId);
	}

	public boolean isFavoriteSubscribe() {
		return SUB_FAVORITE_ID.equals(mId);
	}

	public boolean isRecentSubscribe(){
		return SUB_RECENT_ID.equals(mId);
    }

	/**
	 * Maps a file extension such as "txt" or "pdf" to a numeric book type, first by its leading
	 * letter, then by the full string. An empty or unmatched format becomes -65536, so the result
	 * is never 0 and isLocalBook holds. BaiduWenku ORs in 0x1000 and SinaIAsk 0x2000, the bits
	 * isBaiduWenku and isSinaiask test; for example "xls" with SinaIAsk gives 7 | 0x2000 = 0x2007.
	 */
	private static int getLocalBookType(String format,
			CustomizationType customization) {
		int bookType = 0;
		if (!TextUtils.isEmpty(format)) {
			switch (format.charAt(0)) {
			case 't': {
				if ("txt".equals(format)) {
					bookType = 1;
				}
				break;
			}
			case 'u': {
				if ("umd".equals(format)) {
					bookType = 2;
				}
				break;
			}
			case 'd': {
				if ("doc".equals(format)) {
					bookType = 3;
				} else if ("docx".equals(format)) {
					bookType = 4;
				}
				break;
			}
			case 'p': {
				if ("ppt".equals(format)) {
					bookType = 5;
				} else if ("pptx".equals(format)) {
					bookType = 6;
				} else if ("pdf".equals(format)) {
					bookType = 9;
				}
				break;
			}
			case 'x': {
				if ("xls".equals(format)) {
					bookType = 7;
				} else if ("xlsx".equals(format)) {
					bookType = 8;
				}
				break;
			}
			case 'e': {
				if ("epub".equals(format)) {
					bookType = 16;
				}
				break;
			}
			default:
				break;
			}
		}
		if (bookType == 0) {
			bookType = -65536;
		}
		if (customization != null) {
			switch (customization) {
			case BaiduWenku:
				bookType |= 0x1000;
				break;
			case SinaIAsk:
				bookType |= 0x2000;
				break;
			default:
			}
		}
		return bookType;
	}

	/**
	 * Maps the parsed feed status to the stored ENTRY_STATUS_* code; unlisted types fall back to
	 * news.
	 */
	private static int parseEntryStatus(PRISATOMEntryStatus.EntryStatusType type) {
		int entryState = ENTRY_STATUS_NEWS;
		switch (type) {
		case ENews:
			entryState = ENTRY_STATUS_NEWS;
			break;
		case EAlbum:
			entryState = ENTRY_STATUS_ALBUM;
			break;
		case EPIC_News:
			entryState = ENTRY_STATUS_PIC_NEWS;
			break;
		case EMBlog:
			entryState = ENTRY_STATUS_MBLOG;
			break;
		case EIStyle:
			entryState = ENTRY_STATUS_ISTYLE;
			break;
		case EForum:
			entryState = ENTRY_STATUS_FORUM;
			break;
		case EEnglish:
			entryState = ENTRY_STATUS_ENGLISH;
			break;
		case EBook:
			entryState = ENTRY_STATUS_BOOK;
			break;
		case EMagazine:
			entryState = ENTRY_STATUS_MAGAZINE;
			break;
		case EVideo:
			entryState = ENTRY_STATUS_VIDEO;
			break;
		case ENewsPaper:
			entryState = ENTRY_STATUS_NEWSPAPER;
			break;
		case ECollection:
			entryState = ENTRY_STATUS_COLLECTION;
			break;
		case EAudio:
			entryState = ENTRY_STATUS_AUDIO;
			break;
		case EGuessLike:
			entryState = ENTRY_STATUS_GUESSLIKE;
			break;
		case EHeadline:
			entryState = ENTRY_STATUS_HEADLINE;
			break;
		case ERss:
			entryState = ENTRY_STATUS_RSS;
			break;
		case ERankingList:
			entryState = ENTRY_STATUS_RANKING_LIST;
			break;
		case EDailBest:
			entryState = ENTRY_STATUS_DAILY_BEST;
			break;
		case EOicture:
			entryState = ENTRY_STATUS_ONE_PICTURE;
			break;

		default:
			entryState = ENTRY_STATUS_NEWS;
			break;
		}
		return entryState;
	}

	/**
	 * Packs four server values into the mBookState layout. Each value is shifted to its slot and
	 * masked, so anything too large is cut off: vip 17 keeps only 1, and payment 3 shifted by 8
	 * keeps only the 0x100 bit.
	 */
	private static int parseBookState(int vip, int serialNo, int payment,
			int recommend) {
		return  (vip & BOOK_STATE_VIP)
				| ((serialNo << 4) & BOOK_STATE_INTEGRITY)
				| ((payment << 8) & BOOK_STATE_PAYMENT)
				| ((recommend << 9) & BOOK_STATE_RECOMMAND);
	}

	/**
	 * Same packing as the private overload, then adds flags read from the entry: limited free,
	 * sales, share, upload, perfect, deleted and original, followed by mime support and download
	 * need.
	 */
	public static int parseBookState(ATOMEntry feedEntry) {
		int state = 0;
		state = (feedEntry.getBookVip() & BOOK_STATE_VIP)
				| ((feedEntry.getBookIntegrity() << 4) & BOOK_STATE_INTEGRITY)
				| ((feedEntry.getBookPayment() << 8) & BOOK_STATE_PAYMENT)
				| ((feedEntry.getBookRecommend() << 9) & BOOK_STATE_RECOMMAND);
		if (feedEntry.hasBookReduce()) {
			state |= BOOK_STATE_LIMITED_FREE;
		}
		if(feedEntry.hasBookSales()){
			state |= BOOK_STATE_HAVE_SALES;
		}
		
		if(feedEntry.hasBookShare()){
			state|=BOOK_STATE_HAVE_SHARE;
		}
				
		if (feedEntry.isBookUpload()) {
			state |= BOOK_STATE_IS_UPLOAD;
		}
		if (feedEntry.isBookPerfect()) {
			state |= BOOK_STATE_IS_PERFECT;
		}
		
		if (feedEntry.isBookDeleted()) {
			state |= BOOK_STATE_IS_DELETE;
		}		
		if (feedEntry.isBookOriginal()) {
			state |= BOOK_STATE_IS_ORIGINAL;
		}
		ATOMLink linkBook = feedEntry
				.getOriginalLink();
		// A mime the app already handles adds nothing; otherwise a preferred-mime match adds
		// NEW_SUPPORT and a miss adds NOT_SUPPORT, which getBookStatus turns into 32 and 16.
		if (linkBook != null) {
			String mime = linkBook.getMime();
			String subMime = linkBook.getSubMime();
			boolean isSupport = ProtocolUtil.isKnownModule(mime, subMime);
			boolean isSupportNew = ProtocolUtil.matchesPrefMime(mime, subMime);
			if (!isSupport) {
				if (isSupportNew) {
					state |= BOOK_STATE_NEW_SUPPORT;
				} else {
					state |= BOOK_STATE_NOT_SUPPORT;
				}
			}
		}
		// Download-need flags are set only for subscribed entries; state 2 adds NEED_UPDATE, 8
		// adds NEED_DOWN, and any other value adds neither.
		if (feedEntry.isSubscribed()) {
			switch (feedEntry.getDownloadState()) {
			case 2:
				state |= BOOK_STATE_NEED_UPDATE;
				break;
			case 8:
				state |= BOOK_STATE_NEED_DOWN;
				break;
			default:
				break;
			}
		}

		return state;
	}

	/**
	 * Builds mBookSecState, where each server flag equal to 1 turns on one bit; for example
	 * autoBuy 1, follow 0 and open 1 give 0x1 | 0x4 = 0x5.
	 */
	private static int parseBookSecState(ATOMEntry feedEntry) {
		int state = 0;
		int autoBuy = feedEntry.getAutoBuy();
		int followType = feedEntry.getBookFollow();
		int open = feedEntry.getOpenComment();
		if (autoBuy == 1) {
			state = BOOK_SEC_STATE_AUTO_BUY;
		}
		if (followType == 1) {
			state |= BOOK_SEC_STATE_FOLLOW;
		}
		if (open == 1) {
			state |= BOOK_SEC_STATE_OPEN_COMMENT;
		}
		return state;
	}

	/**
	 * Both overloads return 0 regardless of input, so local books start with no book state bits.
	 */
	private static int parseLocalBookState(ATOMEntry feedEntry) {
		return 0;
	}

	private static int parseLocalBookState(String localBookPath) {
		return 0;
	}

	/**
	 * Bits of mLinkConverState from parseConverState. SHADOW and TITLESHOW are set when the link
	 * does not show them, so isLinkConverShadow and isLinkConverTitleShadow return true when their
	 * bit is clear.
	 */
	public static final int CONVER_STATUS_SHADOW = 0x10;// 底部渐变
	public static final int CONVER_STATUS_TITLESHOW = 0x20;// 不展示标题
	public static final int CONVER_STATUS_NEEDTRIM = 0x40;// 需要裁剪图片
	public static final int CONVER_STATUS_ISDEFAULTPIC = 0x80;// 是否是默认图

	/**
	 * Bit in mConfig; when set, isShowArticleTitle returns false.
	 */
	public static final int CONFIG_NOT_SHOW_ARITCLE_TITLE = 0x1;
	public static final int CONVER_STATUS_USEBG = 0x100;

	/**
	 * Server entry id, or one of the negative pseudo ids; equals and hashCode are based on it
	 * alone.
	 */
	private String mId;
	/**
	 * Database row id from cursors and parcels, separate from the server id mId.
	 */
	private int _ID;
	private String mTitle;
	private String mContent;
	private String mCategory;
	private int mNewOrOfflineArticleCount;// 离线订阅文章篇数和新文章篇数共用
	private String mLinkConver;
	private String mLinkConverThumbnail;
	private int mLinkConverState;
	/**
	 * Style code string; getEntry_Style derives it from mEntryState when it is null and keeps the
	 * result.
	 */
	private String mEntryStyle;
	/**
	 * Numeric ENTRY_STATUS_* code; many getters and the parcel layout branch on whether it is a
	 * book or magazine state.
	 */
	private int mEntryState;
	/**
	 * Customization type text, parsed again on each getCustomizationType call.
	 */
	private String mCustomType;
	private String mCustomId;
	private String mCustomDesc;
	private String mCustomHref;
	private String mLinkAlernate;
	private String mLinkPreview;
	private float mRank;
	private int mSubCount;
	private int mAccessTimes;
	private int mAccessGenTieTimes;
	private String mSummary;
	private String mUpdateFreq;
	private String mLatestAid;
	private String mLastViewAid;
	private long mUpdated;
	private boolean mIsSubscribed;
	private boolean mNeedUpdate;
	private int mSeq;
	private boolean mOffline;
	private int mOfflineLevel;
	private String mOldImage;
	private long mRefreshTime;
	private String mSlogan;
	/**
	 * Local book type: a format code in the low bits plus the 0x1000, 0x2000 or 0x4000 markers;
	 * any nonzero value makes isLocalBook true.
	 */
	private int mBookType;
	private String mAR;
	private String mPage2Url;
	private String mBookAuthor;
	/**
	 * Packed book flags; see the BOOK_STATE_* layout.
	 */
	private int mBookState;
	private int mBookSecState;
	private String mBookTranslator;
	private String mBookBuyHardCopyHref;
	private String mBookPayDesc;
	private String mBookMime;
	private String mBookSubMime;
	private String mLocalBookPath;
	private String mLocalBookDetail;
	/**
	 * Source-origin and account-binding flags (STATE_*), toggled by the setFrom*, setLabel,
	 * setSuggestion and account methods, and replaced wholesale by the sub-center and offline
	 * parsers.
	 */
	private int mState;
	private int mOffSubState;
	private String mOfflineSubInfo;
	private boolean isFullInfo;
	private boolean mIsSubscribeable;
	private String mCommentHref;
	private String mCommentNewHref;
	private String mAccessHref;
	private String mAccessNewHref;
	private String mRankHref;
	private String mRelatedHref;
	private String mBookDetailHref;
	private String mAuthorProfile;
	private String mBookPublicher;
	private long mBookSize;
	private String mBookCategory;
	private String mBookAuthorizer;
	private String mBookKeyName;
	
	private int mSourceType;

	private long mBookUpdated;
	private String mBookLatestSection;
	private int mBookAllNeedBuy;
	private String mLinkBookPreview;
	private String mLinkBookPayInfo;
	private String mBookPreviewMime;

	private String mBookBaoYueId;
	private int mBookLiveStyle;

	private String mBookBaoYueFreeId;
	private String mBookFreeReadId;

	private String mBookDaClickString;

	private DAEvent mDaClick;
	private DAEvent mDaShow;
	private String mTheme;
	private int mCorner;
	private int mGroupId;
	private String mGroupName;

	private long mBaoyueUpdate;
	private int mBaoyueCount;
	private int mBaoyueAction;
	private String mBaoyueViewUrl;
	private String mBaoyueDelUrl;
	private String mInfo;
	private String mNonce;

	private int mUpdateCount;
	private long mLocalUpdateTime;
	private int mIsRecommendBook;
	private String mSTag;

	/**
	 * Adapter view type; kept in memory only and not parcelled.
	 */
	private int mViewItemType = VIEW_TYPE_HORIZONTAL_LAYOUT;

	private long mProgressTime;
	private int mZoneType;
	private double mTotalPercent;
	private long mSubRecordTime;
	private String mSecId;
	private double mPercent;
	private int mUnReadCount;
	private int mTotalCount;
	private int mReadCount;
	private long mUpdateTime;
	private int mOrder;
	// 有声书	
	private int mIsAudioBook;
	private String mAnchor = "";
	
	private int mRelateType;
	private String mRelateId;
	
	private int mTtsDisabled;
	
	private int mOverDue;
	
	private String mBookDiscountDesc;
	private long mBookDiscountExpiring;

	private int mBookPrice;
	private int mBookNPrice;
	private int mBookWPrice;
	private int mBookNWPrice;
	private String mBookActivityId;
	private String mBookActivityDesc;
	private boolean mIsBookInCart;
    private String mPromotionType;
    private String mPromotionInfo;
    private int mBookFreeReadFromNewWelfare;

	String mPinyin = null;
	private boolean mIsBookBought;
	private int mBookCategoryCount;

	private int mConfig;

	private String mLogoHref; // 专辑Logo
	private int mSubType;
	private String mSubCategory;
    private String mSpecialEntryId;// 专题订阅源ID
    private String mSpecialTopicRootSubID;

	private List<Subscribe> mSpecialList; // 有专题内容的子分类
	private int mSpecialType;

	private String mBookCategoryUrl;
	private int mBookCategoryAction;
	private String mBookCategorySTag;

	private List<String> mLabels;
	private String mChapterName;
	private Date mChapterUpdate;
	private long mBookWords;
	private int mBookTotalArticleCount;
	private String mTips; // 书籍提示
	private String mSubClicks;
	private String mSubClicksCount;
    private int	mPAction;

	private int mBookPrivacy;
	private String mBookPriceString;
	private int mBookNewPoint;
	private long mBookDownloadTimes;
	private String mBookSharer;
	private String mBookSharerUserId;
	private int mIntegrity;
	private String mBookRecomContent;
	private long mBookLimitedFreeBegin;
	private long mBookLimitedFreeEnd;
	private long mBookSalesBegin;
	private long mBookSalesEnd;
	private long mBookShareBegin;
	private long mBookShareEnd;
	private String mBookTopicLinkText;

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTips() {
		return mTips;
	}
	
	public void setSpecialEntryId(String entryId) {
	    mSpecialEntryId = entryId;
	}
	
    public String getSpecialEntryId() {
        return mSpecialEntryId;
    }
    
    public int getBookSpecialType(){
        return mSpecialType;
    }

    public String getArticleTitle() {
		return mContent;
	}

	public List<String> getLabels() {
		return mLabels;
	}

	public List<Subscribe> getSpecialList() {
		return mSpecialList;
	}

	public int getGroupId() {
		return mGroupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	/**
	 * Prefers the recommendation text when present; getContentSelf returns the raw content
	 * instead.
	 */
	public String getContent() {
		if (!TextUtils.isEmpty(mBookRecomContent)) {
			return mBookRecomContent;
		} else {
			return mContent;
		}
	}

	public String getContentSelf() {
		return mContent;
	}	

	public void setContent(String content) {
		mContent = content;
	}

	public void setCategory(String category) {
		mCategory = category;
	}

	public String getCategory() {
		return mCategory;
	}

	public int getNewArticleCount() {
		return mNewOrOfflineArticleCount;
	}

	public void setNewArticleCount(int newArticleCount) {
		mNewOrOfflineArticleCount = newArticleCount;
	}

	public int getOfflineArticleCount() {
		return mNewOrOfflineArticleCount;
	}

	public int getOfflineState() {
		return mOffSubState;
	}

	public String getLink_Conver() {
		return mLinkConver;
	}
	private String mAccount;
	
	public String getAccount()
	{
	   return mAccount;
	}
	public void setmAccount(String account)
	{
	   mAccount=account;
	}

	/**
	 * Turns link display options into bits; a null link yields 0 and leaves mBgColor and mConfig
	 * as they were. For example a link without shadow that shows its title, needs no trim, is a
	 * default pic and uses no background gives 0x10 | 0x80 = 0x90.
	 */
	private int parseConverState(ATOMLink link) {
		int state = 0;
		if (link != null) {
			if (!link.isShadow()) {
				state = CONVER_STATUS_SHADOW;
			}
			if (!link.isTitleShow()) {
				state |= CONVER_STATUS_TITLESHOW;
			}
			if (link.isNeedTrim()) {
				state |= CONVER_STATUS_NEEDTRIM;
			}
			if (link.isDefaultPic()) {
				state |= CONVER_STATUS_ISDEFAULTPIC;
			}
			if (link.isUseBg()) {
				state |= CONVER_STATUS_USEBG;
			}
			mBgColor = link.getBgColor();
			mConfig = link.getConfig();
		}
		return state;
	}

	public int getLink_ConverState() {
		return mLinkConverState;
	}

	public void setLink_ConverState(int state) {
		mLinkConverState = state;
	}

	public boolean isLinkConverShadow() {
		return (mLinkConverState & CONVER_STATUS_SHADOW) == 0;
	}

	public boolean isLinkConverTitleShadow() {
		return (mLinkConverState & CONVER_STATUS_TITLESHOW) == 0;
	}

	public boolean isLinkConverNeedTrim() {
		return (mLinkConverState & CONVER_STATUS_NEEDTRIM) != 0;
	}

	public boolean isLinkConverDefaultPic() {
		return (mLinkConverState & CONVER_STATUS_ISDEFAULTPIC) != 0;
	}
	
	public boolean isUsebg() {
		return (mLinkConverState & CONVER_STATUS_USEBG) != 0;
	}

	private int mBgColor;

	public int getBgColor() {
		return mBgColor;
	}

	public String getCoverLogo() {
		return mLogoHref;
	}

	public void setCoverLogo(String href) {
		mLogoHref = href;
	}

	public String getSubTitle() {
		return null;
	}

	public void setLink_Conver(String link) {
		mLinkConver = link;
	}

	public String getLink_ConverThumbnail() {
		return mLinkConverThumbnail;
	}

	public void setLink_ConverThumbnail(String link) {
		mLinkConverThumbnail = link;
	}

	/**
	 * Fills the style on first call from the numeric state and keeps it, so a later setEntryState
	 * does not change a style already cached.
	 */
	public String getEntry_Style() {
		if (mEntryStyle == null) {
			mEntryStyle = PRISATOMEntryStatus.toCodeString(getEntryStatus_Type());
		}
		return mEntryStyle;
	}

	public void setEntry_Style(String style) {
		mEntryStyle = style;
	}

	public int getEntryState() {
		return mEntryState;
	}

	public void setEntryState(int state) {
		mEntryState = state;
	}

	/**
	 * Inverse of parseEntryStatus for part of the codes only; NEWSPAPER, COLLECTION, GUESSLIKE,
	 * HEADLINE and RANKING_LIST fall to the default and come back as ENews.
	 */
	public PRISATOMEntryStatus.EntryStatusType getEntryStatus_Type() {
		PRISATOMEntryStatus.EntryStatusType type = PRISATOMEntryStatus.EntryStatusType.ENews;
		int state = getEntryState();
        switch (state) {
			case ENTRY_STATUS_NEWS:
				type = PRISATOMEntryStatus.EntryStatusType.ENews;
				break;
			case ENTRY_STATUS_ALBUM:
				type = PRISATOMEntryStatus.EntryStatusType.EAlbum;
				break;
			case ENTRY_STATUS_PIC_NEWS:
				type = PRISATOMEntryStatus.EntryStatusType.EPIC_News;
				break;
			case ENTRY_STATUS_MBLOG:
				type = PRISATOMEntryStatus.EntryStatusType.EMBlog;
				break;
			case ENTRY_STATUS_ISTYLE:
				type = PRISATOMEntryStatus.EntryStatusType.EIStyle;
				break;
			case ENTRY_STATUS_FORUM:
				type = PRISATOMEntryStatus.EntryStatusType.EForum;
				break;
			case ENTRY_STATUS_ENGLISH:
				type = PRISATOMEntryStatus.EntryStatusType.EEnglish;
				break;
			case ENTRY_STATUS_VIDEO:
				type = PRISATOMEntryStatus.EntryStatusType.EVideo;
				break;
			case ENTRY_STATUS_BOOK:
				type = PRISATOMEntryStatus.EntryStatusType.EBook;
				break;
			case ENTRY_STATUS_MAGAZINE:
				type = PRISATOMEntryStatus.EntryStatusType.EMagazine;
				break;
			case ENTRY_STATUS_RSS:
				type = PRISATOMEntryStatus.EntryStatusType.ERss;
				break;
			case ENTRY_STATUS_AUDIO:
				type = PRISATOMEntryStatus.EntryStatusType.EAudio;
				break;
			case ENTRY_STATUS_DAILY_BEST:
				type = PRISATOMEntryStatus.EntryStatusType.EDailBest;
				break;
			case ENTRY_STATUS_ONE_PICTURE:
				type = PRISATOMEntryStatus.EntryStatusType.EOicture;
				break;
			default:
				type = PRISATOMEntryStatus.EntryStatusType.ENews;
				break;
		}
		return type;
	}

	private static CustomizationType parseCustomizationType(
			String customization_type) {
		return ATOMEntry.parseCustomizationType(customization_type);
	}

	public int getState() {
		return mState;
	}

	public int getConfig() {
		return mConfig;
	}

    /**
     * True unless bit 0x1 of mConfig is set; mConfig comes from the cover link or the my-subscribe
     * cursor.
     */
    public boolean isShowArticleTitle() {
        return (mConfig & CONFIG_NOT_SHOW_ARITCLE_TITLE) == 0;
    }

    public int getSubType() {
		return mSubType;
	}

    public void setSubType(int subType) {
        mSubType = subType;
    }

    public boolean isTypeMag() {
	    return (mSubType & SUB_TYPE_MAG) != 0;
    }

    /**
     * Book sets mSubType to 0 and Subscribe sets it to SUB_TYPE_MAG; any other category leaves it
     * unchanged.
     */
    public void setDataCategory(DataCategory dataCategory) {
        if (dataCategory == DataCategory.Book) {
            mSubType = 0;
        } else if (dataCategory == DataCategory.Subscribe) {
            mSubType = SUB_TYPE_MAG;
        }
    }

	private JSONObject mSloganJSON;

	/**
	 * Parses mSlogan once and caches the object; bad JSON is ignored and leaves the cache null, so
	 * the next call tries again. Once a cache exists, later changes to mSlogan are not seen here.
	 */
	private JSONObject getSloganJSON() {
		if (!TextUtils.isEmpty(mSlogan) && mSloganJSON == null) {
			try {
				mSloganJSON = new JSONObject(mSlogan);
			} catch (JSONException e) {
			}
		}
		return mSloganJSON;
	}

	public String getSloganString() {
		return mSlogan;
	}

	public void setSloganString(String slogan) {
		mSlogan = slogan;
	}

	/**
	 * Reads the vertical image under "vimg"; returns null when the slogan is empty, unparsable or
	 * lacks that object.
	 */
	public ImageInfo getSloganImageInfo() {
		ImageInfo imageInfo = null;
		JSONObject jSlogan = getSloganJSON();
		if (jSlogan != null) {
			JSONObject jImage = jSlogan.optJSONObject(JSON_VERTICAL_IMAGE);
			if (jImage != null) {
				imageInfo = new ImageInfo(jImage);
			}
		}
		return imageInfo;
	}

	public String getSloganLogo() {
		String result = null;
		JSONObject jSlogan = getSloganJSON();
		if (jSlogan != null) {
			result = jSlogan.optString(JSON_LOGO_URL);
		}
		return result;
	}

	/**
	 * Returns -1 when there is no slogan or no bgColor; setSubscribeFeedArgs stores the color as a
	 * decimal string, which optInt converts back to a number.
	 */
	public int getSloganBgColor() {
		int result = -1;
		JSONObject jSlogan = getSloganJSON();
		if (jSlogan != null) {
			result = jSlogan.optInt(JSON_TITLE_BG_COLOR, -1);
		}
		return result;
	}

	public int getSloganSepColor() {
		int result = -1;
		JSONObject jSlogan = getSloganJSON();
		if (jSlogan != null) {
			result = jSlogan.optInt(JSON_TITLE_SEP_COLOR, -1);
		}
		return result;
	}

	private JSONObject mOfflineSubJSON;

	/**
	 * Same parse-once cache as getSloganJSON, but over mOfflineSubInfo.
	 */
	private JSONObject getOfflineSubJSON() {
		if (!TextUtils.isEmpty(mOfflineSubInfo) && mOfflineSubJSON == null) {
			try {
				mOfflineSubJSON = new JSONObject(mOfflineSubInfo);
			} catch (JSONException e) {
			}
		}
		return mOfflineSubJSON;
	}

	/**
	 * The template parameter string from the offline info; optString yields an empty string when
	 * the key is missing, and null comes back only when the info itself is absent.
	 */
	public String getTmplateParam() {
		String result = null;
		JSONObject jSlogan = getOfflineSubJSON();
		if (jSlogan != null) {
			result = jSlogan.optString(JSON_TEMPLATE_PARAM);
		}
		return result;
	}

	public int getTitleBgColor() {
		int result = -1;
		JSONObject jSlogan = getOfflineSubJSON();
		if (jSlogan != null) {
			result = jSlogan.optInt(JSON_TITLE_BG_COLOR, -1);
		}
		return result;
	}

	public int getTitleSepColor() {
		int result = -1;
		JSONObject jSlogan = getOfflineSubJSON();
		if (jSlogan != null) {
			result = jSlogan.optInt(JSON_TITLE_SEP_COLOR, -1);
		}
		return result;
	}

	public ImageInfo getBannerImageInfo() {
		ImageInfo imageInfo = null;
		JSONObject jSlogan = getOfflineSubJSON();
		if (jSlogan != null) {
			JSONObject jImage = jSlogan.optJSONObject(JSON_BANNER_VERTICAL);
			if (jImage != null) {
				imageInfo = new ImageInfo(jImage);
			}
		}
		return imageInfo;
	}
	

	public ImageInfo getVerticalImageInfo() {
		ImageInfo imageInfo = null;
		JSONObject jSlogan = getSloganJSON();
		if (jSlogan != null) {
			JSONObject jImage = jSlogan.optJSONObject(JSON_VERTICAL_IMAGE);
			if (jImage != null) {
				imageInfo = new ImageInfo(jImage);
			}
		}
		return imageInfo;
	}
	public String getLogoUrl() {
		String result = null;
		JSONObject jSlogan = getOfflineSubJSON();
		if (jSlogan != null) {
			result = jSlogan.optString(JSON_LOGO_URL);
		}
		return result;
	}

	public String getOfflineSubscribeInfo() {
		return mOfflineSubInfo;
	}

	public void setOfflineSubscribeInfo(String offlineSubInfo) {
		mOfflineSubInfo = offlineSubInfo;
	}

	/**
	 * Serialises feed display settings into mSlogan as JSON with keys bgColor, sepColor, logo and,
	 * when present, vimg; the colors are written as decimal strings. An existing mSloganJSON cache
	 * is not cleared.
	 */
	public void setSubscribeFeedArgs(ATOMFeedMetadata feedMetadata) {
		String tmpBgColor = String.valueOf(feedMetadata.getBackgroundColor());
		String tmpSepColor = String.valueOf(feedMetadata.getSeparatorColor());
		String tmpLogoUrl = feedMetadata.getLogoUrl();
		JSONObject tmpVerticalImage = null;
		ImageInfo verticalImageInfo = feedMetadata.getBackgroundImage();
		if (verticalImageInfo != null) {
			tmpVerticalImage = verticalImageInfo.getJSONObject();
		}
		JSONObject jOutput = new JSONObject();
		try {
			jOutput.put(JSON_TITLE_BG_COLOR, tmpBgColor);
			jOutput.put(JSON_TITLE_SEP_COLOR, tmpSepColor);
			jOutput.put(JSON_LOGO_URL, tmpLogoUrl);
			if (tmpVerticalImage != null) {
				jOutput.put(JSON_VERTICAL_IMAGE, tmpVerticalImage);
			}
		} catch (JSONException e) {
		}
		mSlogan = jOutput.toString();
	}

	/**
	 * Builds mOfflineSubInfo the same way plus tParam, and adds the banner under bv only for
	 * special topics, so the special-topic bit must be set before this call for the banner to be
	 * kept.
	 */
	public void setSubscribeOfflineFeedArgs(ATOMFeedMetadata feedMetadata) {
		String tmpTemplateParam = feedMetadata.getTemplateParam();
		String tmpBgColor = String.valueOf(feedMetadata.getBackgroundColor());
		String tmpSepColor = String.valueOf(feedMetadata.getSeparatorColor());
		String tmpLogoUrl = feedMetadata.getLogoUrl();
		JSONObject tmpVerticalImage = null;
		ImageInfo verticalImageInfo = feedMetadata.getBackgroundImage();
		if (verticalImageInfo != null) {
			tmpVerticalImage = verticalImageInfo.getJSONObject();
		}
		JSONObject tmpBannerImage = null;
		if (isSpecialTopic()) {
			ImageInfo bannerImageInfo = feedMetadata.getBannerImage();
			if (bannerImageInfo != null) {
				tmpBannerImage = bannerImageInfo.getJSONObject();
			}
		}
		JSONObject jOutput = new JSONObject();
		try {
			jOutput.put(JSON_TEMPLATE_PARAM, tmpTemplateParam);
			jOutput.put(JSON_TITLE_BG_COLOR, tmpBgColor);
			jOutput.put(JSON_TITLE_SEP_COLOR, tmpSepColor);
			jOutput.put(JSON_LOGO_URL, tmpLogoUrl);
			if (tmpVerticalImage != null) {
				jOutput.put(JSON_VERTICAL_IMAGE, tmpVerticalImage);
			}
			if (tmpBannerImage != null) {
				jOutput.put(JSON_BANNER_VERTICAL, tmpBannerImage);
			}
		} catch (JSONException e) {
		}
		mOfflineSubInfo = jOutput.toString();
	}

	public boolean isCustomContent() {
		return (mState & STATE_IS_CUSTOM_CONTENT) != 0;
	}

	/**
	 * Each flag setter from here on ORs its bit in or masks it out of mState, leaving the other
	 * bits untouched.
	 */
	public void setSpeicalTopic(boolean isSpeicalTopic) {
		if (isSpeicalTopic) {
			mState |= STATE_IS_SPECIAL_TOPIC;
		} else {
			mState &= ~STATE_IS_SPECIAL_TOPIC;
		}
	}
	
	public void setSpecialTopicRootSubID(String rootSubID) {
	    mSpecialTopicRootSubID = rootSubID;
	}
	
	public String getSpecialTopicRootSubID() {
	    return mSpecialTopicRootSubID;
	}

	public boolean isSpecialTopic() {
		return (mState & STATE_IS_SPECIAL_TOPIC) != 0;
	}
	
	public void setFromShareList(boolean isFromShareList) {
		if (isFromShareList) {
			mState |= STATE_IS_FROM_SHARE_LIST;
		} else {
			mState &= ~STATE_IS_FROM_SHARE_LIST;
		}
	}
	
	public boolean isFromShareList() {
		return (mState & STATE_IS_FROM_SHARE_LIST) != 0;
	}
	
	public void setFromPush(boolean isFromPush){
	    if(isFromPush){
	        mState |= STATE_IS_FROM_PUSH;
	    } else{
	        mState &= ~STATE_IS_FROM_PUSH;
	    }
	}
	
	public boolean isFromPush(){
	    return (mState & STATE_IS_FROM_PUSH) != 0;
	}

    public boolean isFromHeadline() {
        return (mState & STATE_FROM_HEADLINE) != 0;
    }

    public void setFromHeadline(boolean isFromHeadline) {
        if (isFromHeadline)
            mState |= STATE_FROM_HEADLINE;
        else
            mState &= ~STATE_FROM_HEADLINE;
    }

	public boolean isFromFlow() {
		return (mState & STATE_IS_FROM_FLOW) != 0;
	}
	
	public void setFromFlow(boolean isFromFlow) {
		if (isFromFlow)
			mState |= STATE_IS_FROM_FLOW;
		else
			mState &= ~STATE_IS_FROM_FLOW;
	}
	
	public boolean isFromOffline() {
		return (mState & STATE_FROM_OFFLINE) != 0;
	}
	public void setFromOffline(boolean isFromOffline){
		if(isFromOffline){
			mState |= STATE_FROM_OFFLINE;
		}else{
			mState &= ~STATE_FROM_OFFLINE;
		}
	}
	
	public void setLabel(boolean isLabel){
		if(isLabel){
			mState |= STATE_IS_LABEL;
		}else{
			mState &= ~STATE_IS_LABEL;
		}	    		
	}
	
	public void setSuggestion(boolean isSuggestion){
		if(isSuggestion){
			mState |= STATE_IS_SUGGESTION;
		}else{
			mState &= ~STATE_IS_SUGGESTION;
		}	    		
	}
	
	public boolean isLabel(){
    	return (mState & STATE_IS_LABEL) != 0;
    }
    
    public boolean isSuggestion(){
    	return (mState & STATE_IS_SUGGESTION) != 0;
    }

	/**
	 * Looks up the stored login for account-backed customizations. Each such type maps to a
	 * numeric account key; every other type gets -255 and is skipped. For a bound type it marks
	 * the check as needed and clears both result bits, then sets BIND when a login exists, adds
	 * INVALID when that login is inactive, and puts the login's display name into mContent.
	 */
	public void updateAccountBindStatus() {
		int nCustomizationType = 0;
		switch (getCustomizationType()) {
		case GoogleReader:
			nCustomizationType = -2;
			break;
		case NetEaseMblog:
			nCustomizationType = 1;
			break;
		case SinaMblog:
			nCustomizationType = 3;
			break;
		case YoudaoReader:
			nCustomizationType = -3;
			break;
		case YoudaoNote:
			nCustomizationType = -1;
			break;
		default:
			nCustomizationType = -255;
		}
		if (nCustomizationType > -255) {
			mState |= Subscribe.STATE_NEED_CHECK_BIND_ACCOUNT;
			mState &= ~(Subscribe.STATE_BIND_ACCOUNT_BIND | Subscribe.STATE_BIND_ACCOUNT_INVALID);
			LoginResult obtainBindStatus = ManagerWeiboAccount
					.getLoginResult(nCustomizationType);
			if (obtainBindStatus != null) {
				mState |= Subscribe.STATE_BIND_ACCOUNT_BIND;
				if (!obtainBindStatus.isActive()) {
					mState |= Subscribe.STATE_BIND_ACCOUNT_INVALID;
				}
				mContent=obtainBindStatus.getDisplayName();
			}
		}
	}

	/**
	 * Clears both result bits, marks the check as needed, then keeps only the BIND and INVALID
	 * bits of auth_state; for example passing 0x8 leaves 0x2 and 0x8 set among these three.
	 */
	private void updateAccountBindStatus(int auth_state) {
		mState &= ~(Subscribe.STATE_BIND_ACCOUNT_BIND | Subscribe.STATE_BIND_ACCOUNT_INVALID);
		mState |= Subscribe.STATE_NEED_CHECK_BIND_ACCOUNT;
		mState |= (auth_state & (Subscribe.STATE_BIND_ACCOUNT_BIND | Subscribe.STATE_BIND_ACCOUNT_INVALID));
	}

	public void updateAccountBind() {
		updateAccountBindStatus(Subscribe.STATE_BIND_ACCOUNT_BIND);
	}

	public void updateAccountInvalid() {
		updateAccountBindStatus(Subscribe.STATE_BIND_ACCOUNT_INVALID);
	}

	/**
	 * INVALID is tested first, so an expired login reports expired even though the bound bit is
	 * also set.
	 */
	public LoginResult.ACCOUNT_STATUS getAccountStatus() {
		LoginResult.ACCOUNT_STATUS status = LoginResult.ACCOUNT_STATUS.STATUS_UNBOUND;
		if ((mState & Subscribe.STATE_BIND_ACCOUNT_INVALID) != 0) {
			status = LoginResult.ACCOUNT_STATUS.STATUS_EXPIRED;
		} else if ((mState & Subscribe.STATE_BIND_ACCOUNT_BIND) != 0) {
			status = LoginResult.ACCOUNT_STATUS.STATUS_BOUND;
		}
		return status;
	}

	public CustomizationType getCustomizationType() {
		return parseCustomizationType(getCustomization_TypeString());
	}

	public void setCustomizationType(CustomizationType type) {
		if (type != null) {
			mCustomType = type.getKey();
		}
	}

	public boolean hasCustomization() {
		return CustomizationType.Normal != getCustomizationType();
	}

	/**
	 * True only for the five account-backed customization types also handled in
	 * updateAccountBindStatus.
	 */
	public boolean needAccountBind() {
		boolean isNeed = false;
		switch (getCustomizationType()) {
		case GoogleReader:
		case NetEaseMblog:
		case SinaMblog:
		case YoudaoReader:
		case YoudaoNote:
			isNeed = true;
			break;
		default:
		}
		return isNeed;
	}

	public String getCustomization_TypeString() {
		return mCustomType;
	}

	public String getCustomization_Id() {
		return mCustomId;
	}

	public String getCustomization_Desc() {
		return mCustomDesc;
	}

	/**
	 * For local storage books the local path is returned instead of the href when it is known;
	 * otherwise mCustomHref.
	 */
	public String getCustomization_SubHref() {		
		if(isLocalSDCardBook()&&mLocalBookPath!=null){
			return mLocalBookPath;
		}
		return mCustomHref; 
	}

	public String getLink_Alernate() {
		return mLinkAlernate;
	}

	public void setLink_Alernate(String link_Alernate) {
		mLinkAlernate = link_Alernate;
	}

	public String getLink_SubPreview() {
		return mLinkPreview;
	}

	public float getRank() {
		return mRank;
	}

	public void setRank(float rank) {
		mRank = rank;
	}

	public String getAR() {
		return mAR;
	}

	public int getSubscribe_Times() {
		return mSubCount;
	}

	public void setSubscribe_Times(int subCount) {
		mSubCount = subCount;
	}

	public String getSubscribe_Clicks() {
		return mSubClicks;
	}
	public String getSubscribe_ClicksCount() {
		return mSubClicksCount;
	}

	public void setSubscribe_Clicks(String sc) {
		mSubClicks = sc;
	}

	public int getAccessTimes() {
		return mAccessTimes;
	}
	
	public int getAccessGenTieTimes() {
	    return mAccessGenTieTimes;
   }

	public void setAccessTimes(int accessTimes) {
		mAccessTimes = accessTimes;
	}

	public String getSummary() {
		return mSummary;
	}

	public void setSummary(String summary) {
		mSummary = summary;
	}

	public String getSubscribe_UpdateFrequency() {
		return mUpdateFreq;
	}

	public String getLatestAid(){
		return mLatestAid;
	}

	public String getLastViewAid() {
	    return mLastViewAid;
	}
	
	public void setLatestAid(String latestAid){
		mLatestAid = latestAid;
	}
	
	public long getUpdated() {
		return mUpdated;
	}

	public void setUpdated(long updated) {
		mUpdated = updated;
	}
	
	public long getUpdateTime(){
	    return mUpdateTime;
	}
	
	public void setUpdateTime(long updateTime){
	    mUpdateTime = updateTime;
	}

	/**
	 * A sub-category cannot be subscribed but has an alternate link to open.
	 */
	public boolean isSubCategory() {
		return !isSubscribeable() && !TextUtils.isEmpty(getLink_Alernate());
	}
	
	
	public boolean isSubscribed() {
		return mIsSubscribed;
	}

	public void setSubscribed(boolean isSubscribed) {
		mIsSubscribed = isSubscribed;
	}

	public boolean isNeedUpdate() {
		return mNeedUpdate;
	}

	public void setNeedUpdate(boolean isNeedUpdate) {
		mNeedUpdate = isNeedUpdate;
	}

	public int getSeq() {
		return mSeq;
	}

	public void setSeq(int seq) {
		mSeq = seq;
	}

	public boolean isOffline() {
		return mOffline;
	}

	public void setOffline(boolean offline) {
		mOffline = offline;
	}

	public int getOfflineLevel() {
		return mOfflineLevel;
	}

	/**
	 * Only 0 and 1 are accepted; any other level is ignored and the old value kept.
	 */
	public void setOfflineLevel(int level) {
		if (level >= 0 && level < 2) {
			mOfflineLevel = level;
		}
	}

	/**
	 * Book-like entries convert the stored image to a cover path, others to a plain image path.
	 */
	public String getOldImageUrl() {
		String result = null;
		if (isBookStatus()) {
			result = TemplateImage.toCoverImagePath(mOldImage);
		} else {
			result = TemplateImage.toPlainImagePath(mOldImage);
		}
		return result;
	}

	public long getRefreshTime() {
		return mRefreshTime;
	}

	public void setRefreshTime(long refreshTime) {
		mRefreshTime = refreshTime;
	}

	/**
	 * Bits of mBookType set by getLocalBookType or setBaiduWenKuBook.
	 */
	public boolean isBaiduWenku() {
		return (mBookType & 0x1000) != 0;
	}

	public boolean isSinaiask() {
		return (mBookType & 0x2000) != 0;
	}

	/**
	 * Any nonzero mBookType counts, including the 0x4000 marker from setLocalBook or initBooktype
	 * and the Wenku or IAsk bits.
	 */
	public boolean isLocalBook() {
		return mBookType != 0;
	}

	public void setLocalBook() {
		mBookType |= 0x4000;
	}

	public void setBaiduWenKuBook() {
		mBookType |= 0x1000;
	}

	/**
	 * Local but without the Wenku or IAsk bits; these books use mLocalBookPath and a cover file in
	 * the cover directory.
	 */
	public boolean isLocalSDCardBook() {
		return isLocalBook() && !isBaiduWenku() && !isSinaiask();
	}

	/**
	 * Uses bitwise | on booleans, so both checks are evaluated; the result is the same as with ||.
	 */
	public boolean isBookOrMagazine() {
		return isBook() | isMagazine();
	}

	private boolean isBook() {
		return mEntryState == ENTRY_STATUS_BOOK;
	}

	public boolean isMagazine() {
		return mEntryState == ENTRY_STATUS_MAGAZINE;
	}

	public boolean isBookLive() {
		return mBookMime!=null && MimeType.BOOK_LIVE.equals(MimeType.parse(mBookMime));
	}
	
	public boolean isCustomBookLive(){
		return isBookLive() && mBookLiveStyle==1;
	}
	
	/**
	 * Needs both the main mime to be a PDF book and the sub-mime to be PDF.
	 */
	public boolean isBookPdf() {
		return mBookMime!=null && MimeType.PDF_BOOK.equals(MimeType.parse(mBookMime)) && MimeType.PDF.equals(MimeType.parse(mBookSubMime));
	}
	
	public boolean isBookCMRead() {
		return mBookMime!=null && MimeType.CM_READ.equals(MimeType.parse(mBookMime));
	}
	
	public boolean isBookBaidu() {
		return mBookMime!=null && MimeType.BAIDU_BOOK.equals(MimeType.parse(mBookMime));
	}

	/**
	 * Groups entry states into display formats, for example VIDEO and AUDIO both give
	 * FORMAT_VIDEO. In the default case the id "-2" gives FORMAT_FAVORITE, and any other id
	 * FORMAT_NEWS; the length check passes for that id, since it has two characters.
	 */
	public int getEntryStatus_Format() {
		int style = ENTRY_STATUS_FORMAT_NEWS;
		switch (mEntryState) {
		case ENTRY_STATUS_ALBUM:
		case ENTRY_STATUS_ISTYLE:
			style = ENTRY_STATUS_FORMAT_ALBUM;
			break;
		case ENTRY_STATUS_VIDEO:
		case ENTRY_STATUS_AUDIO:
			style = ENTRY_STATUS_FORMAT_VIDEO;
			break;
		case ENTRY_STATUS_MBLOG:
			style = ENTRY_STATUS_FORMAT_MBLOG;
			break;
		case ENTRY_STATUS_BOOK:
		case ENTRY_STATUS_MAGAZINE:
			style = ENTRY_STATUS_FORMAT_BOOK;
			break;
		case ENTRY_STATUS_GUESSLIKE:
			style = ENTRY_STATUS_FORMAT_GUESSLIKE;
			break;
		case ENTRY_STATUS_NEWSPAPER:
			style = ENTRY_STATUS_FORMAT_NEWSPAPER;
			break;
		case ENTRY_STATUS_COLLECTION:
			style = ENTRY_STATUS_FORMAT_COLLECTION;
			break;
		case ENTRY_STATUS_HEADLINE:
			style = ENTRY_STATUS_FORMAT_HEADLINE;
			break;
		case ENTRY_STATUS_RANKING_LIST:
			style = ENTRY_STATUS_FORMAT_RANKING_LIST;
			break;
		case ENTRY_STATUS_DAILY_BEST:
			style = ENTRY_STATUS_FORMAT_DAILY_BEST;
			break;
		case ENTRY_STATUS_ONE_PICTURE:
			style = ENTRY_STATUS_FORMAT_ONE_PICTURE;
			break;
		default:
			if (mId != null && mId.length() < 3 && SUB_FAVORITE_ID.equals(mId)) {
				style = ENTRY_STATUS_FORMAT_FAVORITE;
			} else {
				style = ENTRY_STATUS_FORMAT_NEWS;
			}
			break;
		}
		return style;
	}
	
	public boolean isCollectionStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_COLLECTION;
	}
	
	public boolean isNewsPaperStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_NEWSPAPER;
	}
	
	public boolean isHeadLineStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_HEADLINE;
	}
	
	public boolean isGuessLikeStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_GUESSLIKE;
	}

	public boolean isSimulateSource() {
        return isGuessLikeStatus() || isFavoriteStatus() || isHeadline();
    }
	
	public boolean isRankingListStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_RANKING_LIST;
	}
	
	public boolean isVideoStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_VIDEO;
	}
	
	public boolean isAlbumStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_ALBUM;
	}
	
	public boolean isMBlogStatus() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_MBLOG;
	}
	/**
	 * Cache file names derived from the id, for example id "42" gives "42_cover".
	 */
	public String getCoverTargetFile(){
		return getId()+"_cover";
	}
	public String getThumbTargetFile(){
		return getId()+"_thumb";
	}
	public String getLogoTargetFile() {
		return getId() + "_logo";
	}
	
	public boolean isDailyBest() {
		return getEntryStatus_Format() == ENTRY_STATUS_FORMAT_DAILY_BEST;
	}

	/**
	 * Local and audio books count as books even when mEntryState is not a book state.
	 */
	public boolean isBookStatus() {
		return isLocalBook() || isAudioBook() || getEntryStatus_Format() == ENTRY_STATUS_FORMAT_BOOK;
	}

	public boolean isFavoriteStatus() {
		return SUB_FAVORITE_ID.equals(mId);
	}

	public String getBookAuthor() {
		return mBookAuthor;
	}
	
	public String getBookChapterName() {
	    return mChapterName;
	}
	
	public Date getBookChapterUpdate() {
	    return mChapterUpdate;
	}

	public void setBookAuthor(String bookAuthor) {
		mBookAuthor = bookAuthor;
	}

	public String getBookTranslator() {
		return mBookTranslator;
	}

	/**
	 * Parses the names array from the cached JSON string when only the string is known; the result
	 * is cached, so later calls skip parsing.
	 */
	public String[] getBookTopDownload() {
		if (mBookInfoNames == null && mBookInfo != null && mBookInfo.length() > 0) {
			try {
				JSONObject json = new JSONObject(mBookInfo);
				JSONArray jArray = json.optJSONArray("dinfo");
				String[] bookInfos = new String[jArray.length()];
				for (int i = 0; i < bookInfos.length; i++) {
					bookInfos[i] = jArray.optString(i);
				}
				mBookInfoNames = bookInfos;
			} catch (JSONException e) {
			}
		}
		return mBookInfoNames;
	}

	/**
	 * The reverse direction: builds a "dinfo" array object from the names when only they are
	 * known. copyFrom nulls mBookInfo first so this rebuild runs.
	 */
	public String getBookInfo() {
		if (mBookInfo == null && mBookInfoNames != null) {
			try {
				JSONObject jsonBaseInfo = new JSONObject();
				JSONArray jArray = new JSONArray();
				for (int i = 0; i < mBookInfoNames.length; i++) {
					jArray.put(mBookInfoNames[i]);
				}
				jsonBaseInfo.put("dinfo", jArray);
				mBookInfo = jsonBaseInfo.toString();
			} catch (JSONException e) {
			}
		}
		return mBookInfo;
	}

	/**
	 * Joins the non-empty fields with "/"; for example author "A", no translator, publisher "P"
	 * and size 0 give "A/P", and no fields at all give null. getBookSize may read the file length
	 * for local books.
	 */
	public String getBookDetailInfo() {
		StringBuffer result = new StringBuffer();
		addInfo(result, getBookAuthor());
		addInfo(result, getBookTranslator());
		addInfo(result, getBookPayDesc());
		addInfo(result, getBookPublisher());
		addInfo(result, getBookCategory());
		if (getBookSize() > 0) {
			addInfo(result, Util.formatFileSize(getBookSize()));
		}
		addInfo(result, getBookKeyName());
		return result.length() == 0 ? null : result.toString();
	}

	private void addInfo(StringBuffer target, String info) {
		if (!Util.isNullOrEmpty(info)) {
			if (target.length() > 0) {
				target.append("/");
			}
			target.append(info);
		}
	}

	private String[] mBookInfoNames;
	private String mBookInfo;
	private long mLastOpenTime;

	public void setBookLastOpenTime(long lastOpenTime) {
		mLastOpenTime = lastOpenTime;
	}

	public long getBookLastOpenTime() {
		return mLastOpenTime;
	}

	/**
	 * Same value as getBookLastOpenTime; parseUpdateACountSubscribe and parseMySubscribe fill it
	 * from the cursor.
	 */
	public long getLastOpenTime(){
	    return mLastOpenTime;
	}
	
	/**
	 * Chooses a storage path by book kind: a directory for book-live, a dot-prefixed directory
	 * under the user book dir for the CM read and Baidu mimes, the id plus the raw mime as
	 * extension for Wenku and IAsk, the stored path for other local books, and the id plus a
	 * mime-derived extension otherwise.
	 */
	public String getBookPath() {
		String path = null;

		if (isBookLive()) {
			path = CacheManagerEx.resolveBookFileAlt(getId(), "/");
		} else if (isBookCMRead() || isBookBaidu()) {
		    path = CacheManagerEx.getUserBookDir() + "." + getId() + "/";
		} else {
			if (isBaiduWenku() || isSinaiask()) {
				String ext = "." + mBookMime;
				path = CacheManagerEx.resolveBookFileAlt(getId(), ext);
			} else {
				if (isLocalBook()) {
					path = mLocalBookPath;
				} else {
					String ext = MimeType.getExtension(mBookMime);
					path = CacheManagerEx.resolveBookFileAlt(getId(), ext);
				}
			}
		}
		return path;
	}
	
	/**
	 * Only book-live books have a table of contents file; all others get null.
	 */
	public String getBookLiveTocPath() {
		return isBookLive() ? CacheManagerEx.resolveBookFile(getId(), "toc.json") : null;
	}

	public void setBookPath(String path) {
		mLocalBookPath = path;
	}

	public String getLocalBookDetail() {
		return mLocalBookDetail;
	}

	/**
	 * Fills title, keyword, publisher, author, summary and size from the detail JSON, each only
	 * when its value is non-empty; bad JSON is logged and leaves the fields as they were. The size
	 * string goes through toLongOrZero.
	 */
	public void setLocalBookDetail(String localBookDetail) {
		mLocalBookDetail = localBookDetail;
		if (localBookDetail != null && localBookDetail.length() != 0) {
			try {
				JSONObject jLocalBookObject = new JSONObject(localBookDetail);
				String title = jLocalBookObject.optString(JSON_NAME_TITLE);
				if (title != null && title.length() > 0) {
					mTitle = title;
				}
				String keyName = jLocalBookObject.optString(JSON_NAME_SUBJECT);
				if (keyName != null && keyName.length() > 0) {
					mBookKeyName = keyName;
				}
				String publisher = jLocalBookObject
						.optString(JSON_NAME_PUBLISHER);
				if (publisher != null && publisher.length() > 0) {
					mBookPublicher = publisher;
				}
				String author = jLocalBookObject.optString(JSON_NAME_AUTHOR);
				if (author != null && author.length() > 0) {
					mBookAuthor = author;
				}
				String summary = jLocalBookObject.optString(JSON_NAME_SUMMARY);
				if(summary != null && summary.length() > 0){
					mSummary = summary;
				}
				String size = jLocalBookObject.optString(JSON_NAME_SIZE);
				if (size != null && size.length() > 0) {
					mBookSize = Util.toLongOrZero(size);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setBookCustomHref(String localBookHref) {
		mCustomHref = localBookHref;
	}
	
	public void setBookCustomDesc(String localDesc){
		mCustomDesc = localDesc;
	}

	public long getBookWords() {
		return mBookWords;
	}

	public int getBookTotalArticleCount() {
		return mBookTotalArticleCount;
	}
	
    public String getBookBaoYueId() {
        return mBookBaoYueId;
    }

	public void setBookBaoYueId(String baoYueId) {
		mBookBaoYueId = baoYueId;
	}

	public String getBookBaoYueFreeId() {
		return mBookBaoYueFreeId;
	}

    public void setBookBaoYueFreeId(String baoYueFreeId) {
		mBookBaoYueFreeId = baoYueFreeId;
	}

	public String getBookFreeReadId() {
		return mBookFreeReadId;
	}
	
    public void setBookFreeReadId(String freeReadId) {
		mBookFreeReadId = freeReadId;
	}
	
	/**
	 * A parsed event takes precedence over the raw stored string.
	 */
	public String getBookDaClickString(){
		return mDaClick!=null ? mDaClick.toString() : mBookDaClickString;
	}
	
	private String mUpdateTitle;
    public String getUpdateTitle(){
        return mUpdateTitle;
    }
    public void setmUpdateTitle(String title){
    	mUpdateTitle = title;
    }
	
	/**
	 * Defaults to "book"; the bookshelf JSON replaces it with its type value, and isBaoyue tests
	 * for "monthly".
	 */
	private String mBookLargeType = "book";
    public String getBookLargeType(){
        return mBookLargeType;
    }
    public void setBookLargeType(String largeType){
    	mBookLargeType = largeType;
    }
    
	public int getBookSmallType() {
		return mBookSmallType;
	}
	//集合
	public boolean isAudioBook() {
		// Either the small type is the audio code or the id starts with "audio_"; for example id
		// "audio_7" with small type 0 counts.
		return mBookSmallType == BOOK_SMALL_TYPE_AUDIO_BOOK
				|| (getId() != null && getId().startsWith("audio_"));
	}
	
	/**
	 * Setting the small type reapplies initBooktype, which may change mBookType and add the upload
	 * flag.
	 */
	public void setBookSmallType(int bookSmallType) {
		this.mBookSmallType = bookSmallType;
		initBooktype();
	}
	
	public int getIntegrity(){
		return mIntegrity;
	}
	
	public void setIntegrity(int integrity) {
		mIntegrity = integrity;
	}

	/**
	 * ORs the shifted value in without clearing the old integrity bits, so it can add bits but not
	 * remove them; for example 1 on top of a stored 2 reads back as 3.
	 */
	public void setBookIntegrity(int integrity) {
		mBookState |= ((integrity) << 4) & BOOK_STATE_INTEGRITY;
	}
	
	public int getPAction() {
	    return mPAction;
	}
	
	public int getSourceType() {
		return mSourceType;
	}
	
	public void setmSourceType(int sourceType) {
		mSourceType = sourceType;
	}
	
	public int getOrder() {
		return mOrder;
	}
	
	public void setmOrder(int order) {
		mOrder = order;
	}
	
	public void setZoneType(int zoneType) {
	    mZoneType = zoneType;
	}
	
	public int getZoneType() {
	    return mZoneType;
	}
	 
	public int getReadCount() {
		return mReadCount;
	}	
	public void setmReadCount(int readCount)
	{
		mReadCount = readCount;
	}
	
	public int getTotalCount() {
		return mTotalCount;
	}
	public void setmTotalCount(int totalCount)
	{
		mTotalCount = totalCount;
	}	
	
	public int getBaoyueAction() {
		return mBaoyueAction;
	}
	
	public void setBaoyueAction(int action){
		mBaoyueAction = action;
	}
	
	public int getBaoyueCount() {
		return mBaoyueCount;
	}
	
	public void setBaoyueCount(int baoyueCount)
	{
		mBaoyueCount = baoyueCount;
	}
	
	public String getBaoyueDelUrl() {
		return mBaoyueDelUrl;
	}
	
	public void setBaoyueDelUrl(String baoYueDelUrl)
	{
		mBaoyueDelUrl=baoYueDelUrl;
	}
	
	public void setByInfo(String info) {
		mInfo = info;
	}
	
	public String getByInfo() {
		return mInfo;
	}
	
	public void setByNonce(String nonce) {
		mNonce = nonce;
	}
	
	public String getByNonce() {
		return mNonce;
	}
	  
	public void setByUpdate(long update) {
		mBaoyueUpdate = update;
	}

	public long getByUpdate() {
		return mBaoyueUpdate;
	}

	public int getUpdateCount() {
		return mUpdateCount;
	}
	
	public void setUpdateCount(int updateCount) {
		mUpdateCount = updateCount;
	}	
	
	public int getCorner() {
		return mCorner;
	}
	
	public void setCorner(int corner) {
		mCorner = corner;
	}

	public long getLocalUpdateTime() {
		return mLocalUpdateTime;
	}
	
	public void setLocalUpdateTime(long time) {
		mLocalUpdateTime = time;
	}

	/**
	 * Keeps what only the device knows from the stored shelf row of this book: the local update
	 * time, the anchor when none came, and the reading progress when the stored one is newer.
	 */
	public void mergeOldShelfBookData(Subscribe old) {
		if (old == null) {
			return;
		}
		mLocalUpdateTime = old.mLocalUpdateTime;
		if (TextUtils.isEmpty(mAnchor)) {
			mAnchor = old.mAnchor;
		}
		// Ties keep the incoming progress; only a strictly newer stored time wins, and then
		// percent and read count come with it so the three stay consistent.
		if (old.mProgressTime > mProgressTime) {
			mProgressTime = old.mProgressTime;
			mTotalPercent = old.mTotalPercent;
			mReadCount = old.mReadCount;
		}
	}
	
	public String getBaoyueViewUrl() {
		return mBaoyueViewUrl;
	}
	
	public void setBaoyueViewUrl(String url) {
		mBaoyueViewUrl=url;
	}
	
	public String getmSecId() {
		return mSecId;
	}
	
	public void setmSecId(String secId)
	{
		mSecId=secId;
	}
	
	public long getSubRecordTime() {
		return mSubRecordTime;
	}
	
	public void setmSubRecordTime(long subTime)
	{
		mSubRecordTime=subTime;
	}
	
	public double getmPercent() {
		return mPercent;
	}
	
	public void setmPercent(double percent)
	{
		mPercent=percent;
	}
	
	public double getmTotalPercent() {
		return mTotalPercent;
	}
	
	public void setmTotalPercent(double totalPercent)
	{
		mTotalPercent = totalPercent;
	}
	
	public int getmUnReadCount() {
		return mUnReadCount;
	}
	
	public void setmUnReadCount(int unReadCount)
	{
		mUnReadCount = unReadCount;
	}
	
	public long getProgressTime() {
		return mProgressTime;
	}
	
	public void setProgressTime(long progressTime)
	{
		mProgressTime = progressTime;
	}

    /**
     * Any non-empty id enables the state; empty and null both give false.
     */
    public boolean isBookBaoYue() {
        return (mBookBaoYueId != null) && (mBookBaoYueId.length() > 0);
    }

    public boolean isBookBaoYueFree() {
		return (mBookBaoYueFreeId != null) && (mBookBaoYueFreeId.length() > 0);
    }

    public boolean isBookFreeRead() {
		return (mBookFreeReadId != null) && (mBookFreeReadId.length() > 0);
    }
    
    public int getBookType() {
        return mBookType;
    }
    public void setBookType(int bookType)
    {
    	mBookType= bookType;
    }
    
    public int getIsRecommendBook() {
        return mIsRecommendBook;
    }
    
    public void setIsRecommendBook(int isRecommandBook)
    {
    	mIsRecommendBook= isRecommandBook;
    }
    
	public int getBookFreeReadFromNewWelfare() {
		return mBookFreeReadFromNewWelfare;
	}

	public void setBookFreeReadFromNewWelfare(int bookFreeReadFromNewWelfare) {
		this.mBookFreeReadFromNewWelfare = bookFreeReadFromNewWelfare;
	}
	
	/**
	 * SYNC_LOCAL marks the book uploaded and clears mBookType, so isLocalBook turns false;
	 * NOT_SYNC_LOCAL sets only the 0x4000 local marker, replacing any format bits; other values
	 * leave both fields alone.
	 */
	private void initBooktype() {
		if (mBookSmallType == BOOK_SMALL_TYPE_SYNC_LOCAL) {
			mBookState |= BOOK_STATE_IS_UPLOAD;
			this.mBookType = 0;
		} else if (mBookSmallType == BOOK_SMALL_TYPE_NOT_SYNC_LOCAL) {
			mBookType = 0x4000;
		}
	}

    public String getAnchor() {
        return mAnchor;
    }

    public void setAnchor(String anchor) {
        mAnchor = anchor;
    }
    
    public int getIsAudioBook(){
		return mIsAudioBook;
	}
	
	public void setIsAudioBook(int isAudioBook){
		mIsAudioBook = isAudioBook;
	}

     	public int getRelateType(){
		return mRelateType;
	}
	
	public void setRelateType(int relateType){
		mRelateType = relateType;
	}
	
	 public String getRelateId(){
		return mRelateId;
	}
	
	public void setRelateId(String relateId){
		mRelateId = relateId;
	}

    public int getTtsDisabled(){
        return mTtsDisabled;
    }

    public void setTtsDisabled(int ttsDisabled){
        this.mTtsDisabled = ttsDisabled;
    }

    /**
     * Only the value 3 counts as overdue.
     */
    public boolean isOverDue(){
        return mOverDue == 3;
    }

    public int getOverDue(){
        return mOverDue;
    }

    public void setOverDue(int overdue){
        this.mOverDue = overdue;
    }
	// 限时限免的信息
	public String getBookDiscountDesc() {
	    return mBookDiscountDesc;
	}
	public long getBookDiscountExpiring() {
	    return mBookDiscountExpiring;
	}
	public String getBookActivityId() {
		return mBookActivityId;
	}
	public String getBookActivityDesc() {
	    return mBookActivityDesc;
	}
	public boolean isBookInCart() {
	    return mIsBookInCart;
	}
	public void setBookInCart(boolean inCart) {
	    mIsBookInCart = inCart;
	}
	public void setBookDiscountDesc(String bookDiscountDesc) {
	    mBookDiscountDesc = bookDiscountDesc;
	}
	public void setBookDiscountExpiring(long bookDiscountExpiring) {
	    mBookDiscountExpiring = bookDiscountExpiring;
	}
	public boolean hasBookDiscount() {
	    return !TextUtils.isEmpty(mBookDiscountDesc);
	}

	public String getPromotionType() {
		return mPromotionType;
	}

	public void setPromotionType(String promotionType) {
		mPromotionType = promotionType;
	}

	public String getPromotionInfo() {
		return mPromotionInfo;
	}

	public void setPromotionInfo(String promotionInfo) {
		mPromotionInfo = promotionInfo;
	}

	public int getBookState() {
		return mBookState;
	}

	public void setBookState(int bookState) {
		mBookState = bookState;
	}
	
	public void setBookSecState(int state) {
		mBookSecState = state;
	}
	
	public int getBookSecState() {
		return mBookSecState;
	}
	
	public void setAutoBuy(boolean isAuto) {  
		if (isAuto) {
			 mBookSecState |= BOOK_SEC_STATE_AUTO_BUY;
		} else {
			 mBookSecState &= ~BOOK_SEC_STATE_AUTO_BUY;
		}
	}
	
	public boolean isAutoBuy() {
		return (mBookSecState & BOOK_SEC_STATE_AUTO_BUY) != 0;
	}
	
	public boolean isBookFollow(){
		return (mBookSecState & BOOK_SEC_STATE_FOLLOW) != 0;
	}
	
	public void setBookFollow(boolean isFollow){ 
		if (isFollow) {
			 mBookSecState |= BOOK_SEC_STATE_FOLLOW;
		} else {
			 mBookSecState &= ~BOOK_SEC_STATE_FOLLOW;
		}
	}

    public boolean isBookOpenComment(){
        return (mBookSecState & BOOK_SEC_STATE_OPEN_COMMENT) != 0;
    }

    public void setBookOpenComment(boolean open){
        if (open) {
            mBookSecState |= BOOK_SEC_STATE_OPEN_COMMENT;
        } else {
             mBookSecState &= ~BOOK_SEC_STATE_OPEN_COMMENT;
        }
    }
    
    public void setBookTopicLinkText(String bookTopicLinkText) {
    	this.mBookTopicLinkText = bookTopicLinkText;
    }
    
    public String getBookTopicLinkText() {
    	return mBookTopicLinkText;
    }

	/**
	 * Derives a status code for display. Audio books and unsupported mimes return early; local
	 * books with no supported mime get 32 or 16 by the preferred-mime match; remote books with no
	 * mime get 128. Subscribed device-storage books return 256 when the id no longer matches the
	 * key built from the file path, else 1; other subscribed books map their stored download
	 * percentage to a code, or 128 with no stored state. Unsubscribed books keep 1.
	 */
	public short getBookStatus() {
		int nState = 1;
		//集合
		if(isAudioBook()){
			return (short)nState;
		}
		if (isNewSupport()) {
			nState = 32;
		} else if (isNotSupport()) {
			nState = 16;
		} else {
			if(isLocalBook()){
				MimeType mt=MimeType.parse(mBookMime);
				boolean isOldSupport=mt!=null && ProtocolUtil.hasSupportedMime(mt.toString());
				if(!isOldSupport){
					if(mt!=null && ProtocolUtil.matchesPrefMime(mt.toString(),null)){
						return 32;
					}
					return 16;					
				}
			}else if(Util.isNullOrEmpty(getBookMime())){
				return 128;
			}
			if (isSubscribed()) {
				if(isLocalSDCardBook()){
					if(!getId().equals(BookUtil.buildFileKey(getBookPath()))){
						return 256;
					}
					return(short) 1;
				}
				Context context=ContextUtil.getContext();
				BookState state = ManagerBook.getBookState(context, PRISService.getInstance().getAccount(),
						getId());
				if (state != null) {
					// Exactly -1 and -855 are separate cases, strictly between 0 and 100 is one
					// code, between -100 and -1 another, and 100 gives a code that the need-down
					// and need-update flags can still change; any other value, such as 0, gives 8.
					if (state.downloadPercentage == -1.0f) {
						nState = 4;	// 电子书错误
					} else if (state.downloadPercentage == -855.0f) {
						nState = 512;
					} else if (state.downloadPercentage > 0 && state.downloadPercentage < 100) {
						nState = 64; // 电子书下载中
					} else if (state.downloadPercentage > -100 && state.downloadPercentage < -1) {
						nState = 1024;
					} else if (state.downloadPercentage == 100) {
						if ((mBookState & BOOK_STATE_NEED_DOWN) != 0) {
							nState = 8;
						} else if ((mBookState & BOOK_STATE_NEED_UPDATE) != 0) {
							nState = 2; // 电子书可更新
						} else {
							nState = 1;	// 电子书可打开
						}
					} else {
						nState = 8;	// 电子书可下载
					}
				} else {
					nState = 128;
				}
			}
		}
		return (short)nState;
	}

	/**
	 * A code of 1 or 2 is turned into 8 when neither the book path nor the getHiddenUserDir path
	 * for its id exists on disk.
	 */
	public short getBookStatusAndCheckBookFile() {
		short nBookState = getBookStatus();
        if ((nBookState == 1 || nBookState == 2) && (!new File(getBookPath()).exists() && !new File(CacheManagerEx.getHiddenUserDir(getId())).exists())) {
            nBookState = 8;
        }
        return nBookState;
    }
    /**
     * Clears both download-need flags together.
     */
    public void unsetBookDownloadState() {
        mBookState &= ~(BOOK_STATE_NEED_UPDATE | BOOK_STATE_NEED_DOWN);
    }

    public int getBookVip() {
		return mBookState & BOOK_STATE_VIP;
	}

	/**
	 * ORs only, so a new vip value combines with an old one; for example setting 2 over a stored 1
	 * reads back as 3.
	 */
	public void setBookVip(int vip) {
		mBookState|= vip & BOOK_STATE_VIP;
	}

	public boolean isVip() {
		return getBookVip()!=0;
	}

	public boolean isPayment() {
		return (mBookState & BOOK_STATE_PAYMENT) != 0;
	}

	public void setPayment(boolean isPayment) {
		if (isPayment) {
			mBookState |= BOOK_STATE_PAYMENT;
		} else {
			mBookState &= ~BOOK_STATE_PAYMENT;
		}
	}

	public int getBookIntegrity() {
		return (mBookState & BOOK_STATE_INTEGRITY) >> 4;
	}

	/**
	 * Any integrity other than 3 counts as complete, including 0 and the 15 set by
	 * setIncomplete(false).
	 */
	public boolean isIntegrity() {
		int integrity = getBookIntegrity();
		return (integrity != 3);
	}

	/**
	 * Serialised when the integrity is 3 or the vip value is exactly 1.
	 */
	public boolean isSerialize() {
		int integrity = getBookIntegrity();
		return (integrity == 3) || (getBookVip()==1);
	}

	public boolean isIncomplete(){
		return getBookIntegrity() == 0;
	}
	
	/**
	 * false sets all four integrity bits, giving integrity 15 rather than a specific value.
	 */
	public void setIncomplete(boolean isIncomplete){
		if(isIncomplete){
			mBookState&=~BOOK_STATE_INTEGRITY;
		}else{
			mBookState|=BOOK_STATE_INTEGRITY;
		}
	}
	
	public boolean isRecommand() {
		return (mBookState & BOOK_STATE_RECOMMAND) != 0;
	}


	public boolean isNeedUnzip() {
		return (mBookState & BOOK_STATE_NEED_UNZIP) != 0;
	}

	public boolean isBookNeedUpdate() {
		return (mBookState & BOOK_STATE_NEED_UPDATE) != 0;
	}

	/**
	 * For example vip 1 with integrity 0 auto-downloads, since isSerialize holds; vip 2 never
	 * does, nor do Baidu-mime books.
	 */
	public boolean isBookNeedAutoDownload() {
		return !isBookBaidu() && (getBookVip()!=2) && (isSerialize() || getBookIntegrity()==2);
	}

	public boolean isNotSupport() {
		return (mBookState & BOOK_STATE_NOT_SUPPORT) != 0;
	}

	public boolean isNewSupport() {
		return (mBookState & BOOK_STATE_NEW_SUPPORT) != 0;
	}

	public boolean hasBookShare() {
		return (mBookState & BOOK_STATE_HAVE_SHARE) != 0;
	}
	
	public void setBookShare(boolean isShare) {
		if(isShare){
			mBookState |=BOOK_STATE_HAVE_SHARE;
		}else{
			mBookState &=~BOOK_STATE_HAVE_SHARE;
		}
	}

	public boolean isBookHandsel() {
		return (mBookState & BOOK_STATE_IS_HANDSEL) != 0;
	}
	
	public void setBookHandsel(boolean isHandEnsel) {
		if(isHandEnsel){
			mBookState |=BOOK_STATE_IS_HANDSEL;
		}else{
			mBookState &=~BOOK_STATE_IS_HANDSEL;
		}
	}
	
	public long getBookShareBegin() {
		return mBookShareBegin;
	}

	public long getBookShareEnd() {
		return mBookShareEnd;
	}
	
	
	public boolean hasBookReduce() {
		return (mBookState & BOOK_STATE_LIMITED_FREE) != 0;
	}
	
	public void setBookReduce(boolean isReduce)
	{
		if(isReduce){
			mBookState |=BOOK_STATE_LIMITED_FREE;
		}else{
			mBookState &=~BOOK_STATE_LIMITED_FREE;
		}
	}
	
	public long getBookReduceBegin() {
		return mBookLimitedFreeBegin;
	}

	public long getBookReduceEnd() {
		return mBookLimitedFreeEnd;
	}

	public boolean hasBookSales() {
		return (mBookState & BOOK_STATE_HAVE_SALES) != 0;
	}

	public boolean isBookUpload() {
		return (mBookState & BOOK_STATE_IS_UPLOAD) != 0;
	}
	
	public void setBookUpload()
	{
		mBookState |= BOOK_STATE_IS_UPLOAD;
	}

	public boolean isBookPerfect() {
		return (mBookState & BOOK_STATE_IS_PERFECT) != 0;
	}

	public void setBookPerfect(boolean isPerfect) {
		if (isPerfect) {
			mBookState |= BOOK_STATE_IS_PERFECT;
		} else {
			mBookState &= ~BOOK_STATE_IS_PERFECT;
		}
	}
	
	public boolean isBookOriginal(){
		return (mBookState & BOOK_STATE_IS_ORIGINAL) != 0;
	}
	
	public void setBookOriginal()
	{
		mBookState|=BOOK_STATE_IS_ORIGINAL;
	}
	
	public boolean isBookDeleted(){
		return (mBookState & BOOK_STATE_IS_DELETE) != 0;
	}
	
	public void setBookDeleted()
	{
		mBookState|=BOOK_STATE_IS_DELETE;
	}

	public long getBookSalesBegin() {
		return mBookSalesBegin;
	}

	public long getBookSalesEnd() {
		return mBookSalesEnd;
	}

    public String getPage2Url() {
        return mPage2Url;
    }

    public void setPage2Url(String page2Url) {
        mPage2Url = page2Url;
    }

    public boolean isFullInfo() {
        return isFullInfo;
	}
	
    public boolean isSubscribeable() {
        return mIsSubscribeable;
    }
    
    public void setSubscribeable(boolean isSubscribeable) {
        mIsSubscribeable = isSubscribeable;
    }

	public String getLink_Comment() {
		return mCommentHref;
	}

	public String getLink_CommentNew() {
		return mCommentNewHref;
	}

	public String getAccess_Href() {
		return mAccessHref;
	}

	public String getAccess_HrefNew() {
		return mAccessNewHref;
	}

	public String getRank_Href() {
		return mRankHref;
	}

	public String getLink_Related() {
		return mRelatedHref;
	}
	
	public String getLink_BookBuyHardCopy(){
		return mBookBuyHardCopyHref;
	}
	
	public String getLink_BookDetail(){
		return mBookDetailHref;
	}

	public String getAuthorProfile() {
		return mAuthorProfile;
	}

	public String getBookPublisher() {
		return mBookPublicher;
	}

	/**
	 * For device-storage books with no known size, reads the file length and caches it; a missing
	 * file gives 0, so the lookup repeats next time.
	 */
	public long getBookSize() {
		if(mBookSize==0 && isLocalSDCardBook()){
			String path=getBookPath();
			if(path!=null){
				java.io.File file = new java.io.File(path);
				mBookSize= file.length();				
			}
		}
		return mBookSize;
	}
	
	public void setBookSize(long bookSize) {
		mBookSize = bookSize;
	}

	public int getBookPrice() {
		return mBookPrice;
	}
	
	public void setBookPrice(int bookPrice) {
		mBookPrice = bookPrice;
	}

	public int getBookNPrice() {
		return mBookNPrice;
	}
	
	public void setBookNPrice(int bookNPrice) {
		mBookNPrice = bookNPrice;
	}

	public int getBookWPrice() {
	    return mBookWPrice;
	}

	public void setBookWPrice(int bookWPrice) {
	    mBookWPrice = bookWPrice;
	}
	
	public int getBookNWPrice() {
	    return mBookNWPrice;
	}

	public void setBookNWPrice(int bookNWPrice) {
	    mBookNWPrice = bookNWPrice;
	}
	
	public String getBookPayDesc() {
		return mBookPayDesc;
	}

	public String getBookRecomContent(){
		return mBookRecomContent;
	}
	
	public boolean isBookBought() {
		return mIsBookBought;
	}

	public int getBookCategoryCount(){
		return mBookCategoryCount;
	}
	/**
	 * Picks the label text: null for uploads and local books; original books by serial state; vip
	 * 2 books by limited-free, sale price, or the newer price falling back to the base price; vip
	 * 1 by serial state; everything else as free. Prices go into the yuan string as stored
	 * integers.
	 */
	public String getBookStatusDes() {
		if (isBookUpload() || isLocalBook()) {
			return null;
		}

		Context ctx = ContextUtil.getContext();
		if (isBookOriginal()) {
			return getBookIntegrity() == 3 ? ctx.getString(R.string.mall_book_serialise): ctx.getString(R.string.mall_book_finish);
		}

		if(getBookVip() == 2){
			if (hasBookReduce()) {
				return ctx.getString(R.string.info_book_in_process_of_free);
			}else if (hasBookSales()) {
				return ctx.getString(R.string.info_book_yuan_word,
						String.valueOf(getBookNPrice()));
			}else{
				// For example nprice 0 and price 300 shows 300; both 0 give null.
				int bookPrice = getBookNPrice() > 0 ? getBookNPrice() : getBookPrice();
				return bookPrice > 0 ? ctx.getString(R.string.info_book_yuan_word, String.valueOf(bookPrice)) : null;
			}
		}
		else
		{
			return getBookVip() == 1 ? (getBookIntegrity() == 3 ? ctx
					.getString(R.string.mall_book_serialise) : ctx
					.getString(R.string.mall_book_finish))
					: ctx.getString(R.string.info_book_free_str);
		}

	}

	/**
	 * True when the label above would show a serial text or a price; for vip 2 it is true whenever
	 * the book is not limited-free, even if no price string would be shown.
	 */
	public boolean getBookStatusDescIsSerialiseOrPrice() {
		if (isBookUpload() || isLocalBook()) {
			return false;
		}
		if (isBookOriginal()) {
			return getBookIntegrity() == 3 ? true : false;
		}
		if (getBookVip() == 2) {
			if (hasBookReduce()) {
				return false;
			}
			else {
				return true;
			}
		} else if (getBookVip() == 1) {
			return getBookIntegrity() == 3 ? true : false;
		} else {
			return false;
		}
	}

	/**
	 * Shows the base price only for limited-free or on-sale books with a positive price; uploads,
	 * local and original books get null.
	 */
	public String getBookOriginalPriceDes() {

		if (isBookUpload() || isLocalBook() || isBookOriginal()) {
			return null;
		}

		if ((hasBookReduce() || hasBookSales()) && getBookPrice() > 0) {
			Context ctx = ContextUtil.getContext();
			return  ctx.getString(R.string.info_book_yuan_word,
					String.valueOf(getBookPrice()));
		}
		else {
			return null;
		}
	}

    /**
     * Converts the title once and caches it; a null title returns null and is tried again on the
     * next call.
     */
    public String getPinyin() {
        if(mTitle  != null && mPinyin == null){
            Context context = ContextUtil.getContext();
            PinYin pinyin = PinYin.getInstance();
            mPinyin = pinyin.toPinYin(context,mTitle);
        }
        return mPinyin;
    }
    
	public String getBookCategory() {
	    return mBookCategory;
	}
	
	public void setBookCategory(String category) {
	    mBookCategory = category;
	}

	public void setBookCategory(String category, String url, int action, String sTag) {
	    mBookCategory = category;
	    mBookCategoryUrl = url;
	    mBookCategoryAction = action;
	    mBookCategorySTag = sTag;
	}

	/**
	 * Builds a fresh category object on each call, with an empty fourth argument.
	 */
	public SubCenterCategory getBookSubCenterCategory() {
	    return new SubCenterCategory(mBookCategory, mBookCategoryUrl, mBookCategoryAction, "", mBookCategorySTag);
	}

	public String getModuleName() {
		return mModuleName;
	}

	public void setModuleName(String name) {
		mModuleName = name;
	}

	public String getModuleId() {
		return mModuleId;
	}

	public void setModuleId(String id) {
		mModuleId = id;
	}

	/**
	 * Returns the stored zero-based position plus one, so position 0 reads as 1.
	 */
	public int getModulePosition() {
		return mModulePosition + 1;
	}

	public void setModulePosition(int position) {
		mModulePosition = position;
	}

    public int getInternalPosition() {
        return mInternalPosition;
    }

    public void setInternalPosition(int position) {
        mInternalPosition = position;
    }

	public DAEvent getDaShow() {
		return mDaShow;
	}
	
	public void setDaShow (DAEvent daShow) {
		mDaShow = daShow;
	}
	
/**
 * Parses the stored click string on first use and caches the event; bad JSON is logged and null is
 * returned.
 */
public DAEvent getDaClick() {
	if(mDaClick!=null){
		return mDaClick;
	}else if(!TextUtils.isEmpty(mBookDaClickString)){		
		try {
			JSONObject json = new JSONObject(mBookDaClickString);
			mDaClick = new DAEvent(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	return mDaClick;
}

public void setDaClick(DAEvent daClick) {
	mDaClick = daClick;
}


	public String getSTag() {
		return mSTag;
	}

	public void setSTag(String sTag) {
		this.mSTag = sTag;
	}

	public String getBookAuthorizer() {
		return mBookAuthorizer;
	}

	public String getBookKeyName() {
		return mBookKeyName;
	}
	
	public String getBookMime() {
		return mBookMime;
	}
	
	public void setBookMime(String mime) {
		mBookMime = mime;
	}

	/**
	 * A missing sub-mime defaults to the EPUB type for remote books unless they are marked
	 * unsupported; local books return the stored value, possibly null.
	 */
	public String getBookSubMime() {
		if (mBookSubMime == null && !isNotSupport() && !isLocalBook()) {
			return "application/epub+zip";
		}

		return mBookSubMime;
	}
	
	public void setBookSubMime(String submime) {
		mBookSubMime = submime;
	}
	
	public int getBookLiveStyle() {
		return mBookLiveStyle;
	}
	
	public void setBookLiveStyle(int bookLiveStyle)
	{
		mBookLiveStyle=bookLiveStyle;
	}

	public long getBookUpdated() {
		return mBookUpdated;
	}

	public String getBookLatestSection() {
		return mBookLatestSection;
	}

	public int getBookAllNeedBuy() {
		return mBookAllNeedBuy;
	}

	public int getBookNewPoints(){
		return mBookNewPoint;
	}
	
	public void setBookNewPoints(int book_new_point){
		mBookNewPoint=book_new_point;
	}
	public long getBookDownloadTimes() {
		return mBookDownloadTimes;
	}

	public void setBookDownloadTimes(long bookDownloadTimes){
		this.mBookDownloadTimes=bookDownloadTimes;
	}

	public String getBookSharer() {
		return mBookSharer;
	}

	public String getBookSharerUserId() {
		return mBookSharerUserId;
	}
	
	public void setBookSharer(String sharer){
		mBookSharer=sharer;
	}

	
	public void setBookSharerUserId(String sharerId) {
		mBookSharerUserId=sharerId;
	}
	
	public boolean isMyBookUpload() {
		return PRISService.getInstance().getUserId().equals(getBookSharerUserId());
	}
	
	
	public boolean isBookPrivacy() {
		return mBookPrivacy==0;
	}
	
	public boolean isBaoyue() {
		return "monthly".equals(mBookLargeType);
	}

	public String getBookPriceString() {
		return mBookPriceString;
	}
	
	public String getLink_BookPreview() {
		return mLinkBookPreview;
	}
	
	public String getLink_BookPayInfo() {
		return mLinkBookPayInfo;
	}
	
	public String getBookPreviewMime() {
		return mBookPreviewMime;
	}

	public String getBookTheme() {
		return mTheme;
	}

	public void setBookTheme(String theme) {

		mTheme = theme;
	}

	private int mModulePosition;
	private int mInternalPosition;
	
	//集合相关信息
	private int mBookSmallType;

	private String mModuleName;
	private String mModuleId;

	/**
	 * Device-storage books use the local cover file; others convert the full cover link to a cover
	 * path for books and a plain image path otherwise.
	 */
	public String getSourceCoverImage() {
		String coverUrl = null;
		if (isLocalSDCardBook()) {
			coverUrl = getLocalCoverPath();
		} else {
			String convUrl = getLink_Conver();
			if (isBookStatus()) {
				coverUrl = TemplateImage.toCoverImagePath(convUrl);
			} else {
				coverUrl = TemplateImage.toPlainImagePath(convUrl);
			}
		}
		return coverUrl;
	}

	public String getSourceListCoverImage() {
		String coverUrl = null;
		if (isLocalSDCardBook()) {
			coverUrl = getLocalCoverPath();
		} else {
			coverUrl = getLink_ConverThumbnail();
			if (coverUrl == null || !coverUrl.startsWith("file://")) {
				if (isBookStatus()) {
					coverUrl = TemplateImage.toCoverImagePath(coverUrl);
				}
			}
		}
		return coverUrl;
	}

	/**
	 * Like getSourceListCoverImage, but converts to a cover path regardless of entry type.
	 */
	public String getBookListCoverImage() {
		String coverUrl = null;
		if (isLocalSDCardBook()) {
			coverUrl = getLocalCoverPath();
		} else {
			coverUrl = getLink_ConverThumbnail();
			if (coverUrl == null || !coverUrl.startsWith("file://")) {
				coverUrl = TemplateImage.toCoverImagePath(coverUrl);
			}
		}
		return coverUrl;
	}

	/**
	 * The cover file path is the cover directory followed directly by the id.
	 */
	public String getLocalCoverPath() {
		return CacheManagerEx.getCoverDir() + getId();
	}

    ////////////////////////////////////////////////////////////////////////////////
    // Implements Parcelable
    ////////////////////////////////////////////////////////////////////////////////

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Booleans travel as single bytes, 1 for true and 0 for false.
	 */
	private boolean readBoolean(Parcel in) {
		return in.readByte() != 0;
	}

	private void writeBoolean(Parcel dest, boolean value) {
		dest.writeByte((byte) (value ? 1 : 0));
	}

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back exactly. Both sides
     * branch on isBookOrMagazine, which the reader evaluates from the mEntryState read earlier, so
     * mEntryState must stay ahead of these branches and a new field must be added at the same spot
     * on both sides. Fields not written, such as mGroupId, mBookSmallType and mLabels, come back
     * at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_ID);
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mContent);
        dest.writeString(mCategory);
        dest.writeString(mLinkConver);
        dest.writeString(mLinkConverThumbnail);
        dest.writeInt(mLinkConverState);
        dest.writeString(mEntryStyle);
        dest.writeInt(mEntryState);
        dest.writeString(mCustomType);
        dest.writeString(mCustomId);
        dest.writeString(mCustomDesc);
        dest.writeString(mCustomHref);
        dest.writeString(mLinkAlernate);
        dest.writeFloat(mRank);
        dest.writeInt(mSubCount);
		dest.writeInt(mAccessTimes);
		dest.writeInt(mAccessGenTieTimes);
        dest.writeString(mSummary);
        dest.writeString(mUpdateFreq);
        dest.writeString(mLatestAid);
        dest.writeLong(mUpdated);
		writeBoolean(dest, mIsSubscribed);
		writeBoolean(dest, mNeedUpdate);
        dest.writeInt(mSeq);
		writeBoolean(dest, mOffline);
        dest.writeInt(mOfflineLevel);
        dest.writeString(mOldImage);
        dest.writeLong(mRefreshTime);		
        dest.writeString(mSlogan);
        dest.writeInt(mBookType);
        dest.writeString(mAR);
		dest.writeString(mPage2Url);
		// The first book-only block is written only for book or magazine states; the reader skips
		// it under the same test.
		if (isBookOrMagazine()) {
			dest.writeString(mBookAuthor);
			dest.writeInt(mBookState);
			dest.writeInt(mBookSecState);
			dest.writeString(mBookTranslator);
			dest.writeString(mBookBuyHardCopyHref);
			dest.writeString(mBookPayDesc);
		}
        dest.writeString(mBookMime);
        dest.writeString(mBookSubMime);
        dest.writeString(mLocalBookPath);
        dest.writeString(mLocalBookDetail);
		dest.writeString(mLinkPreview);
        dest.writeInt(mState);
        dest.writeInt(mNewOrOfflineArticleCount);
        dest.writeString(mOfflineSubInfo);
		writeBoolean(dest, isFullInfo);
		writeBoolean(dest, mIsSubscribeable);
        dest.writeString(mCommentHref);
        dest.writeString(mCommentNewHref);
        dest.writeString(mAccessHref);
        dest.writeString(mAccessNewHref);
        dest.writeString(mRankHref);
        dest.writeString(mRelatedHref);

        if (isBookOrMagazine()) {
            dest.writeString(mBookDetailHref);
            dest.writeString(mAuthorProfile);
            dest.writeString(mBookPublicher);
            dest.writeLong(mBookSize);
            dest.writeString(mBookCategory);
            dest.writeString(mBookAuthorizer);
            dest.writeString(mBookKeyName);
            dest.writeLong(mBookUpdated);
            dest.writeString(mBookLatestSection);
            dest.writeInt(mBookAllNeedBuy);
            dest.writeString(mLinkBookPreview);
            dest.writeString(mLinkBookPayInfo);
            dest.writeString(mBookPreviewMime);
           	dest.writeString(mBookBaoYueId);
           	dest.writeInt(mBookLiveStyle);
           	dest.writeString(mBookBaoYueFreeId);
          	dest.writeString(mBookFreeReadId);
          	dest.writeString(mBookDaClickString);
          	dest.writeString(mTheme);
		} else {
            // Non-book entries carry the special-topic root id where books carry the second book
            // block.
            dest.writeString(mSpecialTopicRootSubID);
        }

		dest.writeInt(mModulePosition);
		dest.writeInt(mInternalPosition);
		// DAEvent is parcelled as a nested Parcelable; a null event is written and read back as
		// null.
		dest.writeParcelable(mDaClick, flags);
		dest.writeParcelable(mDaShow, flags);

        dest.writeString(mSpecialEntryId);
        dest.writeInt(mSpecialType);

        dest.writeString(mSubClicks); //sc
        dest.writeString(mSubClicksCount); //scc
        dest.writeInt( mTotalCount);
        dest.writeInt(mBookPrice);
        dest.writeInt(mBookNPrice);
        dest.writeInt(mBookWPrice);
        dest.writeInt(mBookNWPrice);
		dest.writeString(mAnchor);
		
		//集合相关信息
		dest.writeInt(mRelateType);
		dest.writeString(mRelateId);
		dest.writeInt(mTtsDisabled);
		//过期
		dest.writeInt(mOverDue);
	}

    /**
     * Standard Parcelable creator that delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Subscribe> CREATOR = new Parcelable.Creator<Subscribe>() {
		@Override
		public Subscribe createFromParcel(Parcel in) {
            return new Subscribe(in);
		}

        @Override
        public Subscribe[] newArray(int size) {
            return new Subscribe[size];
        }
    };

    /**
     * Reads in the same order writeToParcel wrote. Field initializers run first, so unparcelled
     * fields such as mBookLargeType and mViewItemType keep their defaults.
     */
    public Subscribe(Parcel in) {
        _ID = in.readInt();
        mId = in.readString();
        mTitle = in.readString();
        mContent = in.readString();
		mCategory = in.readString();
        mLinkConver = in.readString();
        mLinkConverThumbnail = in.readString();
        mLinkConverState = in.readInt();
        mEntryStyle = in.readString();
        mEntryState = in.readInt();
        mCustomType = in.readString();
        mCustomId = in.readString();
        mCustomDesc = in.readString();
        mCustomHref = in.readString();
        mLinkAlernate = in.readString();
        mRank = in.readFloat();
        mSubCount = in.readInt();
		mAccessTimes = in.readInt();
		mAccessGenTieTimes = in.readInt();
        mSummary = in.readString();
        mUpdateFreq = in.readString();
        mLatestAid = in.readString();
        mUpdated =  in.readLong();
		mIsSubscribed = readBoolean(in);
		mNeedUpdate = readBoolean(in);
        mSeq = in.readInt();
		mOffline = readBoolean(in);
        mOfflineLevel = in.readInt();
		mOldImage = in.readString();
        mRefreshTime = in.readLong();
		mSlogan = in.readString();
        mBookType = in.readInt();
		mAR = in.readString();
		mPage2Url = in.readString();
		// mEntryState was read above, so this test picks the same branch the writer took.
		if (isBookOrMagazine()) {
			mBookAuthor = in.readString();
			mBookState = in.readInt();
			mBookSecState = in.readInt();
			mBookTranslator = in.readString();
			mBookBuyHardCopyHref = in.readString();
			mBookPayDesc = in.readString();
		}
        mBookMime = in.readString();
		mBookSubMime = in.readString();
        mLocalBookPath = in.readString();
        mLocalBookDetail = in.readString();
		mLinkPreview = in.readString();
        mState = in.readInt();
        mNewOrOfflineArticleCount = in.readInt();
        mOfflineSubInfo = in.readString();
		isFullInfo = readBoolean(in);
		mIsSubscribeable = readBoolean(in);
        mCommentHref = in.readString();
        mCommentNewHref = in.readString();
        mAccessHref = in.readString();
        mAccessNewHref = in.readString();
        mRankHref = in.readString();
        mRelatedHref = in.readString();

        if (isBookOrMagazine()) {
            mBookDetailHref = in.readString();
            mAuthorProfile = in.readString();
            mBookPublicher = in.readString();
            mBookSize = in.readLong();
            mBookCategory = in.readString();
            mBookAuthorizer = in.readString();
            mBookKeyName = in.readString();
            mBookUpdated = in.readLong();
            mBookLatestSection = in.readString();
            mBookAllNeedBuy = in.readInt();
            mLinkBookPreview = in.readString();
            mLinkBookPayInfo = in.readString();
            mBookPreviewMime = in.readString();
           	mBookBaoYueId=in.readString();
            mBookLiveStyle=in.readInt();
            mBookBaoYueFreeId=in.readString();
            mBookFreeReadId=in.readString();
            mBookDaClickString=in.readString();
            mTheme = in.readString();
		} else {
            mSpecialTopicRootSubID = in.readString();
        }
		mModulePosition = in.readInt();
		mInternalPosition = in.readInt();
		mDaClick=in.readParcelable(DAEvent.class.getClassLoader());
		mDaShow=in.readParcelable(DAEvent.class.getClassLoader());
        mSpecialEntryId = in.readString();
        mSpecialType = in.readInt();
        mSubClicks = in.readString();
        mSubClicksCount = in.readString();
        mTotalCount = in.readInt();
        mBookPrice = in.readInt();
        mBookNPrice =in.readInt();
        mBookWPrice =in.readInt();
        mBookNWPrice =in.readInt();
		mAnchor = in.readString();
		
		mRelateType = in.readInt();
		mRelateId = in.readString();
		
		mTtsDisabled = in.readInt();
		
		//过期
		mOverDue = in.readInt();
	}

	/**
	 * Hashes by id so it agrees with equals; objects without an id fall back to identity.
	 */
	@Override
	public int hashCode() {
		return getId() != null ? getId().hashCode() : super.hashCode();
	}

	/**
	 * Two objects are equal when their ids match; with a null id only the same instance is equal.
	 * Non-Subscribe arguments go to Object.equals, which gives false for them.
	 */
	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if (other != null && (other instanceof Subscribe)) {
			Subscribe otherSubscribe = (Subscribe) other;
			result = mId != null ? mId.equals(otherSubscribe.getId()) : this == other;
		} else {
			result = super.equals(other);
		}
		return result;
	}

	/**
	 * Returns the view type set by setItemType, VIEW_TYPE_HORIZONTAL_LAYOUT by default.
	 */
	@Override
	public int getItemType() {
		return mViewItemType;
	}

	public void setItemType(int mViewItemType) {
		this.mViewItemType = mViewItemType;
	}

}
