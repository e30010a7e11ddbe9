/*
 * Turns one home-page module JSON object into a display model. The constructor reads the shared
 * header fields, then switches on the module code to fill categories, books through parseBookList,
 * a single mSubCategory, or mAppActionInfos; the banner and chain modules also merge cached ads
 * from PrisAdManager. Each parsed card and book gets statistics ids and parameters from getEventId
 * and getEventParams. Those depend on the category node's name, the module position and isChanged,
 * so position and isChanged must be set before parsing starts. The exposure methods build matching
 * parameter arrays for display tracking on request.
 */
package com.netease.pris.atom.data;

import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.social.data.AppActionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CenterModule {
    /**
     * Module codes as sent in the module field; each one selects a branch in the constructor.
     */
    public static final int MODULE_TWO_BANNERS = 1;
    public static final int MODULE_BANNERS = 10;
    public static final int MODULE_CHAIN = 16;
    public static final int MODULE_TWO_BANNERS_HAS_TEXT = 50;
    public static final int MODULE_CATEGORY = 30;
    public static final int MODULE_ROUNDED_USER_HEAD_PORTRAIT = 32;   //圆角用户头像
    public static final int MODULE_ONE_ROW_THREE_COLUMN_RANK = 34;
    public static final int MODULE_MONTHLY_SUBSCRIPTION_SERVICE = 35;   //包月vip服务
    public static final int MODULE_THREE_ROW_ONE_COLUMN = 36;
    public static final int MODULE_TWO_ROW_THREE_COLUMN = 37;
    public static final int MODULE_FOUR_ROW_ONE_COLUMN_TEXT = 38;   //四行一列文字横向滚动
    public static final int MODULE_THREE_ROW_ONE_COLUMN_SALE = 39;
    public static final int MODULE_SINGLE_BOOK_LIST = 40;
    public static final int MODULE_SPECIAL_SINGLE_COVER = 41;
    public static final int MODULE_SPECIAL_MULTI_COVER = 42;
    public static final int MODULE_SPECIAL_WIDE_COVER = 44;
    public static final int MODULE_DISCOUNT_LIMIT_TIME = 45;
    public static final int MODULE_DISCOUNT_WIDE_COVER = 46;
    public static final int MODULE_NAVIGATION = 49;
    /**
     * 带滚动标签的三行两列列表
     */
    public static final int MODULE_THREE_ROW_TWO_COLUMN = 51;
    public static final int MODULE_TWO_ROW_FOUR_COLUMN = 52;
    public static final int MODULE_THREE_ROW_ONE_COLUMN_READ = 53;

    public static final int MODULE_THREE_ROW_ONE_COLUMN_GUESS = 55;

    public static final int MODULE_ONE_ROW_FOUR_COLUMN_GUESS = 56;

    /**
     * 书评列表
     */
    public static final int MODULE_BOOK_NOTE_LIST = 57;

    /**
     * 四宫格
     */
    public static final int MODULE_ONE_ROW_FOUR_COLUMN = 58;

    /*
     * 精彩书评
    */
    public static final int MODULE_WONDERFUL_COMMENT = 61;


    /**
     * Holds every module code declared above, filled once when the class loads.
     */
    public static final Set<Integer> SUPPORMODULES = new HashSet<Integer>();

    static {
        SUPPORMODULES.add(MODULE_BANNERS);
        SUPPORMODULES.add(MODULE_TWO_BANNERS);
        SUPPORMODULES.add(MODULE_CHAIN);
        SUPPORMODULES.add(MODULE_TWO_ROW_THREE_COLUMN);
        SUPPORMODULES.add(MODULE_FOUR_ROW_ONE_COLUMN_TEXT);
        SUPPORMODULES.add(MODULE_MONTHLY_SUBSCRIPTION_SERVICE);
        SUPPORMODULES.add(MODULE_CATEGORY);
        SUPPORMODULES.add(MODULE_ROUNDED_USER_HEAD_PORTRAIT);
        SUPPORMODULES.add(MODULE_SINGLE_BOOK_LIST);
        SUPPORMODULES.add(MODULE_SPECIAL_SINGLE_COVER);
        SUPPORMODULES.add(MODULE_SPECIAL_MULTI_COVER);
        SUPPORMODULES.add(MODULE_SPECIAL_WIDE_COVER);
        SUPPORMODULES.add(MODULE_DISCOUNT_LIMIT_TIME);
        SUPPORMODULES.add(MODULE_DISCOUNT_WIDE_COVER);
        SUPPORMODULES.add(MODULE_NAVIGATION);
        SUPPORMODULES.add(MODULE_TWO_BANNERS_HAS_TEXT);
        SUPPORMODULES.add(MODULE_BOOK_NOTE_LIST);
        SUPPORMODULES.add(MODULE_THREE_ROW_TWO_COLUMN);
        SUPPORMODULES.add(MODULE_TWO_ROW_FOUR_COLUMN);
        SUPPORMODULES.add(MODULE_THREE_ROW_ONE_COLUMN);
        SUPPORMODULES.add(MODULE_THREE_ROW_ONE_COLUMN_READ);
        SUPPORMODULES.add(MODULE_THREE_ROW_ONE_COLUMN_SALE);
        SUPPORMODULES.add(MODULE_ONE_ROW_THREE_COLUMN_RANK);
        SUPPORMODULES.add(MODULE_THREE_ROW_ONE_COLUMN_GUESS);
        SUPPORMODULES.add(MODULE_ONE_ROW_FOUR_COLUMN_GUESS);
        SUPPORMODULES.add(MODULE_ONE_ROW_FOUR_COLUMN);
        SUPPORMODULES.add(MODULE_WONDERFUL_COMMENT);
    }


    private final int module;
    private final String name;
    private final String recomContent;
    /**
     * Filled only from the optional more object; null when that object is absent.
     */
    private String moreName = null;
    private String url = null;
    /**
     * Filled only from the optional refresh object; null when that object is absent.
     */
    private String refreshName = null;
    private String refreshUrl = null;
    private final String p_id;
    private final String icon;
    private final int p_action;
    /**
     * Starts from the top-level sTag and is replaced by more.sTag whenever that key exists, even
     * if its value is empty.
     */
    private String stag;

    /**
     * May be null. The chain and category branches check it, but the banner branch calls getId on
     * it directly, so a banner module needs a node.
     */
    private CenterNode categoryNode;

    /**
     * Set only by parseBookList; stays null for modules that do not parse a book list.
     */
    private List<Subscribe> books;
    /**
     * Set by the card-style branches. It is null when their array is missing and no ad fills in,
     * and the chain branch may leave it empty after dropping an ad card.
     */
    private List<SubCenterCategory> categories;
    /**
     * Set only for the special cover and discount wide cover modules; otherwise
     * getSubCenterCategory builds a fallback.
     */
    private SubCenterCategory mSubCategory;

    /**
     * 推荐位置
     */
    private int recPosition;


    /**
     * 模块在首页位置
     */
    private final int position;

    /**
     * 用来标记不同用户数据更改
     */
    private boolean isChanged;

    /**
     * 限时活动结束时间戳
     */
    private long mTimeLimit;

    /**
     * 精彩书评列表
     */
    private List<AppActionInfo> mAppActionInfos;

    /**
     * Parses the header fields first, then the module-specific body; unknown module codes keep
     * only the header.
     */
    public CenterModule(CenterNode categoryNode, JSONObject jsonObject, int position) {
        this.categoryNode = categoryNode;
        module = jsonObject.optInt("module");
        name = jsonObject.optString("name");
        recomContent = jsonObject.optString("recomContent");
        p_action = jsonObject.optInt("p_action");
        stag = jsonObject.optString("sTag");
        p_id = jsonObject.optString("p_id");
        icon = jsonObject.optString("icon");
        JSONObject more = jsonObject.optJSONObject("more");
        if (more != null) {
            moreName = more.optString("name");
            // url is still null at this point, so the check always passes and more.url is taken;
            // without a more object url stays null.
            if (TextUtils.isEmpty(url)) {
                url = more.optString("url");
            }
            if (more.has("sTag")) {
                stag = more.optString("sTag");
            }
        }
        JSONObject refresh = jsonObject.optJSONObject("refresh");
        if (refresh != null) {
            refreshName = refresh.optString("name");
            refreshUrl = refresh.optString("url");
        }
        // Both must be assigned before the switch, because setGroup and parseBookList read
        // getPosition and getEventId. With isChanged false, getEventId can return a channel id.
        this.position = position;
        this.isChanged = false;

        String strModule = String.valueOf(module);
        JSONArray array;
        switch (module) {
            // Builds one card per banner, then merges the cached ads of source 47 for this node's
            // id into the list by their location.
            case MODULE_BANNERS: {
                array = jsonObject.optJSONArray("banners");
                if (array != null) {
                    categories = new ArrayList<SubCenterCategory>();
                    int length = array.length();
                    for (int p = 0; p < length; p++) {
                        SubCenterCategory category = new SubCenterCategory(array.optJSONObject(p), strModule, name, this.position, p + 1);
                        category.setGroup(getEventId(), getEventParams(category));
                        categories.add(category);
                    }
                    List<AdItem> adItems = new ArrayList<AdItem>();
                    // The ads are copied into a new list, so the sort below reorders only this
                    // copy.
                    adItems.addAll(PrisAdManager.getAdCache(categoryNode.getId(), 47));
                    if (adItems != null && adItems.size() > 0) {
                        // Sorts by location parsed as an integer, with an unparsable location
                        // counting as 0; e.g. locations 3, 1 and x end up ordered x, 1, 3.
                        Collections.sort(adItems, new Comparator<AdItem>() {
                            @Override
                            public int compare(AdItem lhs, AdItem rhs) {
                                int indexLhs = 0;
                                int indexRhs = 0;
                                try {
                                    indexLhs = Integer.parseInt(lhs.getLocation());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    indexRhs = Integer.parseInt(rhs.getLocation());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return indexLhs > indexRhs ? 1 : (indexLhs < indexRhs ? -1 : 0);
                            }
                        });

                        // Records locations already taken, so only the first ad for each location
                        // is used.
                        HashMap<Integer, String> positionMap = new HashMap<Integer, String>();
                        for (AdItem adItem : adItems) {
                            if (adItem != null) {
                                int index = 0;
                                try {
                                    index = Integer.parseInt(adItem.getLocation());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!positionMap.containsKey(index)) {
                                    positionMap.put(index, adItem.getId());
                                    // Location n inserts the ad as the n-th card. Because ads run
                                    // in ascending order and each insert grows the list, four
                                    // banners with ads at 2 and 6 end with one ad second and the
                                    // other sixth, while a location of 0 or 9 is dropped. These ad
                                    // cards get no setGroup call.
                                    if (index > 0 && index <= categories.size()) {
                                        categories.add(index - 1, new SubCenterCategory(adItem));
                                    } else if (index == categories.size() + 1) {
                                        categories.add(new SubCenterCategory(adItem));
                                    }
                                }
                            }

                        }

                    }
                }
            }
            break;
            // Cards come only from a non-empty chain array; the ad step below runs only when a
            // category node exists.
            case MODULE_CHAIN: {
                array = jsonObject.optJSONArray("chain");
                if (array != null && array.length() > 0) {
                    categories = new ArrayList<SubCenterCategory>();
                    int length = array.length();
                    for (int p = 0; p < length; p++) {
                        SubCenterCategory category = new SubCenterCategory(array.optJSONObject(p), strModule, name, this.position, p + 1);
                        category.setGroup(getEventId(), getEventParams(category));
                        categories.add(category);
                    }
                }

                if (categoryNode != null) {
                    // One ad of source 48 does one of three things. It becomes the only card when
                    // there are no cards, or it fills the first card's empty ad slot. When there
                    // is no ad, the list is cleared if its first card came from an ad.
                    AdItem item = PrisAdManager.getAdItemBySource(categoryNode.getId(), 48);

                    if (item != null) {
                        if (categories == null || categories.size() == 0) {
                            // A LinkedList holding just the ad card, which, unlike the banner ads,
                            // does get a statistics group.
                            categories = new LinkedList<SubCenterCategory>();
                            SubCenterCategory cate = new SubCenterCategory(item);
                            cate.setGroup(getEventId(), getEventParams(cate));
                            categories.add(cate);
                        } else {
                            // A first card that already carries an ad keeps it, and the cached ad
                            // is then not used.
                            if (!categories.get(0).hasAdItem()) {
                                //偷天换日，如果卡片无广告，塞个广告进去
                                categories.get(0).setAdItem(item);
                            }
                        }
                    } else if (categories != null
                            && categories.size() > 0
                            && categories.get(0).isFromAd()) {
                        //在没有广告的情况下，如果当前卡片数据是广告卡片，不显示
                        categories.clear();
                    }
                }

            }
            break;
            // Both two-banner codes read at most two entries; e.g. five banners yield two cards.
            case MODULE_TWO_BANNERS:
            case MODULE_TWO_BANNERS_HAS_TEXT:
                array = jsonObject.optJSONArray("banners");
                if (array != null) {
                    categories = new ArrayList<SubCenterCategory>();
                    int length = array.length();
                    for (int p = 0; p < length; p++) {
                        SubCenterCategory category = new SubCenterCategory(array.optJSONObject(p), strModule, name, this.position, p + 1);
                        category.setGroup(getEventId(), getEventParams(category));
                        categories.add(category);
                        if (p == 1) {//横排逻辑 只取两张
                            break;
                        }
                    }
                }
                break;
            // All these codes show books, so they parse the list array into books with per-module
            // caps and view types.
            case MODULE_THREE_ROW_ONE_COLUMN:
            case MODULE_THREE_ROW_ONE_COLUMN_SALE:
            case MODULE_TWO_ROW_THREE_COLUMN:
            case MODULE_THREE_ROW_ONE_COLUMN_READ:
            case MODULE_SINGLE_BOOK_LIST:
            case MODULE_THREE_ROW_TWO_COLUMN:
            case MODULE_TWO_ROW_FOUR_COLUMN:
            case MODULE_THREE_ROW_ONE_COLUMN_GUESS:
            case MODULE_ONE_ROW_FOUR_COLUMN_GUESS:
            case MODULE_BOOK_NOTE_LIST:
            case MODULE_ONE_ROW_THREE_COLUMN_RANK:
            case MODULE_ONE_ROW_FOUR_COLUMN:
                parseBookList(jsonObject, module);
                break;
            case MODULE_MONTHLY_SUBSCRIPTION_SERVICE:
                // Each monthly service entry becomes a card; a missing array leaves categories
                // null.
                array = jsonObject.optJSONArray("baoyue");
                if (array != null) {
                    categories = new ArrayList<SubCenterCategory>();
                    int length = array.length();
                    for (int p = 0; p < length; p++) {
                        SubCenterCategory category = new SubCenterCategory(array.optJSONObject(p), strModule, name, this.position, p + 1);
                        category.setGroup(getEventId(), getEventParams(category));
                        categories.add(category);
                    }
                }
                break;
            // Goes through parseBookList like the list codes; its first item keeps view type 5 and
            // every later item gets 9.
            case MODULE_FOUR_ROW_ONE_COLUMN_TEXT: {
                parseBookList(jsonObject, module);
            }
            break;
            case MODULE_CATEGORY:
                // Each label card also gets the node's id when a node exists.
                array = jsonObject.optJSONArray("labels");
                if (array != null && array.length() > 0) {
                    categories = new ArrayList<SubCenterCategory>();
                    int length = array.length();
                    for (int p = 0; p < length; p++) {
                        SubCenterCategory category = new SubCenterCategory(array.optJSONObject(p), strModule, name, this.position, p + 1);
                        category.setGroup(getEventId(), getEventParams(category));
                        if (categoryNode != null) {
                            category.setCategoryId(categoryNode.getId());
                        }
                        categories.add(category);
                    }
                }
                break;
            case MODULE_ROUNDED_USER_HEAD_PORTRAIT:
                array = jsonObject.optJSONArray("list");
                if (array != null) {
                    categories = new ArrayList<SubCenterCategory>();
                    int length = array.length();
                    for (int p = 0; p < length; p++) {
                        SubCenterCategory category = new SubCenterCategory(array.optJSONObject(p), strModule, name, this.position, p + 1);
                        category.setGroup(getEventId(), getEventParams(category));
                        categories.add(category);
                    }
                }
                break;
            // A single card built from the special object, with internal position 1.
            case MODULE_SPECIAL_SINGLE_COVER:
            case MODULE_SPECIAL_WIDE_COVER: {
                JSONObject specialJson = jsonObject.optJSONObject("special");
                mSubCategory = new SubCenterCategory(specialJson, strModule, name, this.position, 1);
                mSubCategory.setGroup(getEventId(), getEventParams(mSubCategory));
            }
            break;
            // The card uses internal position 0, and the books come from the special object's own
            // list. parseBookList reads that object directly, so this module needs it.
            case MODULE_SPECIAL_MULTI_COVER: {
                JSONObject specialJson = jsonObject.optJSONObject("special");
                mSubCategory = new SubCenterCategory(specialJson, strModule, name, this.position, 0);
                mSubCategory.setGroup(getEventId(), getEventParams(mSubCategory));
                parseBookList(specialJson, module);
            }
            break;
            case MODULE_DISCOUNT_WIDE_COVER:
                // Built from the whole module object rather than a sub-object, with type 1.
                mSubCategory = new SubCenterCategory(jsonObject);
                mSubCategory.setType(1);
                mSubCategory.setGroup(getEventId(), getEventParams(mSubCategory));
                break;
            case MODULE_DISCOUNT_LIMIT_TIME:
                // Only a positive time_limit is kept; otherwise it stays 0.
                if (jsonObject.optLong("time_limit") > 0) {
                    mTimeLimit = jsonObject.optLong("time_limit");
                }
                parseBookList(jsonObject, module);
                break;
            case MODULE_NAVIGATION: {
                // A missing shortCut array leaves categories null.
                JSONArray currentArray = jsonObject.optJSONArray("shortCut");
                if (currentArray != null) {
                    categories = new ArrayList<SubCenterCategory>();
                    int length = currentArray.length();
                    for (int p = 0; p < length; p++) {
                        SubCenterCategory category = new SubCenterCategory(currentArray.optJSONObject(p), strModule, name, this.position, p + 1);
                        category.setGroup(getEventId(), getEventParams(category));
                        categories.add(category);
                    }
                }
                break;
            }
            case MODULE_WONDERFUL_COMMENT: {
                // Entries become AppActionInfo objects and get no statistics group here.
                array = jsonObject.optJSONArray("list");
                if (array != null) {
                    mAppActionInfos = new ArrayList<AppActionInfo>();
                    int length = array.length();
                    for (int p = 0; p < length; p++) {
                        AppActionInfo info = new AppActionInfo(array.optJSONObject(p));
                        mAppActionInfos.add(info);
                    }
                }
            }
            break;
            // Unknown codes leave categories, books, mSubCategory and mAppActionInfos null.
            default:
                break;
        }
    }

    public int getModule() {
        return module;
    }

    public String getName() {
        return name;
    }

    public String getRecomContent() {
        return recomContent;
    }

    public String getMoreName() {
        return moreName;
    }

    public String getUrl() {
        return url;
    }

    public String getRefreshName() {
        return refreshName;
    }

    public String getRefreshUrl() {
        return refreshUrl;
    }

    public String getPid() {
        return p_id;
    }

    public String getIcon() {
        return icon;
    }

    public int getAction() {
        return p_action;
    }

    public String getStag() {
        return stag;
    }

    public int getPosition() {
        return position;
    }

    public void setRecPosition(int position) {
        recPosition = position;
    }

    public int getRecPosition() {
        return recPosition;
    }

    /**
     * Once true, getEventId and getExposureEventId return empty ids; the constructor's parsing
     * always saw false.
     */
    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    public boolean isChanged() {
        return this.isChanged;
    }

    public long getTimeLimit() {
        return mTimeLimit;
    }

    public List<Subscribe> getBooks() {
        return books;
    }

    public List<SubCenterCategory> getCategories() {
        return categories;
    }

    public List<AppActionInfo> getAppActionInfos() {
        return mAppActionInfos;
    }

    public CenterNode getCategoryNode() {
        return this.categoryNode;
    }

    /**
     * Returns the parsed card when there is one. Otherwise it builds a new card from the header
     * fields on every call, so changes to that card do not persist. The group is set only for a
     * non-empty event id.
     */
    public SubCenterCategory getSubCenterCategory() {
        SubCenterCategory subCategory;
        if (mSubCategory != null) {
            subCategory = mSubCategory;
        } else {
            subCategory = new SubCenterCategory(name, url, p_action, p_id, stag);
            subCategory.setType(0);
            subCategory.setParam1(String.valueOf(module));
            subCategory.setParam2(name);
            subCategory.setModulePosition(position);
            String id = getEventId();
            if (!TextUtils.isEmpty(id)) {
                subCategory.setGroup(id, getEventParams(subCategory));
            }
        }
        return subCategory;
    }

    /**
     * Always replaces books with a new list, so a missing list array gives an empty list. Each
     * entry becomes a Subscribe whose view type, module data and 1-based internal position are set
     * before its event parameters, because getEventParams reads that position.
     */
    private void parseBookList(JSONObject jsonObject, int mModule) {
        String strModule = String.valueOf(mModule);
        books = new ArrayList<Subscribe>();
        JSONArray array = jsonObject.optJSONArray("list");
        if (array != null) {
            int length = array.length();
            int limitCount = getLimitCount(mModule);
            // Caps the count by module; e.g. eight entries for the two-row four-column module give
            // five books, while -1 means no cap.
            if (limitCount != -1 && limitCount > 0 && length > limitCount) {
                length = limitCount;
            }
            for (int t = 0; t < length; t++) {
                Subscribe book = new Subscribe(array.optJSONObject(t), 2);
                int itemType = getBookItemViewType(mModule, t);
                book.setItemType(itemType);
                book.setModuleId(strModule);
                book.setModuleName(name);
                book.setModulePosition(position);
                book.setInternalPosition(t + 1);
                book.setEventParams(getEventId(), getEventParams(book));
                books.add(book);
            }
        }
    }

    /**
     * Returns -1 for uncapped modules. The four-column cases fall into default, which only breaks,
     * so they still return 4.
     */
    private int getLimitCount(int module) {
        int count = -1;

        switch (module) {
            case MODULE_ONE_ROW_THREE_COLUMN_RANK:
                count = 3;
                break;
            case MODULE_TWO_ROW_THREE_COLUMN:
            case MODULE_THREE_ROW_TWO_COLUMN:
                count = 6;
                break;
            case MODULE_TWO_ROW_FOUR_COLUMN:
                count = 5;
                break;
            case MODULE_ONE_ROW_FOUR_COLUMN_GUESS:
            case MODULE_ONE_ROW_FOUR_COLUMN:
                count = 4;
            default:
                break;
        }

        return count;
    }

    /**
     * 确定书籍条目的ViewType
     *
     * @param m     MODULE
     * @param index 索引
     */
    private int getBookItemViewType(int m, int index) {
        // Starts at 5, which survives only for index 0 of the four-row text and two-row
        // four-column modules; unlisted codes such as the single book list get 0. E.g. the two-row
        // four-column module gives 5, then 1 for every later book.
        int itemType = 5;

        switch (m) {
            case MODULE_TWO_ROW_THREE_COLUMN:
            case MODULE_ONE_ROW_FOUR_COLUMN_GUESS:
            case MODULE_ONE_ROW_FOUR_COLUMN:
                itemType = 1;
                break;
            case MODULE_THREE_ROW_TWO_COLUMN:
                itemType = 4;
                break;
            case MODULE_THREE_ROW_ONE_COLUMN:
            case MODULE_THREE_ROW_ONE_COLUMN_GUESS:
                itemType = 3;
                break;
            case MODULE_ONE_ROW_THREE_COLUMN_RANK:
                itemType = 2;
                break;
            case MODULE_FOUR_ROW_ONE_COLUMN_TEXT:
                if (index != 0) {
                    itemType = 9;
                }
                break;
            case MODULE_THREE_ROW_ONE_COLUMN_READ:
                itemType = 6;
                break;
            case MODULE_THREE_ROW_ONE_COLUMN_SALE:
                itemType = 7;
                break;
            case MODULE_TWO_ROW_FOUR_COLUMN:
                if (index != 0) {
                    itemType = 1;
                }
                break;

            default:
                itemType = 0;
                break;
        }

        return itemType;

    }

    /* --------------------------------------------------------
     *              统计数据
     * -------------------------------------------------------*/

    public String getExposureEventId() {
        // Maps the category node's name to an exposure id for the six listed channels.
        // Guess-you-like modules, a changed module, a null node or any other name give an empty
        // string.
        String id = "";
        if (!isChanged) {
            if (module == MODULE_ONE_ROW_FOUR_COLUMN_GUESS || module == MODULE_THREE_ROW_ONE_COLUMN_GUESS) {
                // 猜你喜欢模块不统计
            } else if (categoryNode != null) {
                String name = categoryNode.getName();
                if ("精选".equals(name)) {
                    id = "n-0";
                } else if ("免费".equals(name)) {
                    id = "n-1";
                } else if ("男生".equals(name)) {
                    id = "n-2";
                } else if ("女生".equals(name)) {
                    id = "n-3";
                } else if ("出版".equals(name)) {
                    id = "n-4";
                } else if ("听书".equals(name)) {
                    id = "n-5";
                }
            }
        }
        return id;
    }

    /**
     * Six fields for a book: id, module position, internal position, module code, ad flag 0 and no
     * ad id.
     */
    public String[] getExposureEventParams(Subscribe book) {
        String[] params = new String[6];
        params[0] = book.getId();
        params[1] = String.valueOf(getPosition());
        params[2] = String.valueOf(book.getInternalPosition());
        params[3] = String.valueOf(module);
        params[4] = "0";
        params[5] = "-";
        return params;
    }

    /**
     * The same six fields for a card, with ad flag 1 when the card came from an ad and the ad
     * item's id when one is attached.
     */
    public String[] getExposureEventParams(SubCenterCategory subCategory) {
        String[] params = new String[6];
        params[0] = subCategory.getId();
        params[1] = String.valueOf(getPosition());
        params[2] = String.valueOf(subCategory.getInternalPosition());
        params[3] = String.valueOf(module);
        params[4] = subCategory.isFromAd() ? "1" : "0";
        params[5] = subCategory.getAdItem() == null ? "-" : subCategory.getAdItem().getId();
        return params;
    }

    /**
     * Three fields: action id, module position and module code.
     */
    public String[] getExposureEventParams(AppActionInfo info) {
        String[] params = new String[3];
        params[0] = info.getActionId();
        params[1] = String.valueOf(getPosition());
        params[2] = String.valueOf(module);
        return params;
    }

    /**
     * Same rules as getExposureEventId but with the k prefix; called during parsing, when
     * isChanged is still false.
     */
    private String getEventId() {
        String id = "";
        if (!isChanged) {
            if (module == MODULE_ONE_ROW_FOUR_COLUMN_GUESS || module == MODULE_THREE_ROW_ONE_COLUMN_GUESS) {
                // 猜你喜欢模块不统计
            } else if (categoryNode != null) {
                String name = categoryNode.getName();
                if ("精选".equals(name)) {
                    id = "k-0";
                } else if ("免费".equals(name)) {
                    id = "k-1";
                } else if ("男生".equals(name)) {
                    id = "k-2";
                } else if ("女生".equals(name)) {
                    id = "k-3";
                } else if ("出版".equals(name)) {
                    id = "k-4";
                } else if ("听书".equals(name)) {
                    id = "k-5";
                }
            }
        }
        return id;
    }

    private String[] getEventParams(Subscribe subscribe) {
        String[] params = null;
        // Only the k-0 channel adds a fifth field tagging the item as a book; other channels get
        // four fields.
        if ("k-0".equals(getEventId())) {
            params = new String[5];
            params[0] = subscribe.getId();
            params[1] = String.valueOf(getPosition());
            params[2] = String.valueOf(subscribe.getInternalPosition());
            params[3] = String.valueOf(module);
            params[4] = "book";
        } else {
            params = new String[4];
            params[0] = subscribe.getId();
            params[1] = String.valueOf(getPosition());
            params[2] = String.valueOf(subscribe.getInternalPosition());
            params[3] = String.valueOf(module);
        }
        return params;

    }

    private String[] getEventParams(SubCenterCategory subCategory) {
        String[] params = null;
        // As for books, but the k-0 channel tags a card as other.
        if ("k-0".equals(getEventId())) {
            params = new String[5];
            params[0] = subCategory.getId();
            params[1] = String.valueOf(getPosition());
            params[2] = String.valueOf(subCategory.getInternalPosition());
            params[3] = String.valueOf(module);
            params[4] = "other";
        } else {
            params = new String[4];
            params[0] = subCategory.getId();
            params[1] = String.valueOf(getPosition());
            params[2] = String.valueOf(subCategory.getInternalPosition());
            params[3] = String.valueOf(module);
        }
        return params;

    }


}
