/*
 * Holds one search keyword and its metadata, filled from a history database row, a feed XML tag, a
 * JSON object or a plain string, with each source setting a different subset of fields. Rows read
 * from the cursor are marked as history, while the other sources keep the default type unless the
 * XML "t" attribute overrides it. Predicates sort a word into exact matches (id present), category
 * links (href present) or plain search words (neither). Ordering, hashing and equality all use
 * only the word text.
 */
package com.netease.pris.atom.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.xml.XMLTag;

import org.json.JSONObject;

public class SearchWord implements Comparable<SearchWord> {
    
	private String mWord;
	private String mDisplayWord;
	private String mId;
	private String mHref;
	private String mCover;
	private String mAuthor;
	private String mDesc;
	private int mType = TYPE_DEFAULT;
	private int mBookType;
	private int mShowDetail;
	private int mSearchType;
	private String mSearchBookId; 
	
	private DataCategory mCategory;

	private static final int TYPE_DEFAULT = 1;
	private static final int TYPE_HISTORY = 0;
	private static final int SHOW_DETAIL = 1;
	
    /**
     * Column order here must match the C_ indices below: index 1 is content, 3 is search_type and
     * 4 is search_id.
     */
    public static String[] PROJECTION = new String[] { 
    	"_id",
    	"content",
    	"timestamp",
    	"search_type",
    	"search_id"
    };

    private static final int C_SEARCH_WORD = 1;
    private static final int C_SEARCH_TYPE = 3;
    private static final int C_SEARCH_BOOK_ID = 4;
    
    /**
     * The cursor must come from a query using PROJECTION and be positioned on a row, since columns
     * are read by fixed index.
     */
    public SearchWord(Cursor c) {
    	mWord = c.getString(C_SEARCH_WORD);
    	mSearchType = c.getInt(C_SEARCH_TYPE);
    	mSearchBookId = c.getString(C_SEARCH_BOOK_ID);
    	mType = TYPE_HISTORY;
    }

    public SearchWord(String word, DataCategory category) {
        mWord = word;
        mCategory = category;
    }

    public SearchWord(String word) {
        mWord = word;
    }
    
    public SearchWord(XMLTag tag, DataCategory category) {
        mWord = tag.getValue();
        mId = tag.getAttributeValue("id");
        mHref = tag.getAttributeValue("href");
        mCover = tag.getAttributeValue("cover");
        mAuthor = tag.getAttributeValue("author");
        // A missing "t" attribute leaves the default type, but a "t" of 0 would make isHistory
        // report true.
        mType = tag.getAttributeInt("t", TYPE_DEFAULT);
        mDesc = tag.getAttributeValue("d");
        mCategory = category;
        // bookType and showDetail are only read here, so objects from other constructors keep 0
        // for both.
        mBookType = tag.getAttributeInt("bookType", 0);
        mShowDetail = tag.getAttributeInt("showDetail", 0);
    }
    
    public SearchWord(JSONObject obj) {
        mDesc = obj.optString("desc");
        mWord = obj.optString("words");
        String category = obj.optString("category");
        // optString returns an empty string for a missing key, so the length check skips absent
        // categories; an unrecognised value leaves mCategory null, which makes every category
        // predicate false.
        if(category != null && category.length() > 0) {
        	if(category.equals("news")) {
        		mCategory = DataCategory.Subscribe;
        	} else if(category.equals("book")) {
        		mCategory = DataCategory.Book;
        	} else if(category.equals("article")) {
        		mCategory = DataCategory.Article;
        	}
        }
    }
    
    public int getSearchType() {
    	return mSearchType;
    }
    
    public String getSearchBookId() {
    	return mSearchBookId;
    }
    
    public DataCategory getDataCategory() {
    	return mCategory;
    }
    
    public boolean isBookSearchWord() {
        return mCategory == DataCategory.Book || mCategory == DataCategory.Baoyue;
    }

    public boolean isMagazineSearchWord() {
        return mCategory == DataCategory.Magazine;
    }
    /**
     * 是否精确匹配搜索关键字
     */
    public boolean isExactSearchWord() {
        return mId != null && mId.length() > 0;
    }

    /**
     * 是否需要显示详情
     */
    public boolean isNeedShowDetail() {
        // Only a showDetail value of exactly 1 counts; 0 or any other number means no detail.
        return SHOW_DETAIL == this.mShowDetail;
    }
    
    /**
     * 是否精确匹配搜索封面关键字
     */
    public boolean isExactSearchCover() {
        // TextUtils.isEmpty treats both null and "" as empty, so an id and a cover must both be
        // non-empty.
        return !TextUtils.isEmpty(mId) && !TextUtils.isEmpty(mCover);
    }

    /**
     * 是否精确匹配分类搜索关键字
     */
    public boolean isExactCategorySearchWord() {
        return mHref != null && mHref.length() > 0;
    }

    public boolean isSearchWord() {
        // True only when neither isExactSearchWord nor isExactCategorySearchWord holds.
        return (mId == null || mId.length() == 0) && (mHref == null || mHref.length() == 0);
    }
    
    public boolean isHistory() {
    	return mType == TYPE_HISTORY;
    }
    
    public String getSearchWord() {
        return mWord;
    }

    public String getSearchDisplayWord() {
        return mDisplayWord;
    }

    public void setSearchDisplayWord(String word) {
        mDisplayWord = word;
    }
    
    public String getSearchDesc() {
    	return mDesc;
    }
    
    public String getSearchId() {
        return mId;
    }

    public void setSearchId(String searchId) {
        mId = searchId;
    }
    
    public String getSearchHref() {
        return mHref;
    }
    
    public String getSearchCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }
    
    public String getSearchAuthor() {
        return mAuthor;
    }

    public boolean isAudioBook() {
        // Only a bookType of exactly 21 reports true, and bookType is set only by the XML
        // constructor.
        return mBookType == 21;
    }
    
    @Override
    public int compareTo(SearchWord another) {
        // A null word here throws NullPointerException; the comparison is plain lexicographic
        // String order.
        return mWord.compareTo(another.mWord);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o instanceof String) {
                // A bare String is also accepted, so a word "abc" equals the string "abc"; other
                // types fall back to identity.
                return mWord.equals(o);
            } else if (o instanceof SearchWord) {
                return mWord.equals(((SearchWord) o).mWord);
            }
        }
        return super.equals(o);
    }
    
    @Override
    public int hashCode() {
        // Hashes only the word so that it stays consistent with equals between SearchWord objects.
        return mWord.hashCode();
    }
    
    @Override
    public String toString() {
        return mWord;
    }


}
