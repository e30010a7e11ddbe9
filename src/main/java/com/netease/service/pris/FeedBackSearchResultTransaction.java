package com.netease.service.pris;

/**
 * Feedback about search results: the text feedback of FeedBackTransaction, sent without a log file.
 */
public class FeedBackSearchResultTransaction extends FeedBackTransaction {

    public FeedBackSearchResultTransaction(String title, String content, String category) {
        super(title, content, category, false);
    }
}
