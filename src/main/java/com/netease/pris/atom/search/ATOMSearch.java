package com.netease.pris.atom.search;

import com.netease.xml.XMLTag;

/**
 * The opensearch paging values of a feed (itemsPerPage, Query, startIndex, totalResults).
 */
public class ATOMSearch {

    XMLTag itemsPerPage;
    XMLTag query;
    XMLTag startIndex;
    XMLTag totalResults;

    public void setItemsPerPage(XMLTag tag) {
        itemsPerPage = tag;
    }

    public void setQuery(XMLTag tag) {
        query = tag;
    }

    public void setStartIndex(XMLTag tag) {
        startIndex = tag;
    }

    public void setTotalResults(XMLTag tag) {
        totalResults = tag;
    }

    public int getItemsPerPage() {
        return itemsPerPage != null ? itemsPerPage.getTextAsInt(0) : 0;
    }

    public int getStartIndex() {
        return startIndex != null ? startIndex.getTextAsInt(0) : 0;
    }

    public int getTotalResults() {
        return totalResults != null ? totalResults.getTextAsInt(0) : 0;
    }

    public String getQuery() {
        return query != null ? query.getAttributeValue("searchTerms") : null;
    }
}
