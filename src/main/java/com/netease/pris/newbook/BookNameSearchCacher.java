/*
 * Accumulates book-name search results and the keywords already searched. addSearches records the
 * keyword and the first result seen for each book name. containsKeyword, filterAvailable and
 * getSearch read that state back, so callers can skip repeat keywords and keep only names whose
 * result has hasMulti() true or a target id.
 */
package com.netease.pris.newbook;

import com.netease.pris.atom.data.BookNameSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookNameSearchCacher {

    private Map<String, BookNameSearch> searchByName = new HashMap<String, BookNameSearch>();
    private List<String> searchKeywords = new ArrayList<String>();

    public void addSearches(List<BookNameSearch> bookNameSearches, String keyword) {
        if (bookNameSearches == null || bookNameSearches.size() == 0)
            return;
        // Null or empty keywords are not recorded, and each keyword is stored only once.
        if (keyword != null && !keyword.equals("") && !searchKeywords.contains(keyword)) {
            searchKeywords.add(keyword);
        }
        for (BookNameSearch bookNameSearch : bookNameSearches) {
            if (bookNameSearch != null) {
                String bookName = bookNameSearch.getBookName();
                // The first result wins; a later search returning the same name does not replace
                // it.
                if (bookName != null && !searchByName.containsKey(bookName)) {
                    searchByName.put(bookName, bookNameSearch);
                }
            }
        }
    }

    public boolean containsKeyword(String tag) {
        return searchKeywords.contains(tag);
    }

    public List<String> filterAvailable(List<String> bookNames) {
        // Returns null, not an empty list, for null or empty input.
        if (bookNames == null || bookNames.size() == 0)
            return null;
        List<String> ret = new ArrayList<String>();
        for (String bookName : bookNames) {
            if (bookName == null)
                continue;
            if (searchByName.containsKey(bookName)) {
                BookNameSearch bookNameSearch = searchByName.get(bookName);
                if (bookNameSearch != null) {
                	boolean canSearch = false;
                	String targetId = bookNameSearch.getTargetId();
                	// For example, a result with hasMulti() false and a null target id is dropped
                	// from the output.
                	if(bookNameSearch.hasMulti() || (targetId != null)){
                		canSearch = true;
                	}
                	if(canSearch){
                		ret.add(bookName);
                	}
                }
            }
        }
        return ret;
    }
    
    public BookNameSearch getSearch(String bookName){
    	return searchByName.containsKey(bookName) ? searchByName.get(bookName) : null;
    }

}
