/*
 * Holds the book-store category filter options and turns the chosen values into a search URL.
 * parseFilters fills two parallel sets of maps, one for top filters and one for regular filters,
 * keyed by filter type, and seeds each chosen value and name with that type's first option.
 * getFilterUrl and isInitFilterState only read these maps, so parseFilters must run before either
 * of them.
 */
package com.netease.category.data;

import android.text.TextUtils;

import com.netease.pris.atom.data.CategoryFilter;
import com.netease.util.URLEncoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 书城书籍分类筛选项
 */
public class BookCategoryFilter {
    /**
     * Options for each top filter type, kept in insertion order. The two maps below hold the
     * chosen value and name for each type, and the three regular maps mirror them.
     */
    public LinkedHashMap<String, List<CategoryFilter>> mTopFilter = new LinkedHashMap<String, List<CategoryFilter>>();
    public HashMap<String, String> mTopFilterValueMap = new HashMap<String, String>();
    public HashMap<String, String> mTopFilterNameMap = new HashMap<String, String>();
    public LinkedHashMap<String, List<CategoryFilter>> mFilter = new LinkedHashMap<String, List<CategoryFilter>>();
    public HashMap<String, String> mFilterValueMap = new HashMap<String, String>();
    public HashMap<String, String> mFilterNameMap = new HashMap<String, String>();

    public static class CategoryFilterList {
        public String type;
        public boolean isTop;
        public List<CategoryFilter> catArray;
    }

    /**
     * All six maps are cleared first, so each call replaces earlier state. Each catArray needs at
     * least one option, because element 0 becomes the default. A repeated type overwrites the
     * earlier entry.
     */
    public void parseFilters(List<CategoryFilterList> filters) {
        mTopFilter.clear();
        mTopFilterValueMap.clear();
        mTopFilterNameMap.clear();

        mFilter.clear();
        mFilterValueMap.clear();
        mFilterNameMap.clear();

        for (CategoryFilterList filterList : filters) {
            String type = filterList.type;
            String defName = filterList.catArray.get(0).getName();
            String defVal = String.valueOf(filterList.catArray.get(0).getValue());
            if (filterList.isTop) {
                mTopFilter.put(type, filterList.catArray);
                mTopFilterValueMap.put(type, defVal);
                mTopFilterNameMap.put(type, defName);
            } else {
                mFilter.put(type, filterList.catArray);
                mFilterValueMap.put(type, defVal);
                mFilterNameMap.put(type, defName);
            }
        }
    }


    /**
     * With defCatId "3" and regular values {subCat:"7", sort:"1"}, subCat replaces the category
     * and is not appended, giving "/source/v2/searchBook.json?catId=7&sort=1", followed by the top
     * filters. A subCat of "0" keeps defCatId and is appended like any other key. Parameter order
     * follows HashMap iteration.
     */
    public String getFilterUrl(String defCatId) {
        StringBuilder param = new StringBuilder();
        String catId = defCatId;
        for (String key : mFilterValueMap.keySet()) {
            String val = mFilterValueMap.get(key);
            if (key.equalsIgnoreCase("subCat") && !"0".equals(val)) {
                catId = val;
                continue;
            }
            param.append("&").append(key).append("=").append(URLEncoder.encode(val));
        }
        for (String key : mTopFilterValueMap.keySet()) {
            String val = mTopFilterValueMap.get(key);
            param.append("&").append(key).append("=").append(URLEncoder.encode(val));
        }
        String url = "/source/v2/searchBook.json" + "?catId=" + catId;
        url += param.toString();
        return url;
    }

    /**
     * Returns true only when every type still has its first option's name chosen, which is the
     * state parseFilters leaves behind.
     */
    public boolean isInitFilterState() {
        for (String key : mTopFilter.keySet()) {
            if (!TextUtils.equals(mTopFilter.get(key).get(0).getName(), mTopFilterNameMap.get(key))) {
                return false;
            }
        }
        for (String key : mFilter.keySet()) {
            if (!TextUtils.equals(mFilter.get(key).get(0).getName(), mFilterNameMap.get(key))) {
                return false;
            }
        }
        return true;
    }

}
