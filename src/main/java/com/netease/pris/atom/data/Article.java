/*
 * Holds one feed article and converts it between a database Cursor row, an ad AdItem, an
 * ATOMEntry, a JSON object and a Parcel, and writes it back out as an ATOMEntry. Each constructor
 * fills a subset of the same private fields. Flags such as retweeted, customization, offline,
 * special topic and ad live as bits in mType and are read back by the is* methods. Several strings
 * hold encoded data that is decoded on demand: mConverThumbnailHref is a JSON array of image urls,
 * mOther a JSON object with ad or reason data, mSlogan a JSON image description and mEntryStyle
 * comma-separated status codes. The image list, slogan image and subscription built from them are
 * cached in fields after the first call.
 */
package com.netease.pris.atom.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.ad.util.AdUtil;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.atom.ATOMUpdated;
import com.netease.pris.atom.PRISATOMEntryStatus;
import com.netease.pris.atom.PRISImageThumbnail;
import com.netease.pris.template.TemplateCenter;
import com.netease.pris.template.TemplateImage;
import com.netease.util.ISO8601DateFormat;
import com.netease.util.URLEncoder;
import com.netease.xml.XMLTag;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article implements Parcelable {
    /**
     * Key under which setADParam stores, and getADParam reads, the ad parameters inside the mOther
     * JSON object.
     */
    private static String OTHER_KEY_AD = "ad";
	public static final int PARSE_TYPE_DEFAULT = 0;
    public static final int PARSE_TYPE_FAVORITE = 1;
    public static final int PARSE_TYPE_UPLOAD = 2;
    public static final int PARSE_TYPE_OFFLINE = 3;
    
	public static final boolean NEW_ARTICLE_COUNT = true;
    /**
     * Column list for headline rows. The Cursor constructor treats any cursor with exactly these
     * 18 columns as a headline row, and the HEADLINE_* indices below must match positions in this
     * array.
     */
    public static String[] HeadlineProjection = new String[] { "_id", "uid", "title",
            "img_thumb", "time", "read", "templete", "type", "access_c", "sub_id", "sub_title", 
            "e_style", "a_type", "bump_c", "other", "link", "content", "c_flag"};
    /**
     * Full column list of 28 entries. The plain index constants and every static DB* helper read
     * by these positions, so adding or reordering a column means shifting those constants too.
     */
    public static String[] Projection = new String[] { "_id", "uid", "title", "author",
                "content", "duration", "e_style", "img_thumb", "img", "img_size", "time", "link", "read", "templete",
                "user", "user_img", "r_user", "r_user_img",
                "type", "access_c", "imgs_c", "a_type", "slogan",
                "bump_c", "special_img", "other", "sub_id", "sub_title"};

    /**
     * Indices into Projection; for example CONTENT is 4 because "content" is the fifth entry. The
     * img_thumb column holds the JSON image array, while the img column holds the single thumbnail
     * href.
     */
    private static final int _ID = 0;
    private static final int UID = 1;
    private static final int TITLE = 2;
    private static final int AUTHOR = 3;
    private static final int CONTENT = 4;
    private static final int VIDEO_DURATION = 5;
    private static final int ENTRY_STYLE = 6;
    private static final int IMAGE_THUMB = 7;
    private static final int IMAGE = 8;
    private static final int IMAGE_SIZE = 9;
    private static final int TIME = 10;
    private static final int ALERNATE = 11;
    private static final int READ = 12;
    private static final int TEMPLETE = 13;
    private static final int MBLOG_USER_NAME = 14;
    private static final int MBLOG_USER_IMAGE = 15;
    private static final int MBLOG_RETWEET_NAME = 16;
    private static final int MBLOG_RETWEET_IMAGE = 17;
    private static final int TYPE = 18;
    private static final int ACCESS_COUNT = 19;
    private static final int IMG_COUNT = 20;
    private static final int ARTICLE_TYPE = 21;
    private static final int SLOGAN = 22;
    private static final int BUMP_COUNT = 23;
    private static final int SPECIALIMG = 24;
    private static final int OTHER = 25;
    private static final int SUB_ID = 26;
    private static final int SUB_TITLE = 27;
    
    /**
     * Indices into HeadlineProjection, with _ID (0) shared with the full layout. Positions 11 to
     * 17 follow below, declared out of order, and match e_style, a_type, bump_c, other, link,
     * content and c_flag.
     */
    private static final int HEADLINE_UID = 1;
    private static final int HEADLINE_TITLE = 2;
    private static final int HEADLINE_IMAGE_THUMB = 3;
    private static final int HEADLINE_TIME = 4;
    private static final int HEADLINE_READ = 5;
    private static final int HEADLINE_TEMPLETE = 6;
    private static final int HEADLINE_TYPE = 7;
    private static final int HEADLINE_ACCESS_COUNT = 8;
    private static final int HEADLINE_SUB_ID = 9;
    private static final int HEADLINE_SUB_TITLE = 10;
    
    private static final int HEADLINE_ENTRY_STATUS = 11;
    private static final int HEADLINE_BUMP_COUNT = 13;
    private static final int HEADLINE_ALERNATE = 15;
    private static final int HEADLINE_CONTENT = 16;
    private static final int HEADLINE_FLAG = 17;
    private final static int HEADLINE_ARTICLE_TYPE = 12;
    private final static int HEADLINE_OTHER = 14;
    
    private String mDetailString;
    private boolean mIsRead;
    /**
     * Bit mask of flags: 1 retweeted, 2 customization, 4 PK topic, 0x10/0x20/0x40 customization
     * kind, 0x100 offline, 0x1000 special topic, 0x2000 ad. It is read from the type column and
     * carried through the Parcel.
     */
    private int mType;
    /**
     * mArticleType is the enum decoded by setArticleType, while mArticleTypeValue keeps the raw
     * code. Unknown codes therefore survive a Parcel round trip even though the enum falls back to
     * DEFAULT.
     */
    private ArticleType mArticleType = ArticleType.DEFAULT;
    private int mArticleTypeValue;
    private int mAccessCount;
    private int mBumpCount;
    private int mImageCount;
    /**
     * Decoded form of mSlogan, filled either by the ATOMEntry constructor or lazily by
     * getSloganImageInfo.
     */
    private ImageInfo mSloganImageInfo;

    /**
     * For special topics these two name fields are reused to hold the entry's own title and
     * content, which the getSpecialTopicArticle* getters return.
     */
    private String mMBlogUserName;
    private String mMBlogRetweetName;
    private String mMBlogUserProfileUrl;
    private String mMBlogRetweetProfileUrl;

    private String mId;
    private String mTitle;
    private String mAuthorName;
    private String mContent;
    private int mVideoDuration;
    private String mEntryStyle;
    /**
     * JSON array text of image urls, for example ["a.jpg","b.jpg"]; parsed by getImageHrefs and
     * generateATOMEntry.
     */
    private String mConverThumbnailHref;
    private String mSpecialImg;
    private String mImageThumbnailHref;
    /**
     * Packed image size with the width in the high 16 bits and the height in the low 16; 640 by
     * 480 packs to 640 * 65536 + 480 = 41943520.
     */
    private int mImageSize;
    private long mUpdateTime;
    private String mAlernateHref;
    private String mPackage;
    private String mTemplate;
    private String mSlogan;
    private String mDiscoverSpLink;
    private String mReason;
    private int mDiscoverType;
    private int mDiscoverHead;
    
    /**
     * Created lazily by getSubscribe when it is null and mSubId is set; setSubscribe can supply
     * one up front.
     */
    private Subscribe mSubscribe;
    private int mSubStyle;
    /**
     * Local-only flags such as LOCAL_TYPE_HEADLINE, kept apart from mType. They are written to the
     * Parcel but not read from any Cursor column.
     */
    private int mLocalType;
    private int mArticleFlag;
    private static final int LOCAL_TYPE_HEADLINE = 1;
    /**
     * JSON object text: reason data from the JSON constructor, the serialized AdItem for ads, and
     * the "ad" entry added by setADParam.
     */
    private String mOther;
    private String mSubId;
    private String mSubTitle;
    
    /**
     * Cache of the image href list built by the first getImageHrefs call.
     */
    private String[] mImages;

    /**
     * Database row _id, distinct from the string identifier mId.
     */
    private int ID;
    
    /**
     * Reports a display to PrisAdManager.recordAdShow with the AdItem rebuilt from mOther and a
     * value of 1; non-ad articles do nothing.
     */
    public void onShow() {
        if (isAD()) {
            PrisAdManager.recordAdShow(getAdItem(), 1);
        }
    }
	/**
	 * Special-topic entries take their title, guide and href from the special-topic link. The
	 * entry's own title and content are parked in the mblog name fields, which
	 * getSpecialTopicArticleTitle and getSpecialTopicArticleContent read back.
	 */
	private void parseSpecialTopicInfo(ATOMEntry entry, ATOMLink specialTopic) {
		setSpecialTopic(true);
        mTitle = specialTopic.getTitle();
        mContent = specialTopic.getGuide();
        mMBlogUserName = entry.getTitle();
        mMBlogRetweetName = entry.getContent();
        mAlernateHref = specialTopic.getHref();
	}
	
	public void setAccessCount(int accessCount) {
		mAccessCount = accessCount;
	}
	
	public void setBumpCount(int bumpCount) {
		mBumpCount = bumpCount;
	}

    /**
     * Plain article path: the title, content and alternate link all come straight from the entry.
     */
    private void parseArticleInfo(ATOMEntry entry) {
        mTitle = entry.getTitle();
        mContent = entry.getContent();
        mAlernateHref = entry.getLinkUrl(ATOMLink.ATOMLinkType.EAlernate);
    }

     /**
        * collects the entry's image urls into a JSON array
        * and stores it in mConverThumbnailHref
      */
     private void parseMultiImages(ATOMEntry entry) {
         String[] images = entry.getImageUrls();
         // With no image urls the field is left unchanged, so getImageHrefs later falls back to
         // the catalog image.
         if (null != images) {
             int count = images.length;
             JSONArray jsArray = new JSONArray();
             for (int index = 0; index < count; ++index) {
                 jsArray.put(images[index]);
             }
             mConverThumbnailHref = jsArray.toString();
         }
     }

    /**
     * Maps the numeric code to the enum with the same table as ArticleType.valueOf. A code outside
     * the table, such as 5, gives DEFAULT while mArticleTypeValue still keeps 5.
     */
    private void setArticleType(int type) {
        switch (type) {
        case 1: 
            mArticleType = ArticleType.HOT;
            break;
            
        case 2:
            mArticleType = ArticleType.Recommend;
            break;
            
        case 3:
            mArticleType = ArticleType.LOCAL;
            break;
        
        case 10:
            mArticleType = ArticleType.NEWS_HOT;
            break;
            
        case 11:
            mArticleType = ArticleType.NEWS_RECOMMEND;
            break;
            
        case 12:
            mArticleType = ArticleType.NEWS_LOCAL;
            break;
            
        case 13:
            mArticleType = ArticleType.NEWS_RANDOM;
            break;
            
        case 16:
            mArticleType = ArticleType.NEWS_POPULARIZE;
            break;
            
        case 17:
            mArticleType = ArticleType.NEWS_SUBSCRIBE;
            break;
            
        case 18:
            mArticleType = ArticleType.NEWS_NEWEST;
            break;
        
            default:
                mArticleType = ArticleType.DEFAULT;
                break;
        }
        // Assigned after the switch so the raw value is kept for every input, known or not.
        mArticleTypeValue = type;
    }
    
    public void setSubscribe(Subscribe subscribe) {
        mSubscribe = subscribe;
    }

    /**
     * Picks the layout by column count: exactly 18 columns means a headline row, and any other
     * count is read with the full Projection indices. A cursor must therefore use one of the two
     * column lists, in order.
     */
    public Article(Cursor cursor) {
        // headline rows come with the shorter HeadlineProjection
        if (cursor.getColumnCount() == HeadlineProjection.length) {
            ID = cursor.getInt(_ID);
            mId = cursor.getString(HEADLINE_UID);
            mTitle = cursor.getString(HEADLINE_TITLE);
            // The img_thumb column holds the JSON image array, not the single thumbnail. Headline
            // rows carry no separate thumbnail, image size, slogan or mblog fields.
            mConverThumbnailHref = cursor.getString(HEADLINE_IMAGE_THUMB);
            mUpdateTime = cursor.getLong(HEADLINE_TIME);
            mIsRead = cursor.getInt(HEADLINE_READ) != 0;
            mTemplate = cursor.getString(HEADLINE_TEMPLETE);
            mType = cursor.getInt(HEADLINE_TYPE);
            mAccessCount = cursor.getInt(HEADLINE_ACCESS_COUNT);
            mSubId = cursor.getString(HEADLINE_SUB_ID);
            mSubTitle = cursor.getString(HEADLINE_SUB_TITLE);
            mEntryStyle = cursor.getString(HEADLINE_ENTRY_STATUS);
            setArticleType(cursor.getInt(HEADLINE_ARTICLE_TYPE));
            mBumpCount = cursor.getInt(HEADLINE_BUMP_COUNT);
            mOther = cursor.getString(HEADLINE_OTHER);
            mAlernateHref = cursor.getString(HEADLINE_ALERNATE);
            mContent = cursor.getString(HEADLINE_CONTENT);
            mArticleFlag = cursor.getInt(HEADLINE_FLAG);
            // Headline rows have no author column, so the source title stands in as the author
            // name.
            mAuthorName = mSubTitle;
        } else {
            ID = cursor.getInt(_ID);
            mId = cursor.getString(UID);
            mTitle = cursor.getString(TITLE);
            mAuthorName = cursor.getString(AUTHOR);
            mContent = cursor.getString(CONTENT);
            mVideoDuration = cursor.getInt(VIDEO_DURATION);
            mEntryStyle = cursor.getString(ENTRY_STYLE);
            mConverThumbnailHref = cursor.getString(IMAGE_THUMB);
            mImageThumbnailHref = cursor.getString(IMAGE);
            mImageSize = cursor.getInt(IMAGE_SIZE);
            mUpdateTime = cursor.getLong(TIME);
            mAlernateHref = cursor.getString(ALERNATE);
            mIsRead = cursor.getInt(READ) != 0;
            mTemplate = cursor.getString(TEMPLETE);
            mMBlogUserName = cursor.getString(MBLOG_USER_NAME);
            mMBlogUserProfileUrl = cursor.getString(MBLOG_USER_IMAGE);
            mMBlogRetweetName = cursor.getString(MBLOG_RETWEET_NAME);
            mMBlogRetweetProfileUrl = cursor.getString(MBLOG_RETWEET_IMAGE);
            mType = cursor.getInt(TYPE);
            setArticleType(cursor.getInt(ARTICLE_TYPE));
            mAccessCount = cursor.getInt(ACCESS_COUNT);
            mImageCount = cursor.getInt(IMG_COUNT);
            mSlogan = cursor.getString(SLOGAN);
            mBumpCount = cursor.getInt(BUMP_COUNT);
            mSpecialImg = cursor.getString(SPECIALIMG);
            mOther = cursor.getString(OTHER);
            mSubId = cursor.getString(SUB_ID);
            mSubTitle = cursor.getString(SUB_TITLE);
        }
    }

    /**
     * Builds an ad article. The id joins the flight id with the current milliseconds, so flight
     * "F1" at millisecond 123 gives "F1123", and each construction yields a new id.
     */
    public Article(AdItem item) {
        mId = item.getFlightId() != null ? item.getFlightId() + String.valueOf(System.currentTimeMillis())
                : String.valueOf(System.currentTimeMillis());
        mTitle = item.getMainTitle();
        String[] imageUrls = item.getAllImageUrl();
        if (imageUrls != null && imageUrls.length > 0) {
            // The first image serves as both the thumbnail and the one-entry JSON array. A second
            // image goes to mMBlogUserProfileUrl, which the album paths of getImageHrefs and
            // getAlbumFormatCoverImage use for ads.
            mImageThumbnailHref = imageUrls[0];
            JSONArray jsArray = new JSONArray();
            jsArray.put(mImageThumbnailHref);
            mConverThumbnailHref = jsArray.toString();
            if (imageUrls.length > 1) {
                mMBlogUserProfileUrl = imageUrls[1];
            }
        }
        // AD flag only
        mType = 0x2000;
        // The ad id goes to mTemplate and the flight id to mContent. The whole item is serialized
        // into mOther so that getAdItem can rebuild it.
        mTemplate = item.getId();
        mContent = item.getFlightId();
        mOther = AdUtil.toJson(item);
    }

    public Article(ATOMEntry entry) {
        this(entry, PARSE_TYPE_DEFAULT);
    }
    
    /**
     * Creates a bare article carrying only its identifier. Every other field keeps its default, so
     * mType is 0 and getEntryStatus_Type returns ENews.
     */
    public Article(String id) {
        mId = id;
    }
    
    /**
     * Bit 0x100 marks the offline copy; isOffline tests the same bit.
     */
    public void setOffline() {
        mType |= 0x100;
    }
    
    public void setFromHeadline() {
        mLocalType |= LOCAL_TYPE_HEADLINE;
    }
    
    public boolean isFromHeadline() {
        return (mLocalType & LOCAL_TYPE_HEADLINE) != 0;
    }
    
    public boolean isOffline() {
        return (mType & 0x100) != 0;
    }
    
    /**
     * Builds the subscription once from mSubId and mSubTitle; without a sub id it returns whatever
     * setSubscribe stored, possibly null. The alternate link points to the video source feed when
     * the entry status type is EVideo and to the news source feed otherwise, with the id
     * URL-encoded.
     */
    public Subscribe getSubscribe() {
        if (mSubscribe == null && mSubId != null) {
            mSubscribe = new Subscribe(mSubId, mSubTitle, getEntryStatus_Type(), getEntryStatus_Style());
            if (getEntryStatus_Type() == PRISATOMEntryStatus.EntryStatusType.EVideo) {
                mSubscribe.setLink_Alernate("/video/source/index.atom?id=" + URLEncoder.encode(mSubId));
            } else {
                mSubscribe.setLink_Alernate("/news/source/index2.atom?id=" + URLEncoder.encode(mSubId));
            }
            
        }
        return mSubscribe;
    }
    
    /**
     * Parses a JSON feed item. An "sp" object turns it into a special topic whose id is "_sp" plus
     * itemID and whose title, guide and link come from that object. Other items read the flat
     * fields, and time is read in both cases.
     */
    public Article(JSONObject obj) {
        mUpdateTime = obj.optLong("time");
        JSONObject spObj = obj.optJSONObject("sp");
        if (spObj != null) {
            mId = "_sp" + obj.optString("itemID");
            setSpecialTopic(true);
            mTitle = spObj.optString("title");
            mContent = spObj.optString("guide");
            mAlernateHref = spObj.optString("link");
        } else {
            // optString gives an empty string for a missing key, so mId here is never null and a
            // missing itemID yields an empty id.
            mId = obj.optString("itemID");
            mTitle = obj.optString("title");
            mSubTitle = obj.optString("source");
            mSubId = obj.optString("sourceID");
            mAccessCount = obj.optInt("commentCount");
            mBumpCount = obj.optInt("praiseCount");
            mTemplate = obj.optString("template");
            mEntryStyle = obj.optString("style");
            setArticleType(obj.optInt("statusType"));
            mContent = obj.optString("summary");
            mReason = obj.optString("reason");
            JSONArray convThumnar = obj.optJSONArray("imagesArray");
            if (convThumnar != null && convThumnar.length() > 0) {
                mConverThumbnailHref = convThumnar.toString();
            }
            mAlernateHref = obj.optString("url");
            // When no url is given, the link is built from the URL-encoded item id.
            if (TextUtils.isEmpty(mAlernateHref)) {
                if (null != mId) {
                    mAlernateHref = "/article/inf.atom?id=" + URLEncoder.encode(mId);
                }
            }
            // The reason is also saved as JSON in mOther so that getReason can recover it after a
            // Cursor or Parcel round trip, since both carry mOther but neither carries mReason.
            JSONObject other = new JSONObject();
            try {
                other.put("reason", mReason);
            } catch (JSONException e) {
            }
            mOther = other.toString();
        }
    }
    
    /**
     * Parses an ATOMEntry. Fields common to every parse type are read first. The offline type then
     * takes only the title, content and link, while the other types also read the video duration,
     * update time and read bit.
     */
    public Article(ATOMEntry entry, int type) {
        mId = entry.getId();
        mEntryStyle = entry.getEntryStatusName();
        // Images, thumbnail size, template and the mblog names are set before the type switch, so
        // they are filled for every parse type.
        parseMultiImages(entry);

     // set image thumbnail info
        PRISImageThumbnail imageThumbnail = entry.getThumbnail();
        if (null != imageThumbnail) {
            mImageThumbnailHref = imageThumbnail.getHref();
							// Shifts the width into the high 16 bits and keeps the height in the
							// low 16; getImageWidth and getImageHeight undo this.
							mImageSize = imageThumbnail.getWidth() << 16 | imageThumbnail.getHeight();
        }
        
        mTemplate = entry.getTemplate();
        mSubTitle = entry.getSourceTitle();
        setPKTopic(entry.isArticle());

        mMBlogUserName = entry.getMblogUserName();
        mMBlogUserProfileUrl = entry.getMblogUserProfileUrl();
        mMBlogRetweetName = entry.getMblogRetweetName();
        mMBlogRetweetProfileUrl = entry.getMblogRetweetProfileUrl();
        mPackage = entry.getLinkUrl(ATOMLink.ATOMLinkType.EPackage);
        
        // The customization and retweet bits come from the entry, and the retweet bit is set
        // whenever a retweet name is present.
        setCustomization(entry.hasCustomization());
        setRetweeted(!TextUtils.isEmpty(mMBlogRetweetName));
        mAccessCount = entry.getAssessCount();
        mBumpCount = entry.getBumpTimes();
        mImageCount = entry.getImageCount();
        setArticleType(entry.getStatusType());
        mSloganImageInfo = entry.getImageInfo();
        // The slogan image is kept both as the object and as its JSON text, so it can be written
        // to the slogan column and rebuilt later.
        if (null != mSloganImageInfo) {
            mSlogan = mSloganImageInfo.getJSONObject().toString();
        }else {
            mSlogan = null;
        }
        mSpecialImg = entry.getSpecialImage();
        
        // Customization kind bits 0x10, 0x20 and 0x40 are ORed in, and other kinds leave mType
        // unchanged. generateATOMEntry and isYoudaoNote test these bits together with
        // customization bit 2.
        switch (entry.getCustomizationType()) {
            case SinaMblog: {
                mType |= 0x10;
            } break;
            
            case NetEaseMblog: {
                mType |= 0x20;
            } break;
            
            case YoudaoNote :
                mType |= 0x40;
                break;
                
            default: {
                
            } break;
        }
        
        mAuthorName = entry.getAuthorName();

        // set content and alernate info
        if (PARSE_TYPE_OFFLINE == type) {
            // set atom link info
            ATOMLink specialTopic = entry.getLink(ATOMLink.ATOMLinkType.ESpecialTopic);
            // Offline special topics get an "_sp" prefix on the id, which the default parse type
            // does not add.
            if (null != specialTopic) {
                mId = "_sp" + entry.getId();
                parseSpecialTopicInfo(entry, specialTopic);
            } else {
            		parseArticleInfo(entry);
            }
        } else {
            mVideoDuration = entry.getVideoDuration();
            // The time is read before resetDate is called on the entry's ATOMUpdated object.
            if (entry.getUpdated() != null) {
                ATOMUpdated updated = entry.getUpdated();
                mUpdateTime = updated.getTime();
                updated.resetDate();
            }
            mIsRead = entry.isBit1();
            
            // Type values other than the three listed set no title, content or link.
            switch (type) {
                case PARSE_TYPE_DEFAULT:
                    ATOMLink specialTopic = entry.getLink(ATOMLink.ATOMLinkType.ESpecialTopic);
                    if (null != specialTopic) {
                        parseSpecialTopicInfo(entry, specialTopic);
                    } else {
                    		parseArticleInfo(entry);
                    }
                    break;
                    
                case PARSE_TYPE_FAVORITE:
                		parseArticleInfo(entry);
                    break;
                    
                case PARSE_TYPE_UPLOAD:
                		parseArticleInfo(entry);
                    break;
            }
        }
    }
    
    
    public int get_ID() {
        return ID;
    }
    
    public void set_ID(int id) {
        ID = id;
    }
    
    public String getId() {
        return mId;
    }
    
    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getVideoDuration() {
        return mVideoDuration;
    }

    public String getEntryStatus_Style() {
        return mEntryStyle;
    }
    
    public void setEntryStatus_Style(String style) {
        mEntryStyle = style;
    }

    /**
     * Chooses the image path variant. In album mode, ads use the original image and other articles
     * the alternate path. Otherwise, ads and special topics are sized to the screen width and the
     * rest use the plain path.
     */
    private String getMultiImageHref(String src, boolean album) {
        if (album) {
            return isAD() ? TemplateImage.toOriginalImagePath(src) : TemplateImage
                    .toAltImagePath(src);
        } else {
            return isAD() || isSpecialTopic() ? TemplateImage.toSizedImagePath(src,
                    TemplateCenter.getScreenWidth(), -1) : TemplateImage
                    .toPlainImagePath(src);
        }
    }

    /**
     * Prefers the stored thumbnail href as is, without any path conversion. Only when it is empty
     * does the method fall back to the first converted href from getImageHrefs, and it returns
     * null when neither exists.
     */
    public String getFirstImageHref() {
        String imageHref = null;
        if (!TextUtils.isEmpty(mImageThumbnailHref)) {
            imageHref = mImageThumbnailHref;
        } else {
            String[] imgs = getImageHrefs();
            if (imgs != null && imgs.length > 0) {
                imageHref = imgs[0];
            }
        }
        return imageHref;
    }

    /**
     * Album mode follows the entry status: isAlbumStatus is true when the format is 512.
     */
    public String[] getImageHrefs() {
        return getImageHrefs(isAlbumStatus());
    }
    
    /**
     * Builds the list once and caches it in mImages, so later calls return the same array whatever
     * album value they pass. Ads in album mode use only their second image; everything else parses
     * the JSON image array, and a parse error leaves the cache empty.
     */
    public String[] getImageHrefs(boolean album) {
        if (null == mImages) {
            if (isAD() && album) {
                if (!TextUtils.isEmpty(mMBlogUserProfileUrl)) {
                    mImages = new String[1];
                    mImages[0] = getMultiImageHref(mMBlogUserProfileUrl, album);
                }
            } else {
                if (!TextUtils.isEmpty(mConverThumbnailHref)) {
                    try {
                        JSONArray jsArray = new JSONArray(mConverThumbnailHref);
                        int imgCount = jsArray.length();
                        mImages = new String[imgCount];
                        for (int index = 0; index < imgCount; ++index) {
                            String url = jsArray.optString(index);
                            mImages[index] = getMultiImageHref(url, album);
                        }
                    } catch (JSONException e) {
                        
                    }
                }
            }
        }
        // Fallback when no list was built: a single catalog image from the thumbnail, in album or
        // normal form. If that helper yields null, the method returns null.
        if (null == mImages) {
            String firstUrl = album ? getAlbumFormatCatalogImage() : getNormalFormatCatalogImage();
            if (null != firstUrl) {
                mImages = new String[1];
                mImages[0] = firstUrl;
            }
        }
        return mImages;
    }

    public String getLink_ConverThumbnail() {
        return mConverThumbnailHref;
    }

    public String getImageThumbnailHref() {
        return mImageThumbnailHref;
    }

    public void setImageThumbnailHref(String href) {
        mImageThumbnailHref = href;
    }
    
    public int getImageSize() {
        return mImageSize;
    }
    
    /**
     * Low 16 bits of the packed size; for 41943520 this gives 480, and getImageWidth gives 640
     * from the high bits.
     */
    public int getImageHeight() {
        return mImageSize & 0xFFFF;
    }
    
    public int getImageWidth() {
        return (mImageSize >> 16) & 0xFFFF;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }
    
    public void setUpdateTime(long time) {
    	mUpdateTime = time;
    }

    public String getLink_Alernate() {
        return mAlernateHref;
    }
    
    public String getLink_Package() {
        return mPackage;
    }
    
    public void setLink_Alernate(String href) {
        mAlernateHref = href;
    }

    public boolean isRead() {
        return mIsRead;
    }
    
    public void setRead(boolean read) {
        mIsRead = read;
    }
    
    public String getTemplate() {
        return mTemplate;
    }
    
    public void setTemplate(String template) {
        mTemplate = template;
    }
    
    public String getSubTitle() {
        return mSubTitle;
    }
    
    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }
    
    /**
     * Returns the author name, which for headline rows equals the source title.
     */
    public String getSourceName() {
        return mAuthorName;
    }

    public String getSubId() {
        return mSubId;
    }
    
    public void setSubId(String id) {
        mSubId = id;
    }
    
    public String getMBlogUserName() {
        return mMBlogUserName;
    }

    public String getMBlogUserProfileUrl() {
        return mMBlogUserProfileUrl;
    }

    public String getMBlogRetweetName() {
        return mMBlogRetweetName;
    }

    public String getMBlogRetweetProfileUrl() {
        return mMBlogRetweetProfileUrl;
    }
    
    /**
     * Bit 2 marks customization; turning it off does not clear the kind bits 0x10 to 0x40.
     */
    public void setCustomization(boolean customized) {
        if (customized) {
            mType |= 2;
        } else {
            mType &= ~2;
        }
    }
    
    /**
     * Bit 1, which the ATOM constructor sets from whether a retweet name exists.
     */
    private void setRetweeted(boolean retweeted) {
        if (retweeted) {
            mType |= 1;
        } else {
            mType &= ~1;
        }
    }
    
    /**
     * Bit 4, which the ATOM constructor sets from entry.isArticle().
     */
    public boolean isPKTopic() {
        return (mType & 4) != 0;
    }
    
    public void setPKTopic(boolean pk) {
        if (pk) {
            mType |= 4;
        } else {
            mType &= ~4;
        }
    }
    
    /**
     * Bit 0x1000; the public no-argument setSpecialTopic sets the same bit.
     */
    private void setSpecialTopic(boolean special) {
        if (special) {
            mType |= 0x1000;
        } else {
            mType &= ~0x1000;
        }
    }
    
    public ArticleType getArticleType() {
        return mArticleType;
    }
    
    public int getArticleTypeValue() {
        return mArticleTypeValue;
    }
    
    public void setArticleFlag(int flag) {
        mArticleFlag = flag;
    }
    
    public int getArticleFlag() {
        return mArticleFlag;
    }
    
    public int getType() {
        return mType;
    }
    
    /**
     * Decodes mSlogan on first use and caches the object. A slogan image with no url, or with a
     * non-positive width or height, is reported as null, although the cached object stays.
     */
    public ImageInfo getSloganImageInfo() {
        if (!TextUtils.isEmpty(mSlogan) && null == mSloganImageInfo) {
            try {
                JSONObject slogomObj = new JSONObject(mSlogan);
                mSloganImageInfo = new ImageInfo(slogomObj);
            } catch (JSONException e) {
                
            }
        }

        if (mSloganImageInfo != null) {
            if (mSloganImageInfo.getUrl() == null || mSloganImageInfo.getWidth() <= 0 || mSloganImageInfo.getHeight() <= 0) {
                return null;
            }
        }
        return mSloganImageInfo;
    }
    
    public String getSlogan() {
        return mSlogan;
    }
    
    public String getSpecialImg() {
        return mSpecialImg;
    }
    
    public int getAccessCount() {
        return mAccessCount;
    }
    
    public int getBumpCount() {
        return mBumpCount;
    }
    
    public int getImageCount() {
        return mImageCount;
    }
    
    public boolean isCustomization() {
        return (mType & 2) != 0;
    }
    
    public boolean isRetweeted() {
        return (mType & 1) != 0;
    }
    
    public boolean isSpecialTopic() {
        return (mType & 0x1000) != 0;
    }
    
    public void setSpecialTopic() {
        mType |= 0x1000;
    }
    
    /**
     * Bit 0x2000, set by the AdItem constructor and setAD. It switches the image paths, onShow and
     * the album cover choice.
     */
    public boolean isAD() {
        return (mType & 0x2000) != 0;
    }
    
    public void setAD() {
        mType |= 0x2000;
    }
    
    /**
     * Merges the ad parameters into the mOther JSON under the "ad" key, keeping any other keys. If
     * mOther is not valid JSON, the exception is swallowed and mOther stays unchanged.
     */
    public void setADParam(JSONObject param) {
        try {
            JSONObject params = null;
            if (!TextUtils.isEmpty(mOther)) {
                params = new JSONObject(mOther);
            } else {
                params = new JSONObject();
            }
            params.put(OTHER_KEY_AD, param);
            mOther = params.toString();
        } catch (JSONException e) {
            
        }
    }
    
    /**
     * Returns the "ad" object from mOther, or null when mOther is empty, cannot be parsed or lacks
     * the key.
     */
    public JSONObject getADParam() {
        if (!TextUtils.isEmpty(mOther)) {
            try {
                JSONObject params = new JSONObject(mOther);
                return params.optJSONObject(OTHER_KEY_AD);
            } catch (JSONException e) {
                
            }
        }
        return null;
    }
    
    public String getOther() {
        return mOther;
    }
    
    /**
     * Falls back to the "reason" key in mOther when mReason is unset. optString makes a missing
     * key give an empty string, which is then cached.
     */
    public String getReason() {
    		if (null == mReason && null != mOther) {
    			try {
    				JSONObject obj = new JSONObject(mOther);
    				mReason = obj.optString("reason");
    			} catch (JSONException e) {
    				
    			}
    		}
        return mReason;
    }
    
    /**
     * Rebuilds the AdItem from mOther, which for ad articles holds the AdUtil.toJson output
     * written by the AdItem constructor.
     */
    public AdItem getAdItem() {
        if (!TextUtils.isEmpty(mOther)) {
            return AdUtil.fromJSON(mOther);
        }
        return null;
    }

    public String getSpecialTopicArticleTitle() {
        return mMBlogUserName;
    }

    public String getSpecialTopicArticleContent() {
        return mMBlogRetweetName;
    }

    /**
     * Returns a new Subscribe on each call for special topics, built from mId, mTitle and the
     * entry status format; non-special articles give null.
     */
    public Subscribe getSpecialTopic() {
        if (isSpecialTopic()) {
            Subscribe subscribe = new Subscribe(mId, mTitle, getEntryStatus_Format());
            subscribe.setContent(mContent);
            subscribe.setSpeicalTopic(true);
            subscribe.setLink_Alernate(mAlernateHref);
            
            return subscribe;
        }
        return null;
    }
    
    public String getDetailString() {
        return mDetailString;
    }
    
    /**
     * True only when both customization bit 2 and kind bit 0x40 are set.
     */
    public boolean isYoudaoNote() {
        return isCustomization() && (mType & 0x40) != 0;
    }

    /**
     * Writes the article out as an ATOMEntry, adding a child only for each field that is set.
     * These cover the update time in ISO 8601, the template and alternate links, entry status
     * style, images, thumbnail, content, customization kind and mblog layout.
     */
    public ATOMEntry generateATOMEntry() {
        ATOMEntry entry = new ATOMEntry();
        entry.setId(mId);
        entry.setTitle(mTitle);

        if (mUpdateTime > 0) {
            entry.addChild("updated", ISO8601DateFormat.sharedInstance().format(new Date(mUpdateTime)));
        }

        if (mTemplate != null) {
            XMLTag link = entry.addChild("link");
            link.addAttribute("rel", "template");
            link.addAttribute("href", mTemplate);
        }

        if (mAlernateHref != null) {
            entry.addChild("link").addAttribute("href", mAlernateHref);
        }

        if (mEntryStyle != null) {
            entry.addChild("pris:entry_status").addAttribute("style", mEntryStyle);
        }

        // A null array skips the images tag, while an empty string or a parse failure still leaves
        // an empty images tag.
        if (mConverThumbnailHref != null) {
            XMLTag imgs = entry.addChild("images");
            if (!TextUtils.isEmpty(mConverThumbnailHref)) {
            		try {
	                JSONArray jsArray = new JSONArray(mConverThumbnailHref);
	                int imgCount = jsArray.length();
	                for (int index = 0; index < imgCount; ++index) {
	                    String url = jsArray.optString(index);
	                    imgs.addChild("img", url);
	                }
            		} catch (Exception e) {
            			
            		}
            }
        }

        if (mImageThumbnailHref != null) {
            entry.addChild("pris:image_thumbnail").addAttribute("href", mImageThumbnailHref);
        }

        if (mContent != null) {
            entry.addChild("content").setText(mContent);
        }

        // The kind is taken from the first set bit in the order 0x10, 0x20, 0x40, with "rss" when
        // none is set.
        if (isCustomization()) {
            String type;
            if ((mType & 0x10) != 0) {
                type = "sinamblog";
            } else if ((mType & 0x20) != 0) {
                type = "neteasemblog";
            } else if ((mType & 0x40) != 0) {
                type = "youdaonote";
            } else {
                type = "rss";
            }
            entry.addChild("pris:customization").addAttribute("type", type);
        }

        // The mblog block is written only when the entry status format is 1024, and its retweeted
        // child also needs bit 1.
        if (isMBlogStatus()) {
            XMLTag mblog = entry.addChild("pris:mblog");
            XMLTag layout = mblog.addChild("layout");
            XMLTag caller = layout.addChild("name");
            if (mMBlogUserName != null) {
                caller.addAttribute("name", mMBlogUserName);
            }
            if (mMBlogUserProfileUrl != null) {
                caller.addAttribute("profile_img_url", mMBlogUserProfileUrl);
            }

            if (isRetweeted()) {
                XMLTag retweeted = layout.addChild("retweeted");
                if (mMBlogRetweetName != null) {
                    retweeted.addAttribute("name", mMBlogRetweetName);
                }
                if (mMBlogRetweetProfileUrl != null) {
                    retweeted.addAttribute("profile_img_url", mMBlogRetweetProfileUrl);
                }
            }
        }
        
        return entry;
    }
    
    /**
     * Scans the comma-separated codes in mEntryStyle and takes the first integer from 0 to 11,
     * skipping non-numeric parts. For "x,15,3" the "x" fails to parse, 15 is out of range and 3 is
     * used. With no usable code the type is ENews.
     */
    public final PRISATOMEntryStatus.EntryStatusType getEntryStatus_Type() {
        PRISATOMEntryStatus.EntryStatusType type = PRISATOMEntryStatus.EntryStatusType.ENews;

        if (mEntryStyle != null) {
            String[] splitData = mEntryStyle.split(",");
            if (splitData != null && splitData.length > 0) {
                for (int index = 0; index < splitData.length; ++index) {
                    try {
                        int val = Integer.parseInt(splitData[index]);
											if (val >= 0 && val <= 11) {
            							type = PRISATOMEntryStatus.typeFromCode(val);
            							break;
                        } 
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
            }

        }

        return type;
    }

    /**
	* get entry status format
	* 
	* @return 512 for album, 1024 for mblog, 2048 for video and audio, 4096 for book, 256 for others
	*/
		public int getEntryStatus_Format() {
	        PRISATOMEntryStatus.EntryStatusType type = getEntryStatus_Type();
	        int format = 0;
	        // Several types share one format, so callers test bits: 2048 is 0x800 for
	        // isVideoStatus and 1024 is 0x400 for isMBlogStatus.
	        switch (type) {
	            case EOicture:
	            case EAlbum:
	            case EIStyle:
	                format = 512;
	                break;
	            case EVideo:
	            case EAudio:
	                format = 2048;
	                break;
	            case EMBlog:
	                format = 1024;
	                break;
	            case EBook:
	            case EMagazine:
	                format = 4096;
	                break;
	            case ENews:
	            // go down
	            default:
	                format = 256;
	                break;
	        }
	
	        return format;
		}
	
    public boolean isVideoStatus() {
        return (getEntryStatus_Format() & 0x800) != 0;
    }

    public boolean isAlbumStatus() {
        int format = getEntryStatus_Format();
        return  format == 512
                 || format == 36864;
    }

    public boolean isMBlogStatus() {
        return (getEntryStatus_Format() & 0x400) != 0;
    }

    /**
     * Ads use the original form of their second image, and other articles use the alternate form
     * of the thumbnail.
     */
    public String getAlbumFormatCoverImage() {
        return isAD() ? TemplateImage.toOriginalImagePath(mMBlogUserProfileUrl)
                : TemplateImage.toAltImagePath(getImageThumbnailHref());
    }
    
    public String getAlbumFormatCatalogImage() {
        return TemplateImage
                .toAltImagePath(getImageThumbnailHref());
    }
    
    /**
     * Ads are sized to the screen width, and other articles use the plain thumbnail path.
     */
    public String getNormalFormatCoverImage() {
        String imageHref = getImageThumbnailHref();
	    		return isAD() ? TemplateImage.toSizedImagePath(imageHref, TemplateCenter.getScreenWidth(), -1) 
	            : TemplateImage.toPlainImagePath(imageHref);
    }
    
    public void setDiscoverType(int type) {
        this.mDiscoverType = type;
    }
    
    public int getDiscoverType() {
        return this.mDiscoverType;
    }
    
    public void setDiscoverHead(int head) {
        this.mDiscoverHead = head;
    }
    
    public int getDiscoverHead() {
        return this.mDiscoverHead;
    }

    /**
     * Used as the single-image fallback of getImageHrefs in normal mode; non-ads get the small
     * path.
     */
    public String getNormalFormatCatalogImage() {
        String imageHref = getImageThumbnailHref();
        return isAD() ? TemplateImage.toSizedImagePath(imageHref, TemplateCenter.getScreenWidth(), -1) 
            : TemplateImage.toSmallImagePath(imageHref);
    }

    /**
     * The static DB* helpers read a cursor directly by the full Projection indices without
     * building an Article, so they only fit cursors that use that column list.
     */
    public static int DBgetImageWidth(Cursor cursor) {
        int size = cursor.getInt(IMAGE_SIZE);
        return (size >> 16) & 0xFFFF;
    }
    
    /**
     * Low 16 bits of the packed size column.
     */
    public static int DBgetImageHeight(Cursor cursor) {
        return cursor.getInt(IMAGE_SIZE) & 0xFFFF;
    }
    
    public static String DBgetTitle(Cursor cursor) {
        return cursor.getString(TITLE);
    }
    
    public static String DBgetContent(Cursor cursor) {
        return cursor.getString(CONTENT);
    }
    
    public static String DBgetAuthorName(Cursor cursor) {
        return cursor.getString(AUTHOR);
    }

    /**
     * A time of 0 or less is treated as absent and gives null.
     */
    public static Date DBgetUpdateDate(Cursor cursor) {
        long time = cursor.getLong(TIME);
        if (time > 0) {
            return new Date(time);
        }
        return null;
    }
    
    public static String DBgetNormalFormatCoverImage(Cursor cursor) {
        return TemplateImage.toPlainImagePath(cursor.getString(IMAGE));
    }

    public static String DBgetAlbumFormatCoverImage(Cursor cursor) {
        return TemplateImage
                .toAltImagePath(cursor.getString(IMAGE));
    }
    
    public static String DBgetMBlogUserName(Cursor cursor) {
        return cursor.getString(MBLOG_USER_NAME);
    }

    public static String DBgetMBlogRetweetName(Cursor cursor) {
        return cursor.getString(MBLOG_RETWEET_NAME);
    }

    public static String DBgetMBlogUserProfileUrl(Cursor cursor) {
        return cursor.getString(MBLOG_USER_IMAGE);
    }
    
    public static String DBgetMBlogRetweetProfileUrl(Cursor cursor) {
        return cursor.getString(MBLOG_RETWEET_IMAGE);
    }
    
    /**
     * Tests retweet bit 1 of the stored type column.
     */
    public static boolean DBisRetweeted(Cursor cursor) {
        return (cursor.getInt(TYPE) & 1) != 0;
    }

    public static boolean DBhasCoverImage(Cursor cursor) {
        return !TextUtils.isEmpty(cursor.getString(IMAGE));
    }

    /**
     * Same decoding as getEntryStatus_Format but read straight from the e_style column, and it
     * accepts codes from 0 to 20 rather than 0 to 11. For "x,15,3" it therefore takes 15.
     */
    public static int DBgetEntryStatus_Format(Cursor cursor) {
        String style = cursor.getString(ENTRY_STYLE);
        PRISATOMEntryStatus.EntryStatusType type = null;
        if (style != null) {
            String[] splitData = style.split(",");
            if (splitData != null && splitData.length > 0) {
                for (int index = 0; index < splitData.length; ++index) {
                    try {
                        int val = Integer.parseInt(splitData[index]);
                        if (val >= 0 && val <= 20) {
                            type = PRISATOMEntryStatus.typeFromCode(val);
                            break;
                        }
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
            }
        }
        
        if (type == null) {
            type = PRISATOMEntryStatus.EntryStatusType.ENews;
        }

        int format = 0;
        switch (type) {
            case EOicture:
            case EAlbum:
            case EIStyle:
                format = 512;
                break;
            case EVideo:
            case EAudio:
                format = 2048;
                break;
            case EMBlog:
                format = 1024;
                break;
            case EBook:
            case EMagazine:
                format = 4096;
                break;
            case ENews:
            // go down
            default:
                format = 256;
                break;
        }
        return format;
    }

    public static int DBgetVideoDuration(Cursor cursor) {
        return cursor.getInt(VIDEO_DURATION);
    }
    
    public static String DBgetId(Cursor cursor) {
    	return cursor.getString(UID);
    }

    /* Parcelable 
     @{ */
	@Override
	public int describeContents() {
		// No file descriptors are flattened, so this returns 0.
		return 0;
	}

	/**
	 * Writes fields in a fixed order that the Parcel constructor must read back in exactly the
	 * same order and types. Only these fields travel: mSubId, mSubTitle, mPackage, mReason,
	 * mSubscribe and the slogan object are not written, and the slogan object is rebuilt from
	 * mSlogan on demand.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mAuthorName);
        dest.writeString(mContent);
        dest.writeInt(mVideoDuration);
        dest.writeString(mEntryStyle);
        dest.writeString(mConverThumbnailHref);
        dest.writeString(mImageThumbnailHref);
        dest.writeInt(mImageSize);
        dest.writeLong(mUpdateTime);
        dest.writeString(mAlernateHref);
        dest.writeInt(mIsRead ? 1 : 0);
        // The raw type code is written, and the reading side passes it through setArticleType to
        // rebuild the enum.
        dest.writeInt(mArticleTypeValue);
        dest.writeInt(mArticleFlag);
        dest.writeString(mTemplate);
        dest.writeString(mMBlogUserName);
        dest.writeString(mMBlogUserProfileUrl);
        dest.writeString(mMBlogRetweetName);
        dest.writeString(mMBlogRetweetProfileUrl);
        dest.writeInt(mType);
        dest.writeInt(mLocalType);
        dest.writeInt(mAccessCount);
        dest.writeInt(mImageCount);
        dest.writeString(mSlogan);
        dest.writeInt(mBumpCount);
        dest.writeString(mSpecialImg);
        dest.writeString(mOther);
        dest.writeInt(mDiscoverType);
        dest.writeInt(mDiscoverHead);
	}

    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {

        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
    
    /**
     * Reads in the same order writeToParcel used, so any change to one side needs the same change
     * to the other.
     */
    public Article(Parcel in) {
    		ID = in.readInt();
        mId = in.readString();
        mTitle = in.readString();
        mAuthorName = in.readString();
        mContent = in.readString();
        mVideoDuration = in.readInt();
        mEntryStyle = in.readString();
        mConverThumbnailHref = in.readString();
        mImageThumbnailHref = in.readString();
        mImageSize = in.readInt();
        mUpdateTime = in.readLong();
        mAlernateHref = in.readString();
        mIsRead = in.readInt() != 0;
        setArticleType(in.readInt());
        mArticleFlag = in.readInt();
        mTemplate = in.readString();
        mMBlogUserName = in.readString();
        mMBlogUserProfileUrl = in.readString();
        mMBlogRetweetName = in.readString();
        mMBlogRetweetProfileUrl = in.readString();
        mType = in.readInt();
        mLocalType = in.readInt();
        mAccessCount = in.readInt();
        mImageCount = in.readInt();
        mSlogan = in.readString();
        mBumpCount = in.readInt();
        mSpecialImg = in.readString();
        mOther = in.readString();
        mDiscoverType = in.readInt();
        mDiscoverHead = in.readInt();
    }

	/* @} */
	
    public enum ArticleType {
        /**
         * Each constant carries the numeric code used in feeds and in the a_type column; codes 4
         * to 9 and 14 to 15 have no constant.
         */
        DEFAULT(0), 
        HOT(1), 
        Recommend(2), 
        LOCAL(3), 
        // news type
        NEWS_HOT(10), 
        NEWS_RECOMMEND(11), 
        NEWS_LOCAL(12), 
        NEWS_RANDOM(13), 
        NEWS_POPULARIZE(16), 
        NEWS_SUBSCRIBE(17), 
        NEWS_NEWEST(18);
        
        private final int mValue;
        
        private ArticleType(int value) {
            mValue = value;
        }
        
        public int getValue() {
            return mValue;
        }
        
        
        /**
         * Overloads the generated valueOf(String) with a lookup by code. Any unlisted code returns
         * DEFAULT, matching setArticleType.
         */
        public static ArticleType valueOf(int value) {
            switch (value) {
                case 1:
                    return HOT;
                    
                case 2:
                    return Recommend;
                    
                case 3:
                    return LOCAL;
                    
                // news type
                case 10:
                    return NEWS_HOT;
                    
                case 11:
                    return NEWS_RECOMMEND;
                    
                case 12:
                    return NEWS_LOCAL;
                    
                case 13:
                    return NEWS_RANDOM;
                    
                case 16:
                    return NEWS_POPULARIZE;
                    
                case 17:
                    return NEWS_SUBSCRIBE;
                    
                case 18:
                    return NEWS_NEWEST;
                    
                default:
                    return DEFAULT;
            }
        }
    }
}
