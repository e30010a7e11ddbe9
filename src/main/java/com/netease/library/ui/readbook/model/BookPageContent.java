package com.netease.library.ui.readbook.model;

/**
 * What a chapter's pay page shows: the text, and the price and original price of the chapter.
 * While loading is set, the page is drawn without them.
 */
public class BookPageContent {
    private final String content;
    private final int price;
    private final int originalPrice;
    private final boolean loading;

    public BookPageContent(String content, int price, int originalPrice, boolean loading) {
        this.content = content;
        this.price = price;
        this.originalPrice = originalPrice;
        this.loading = loading;
    }

    public String getContent() {
        return content;
    }

    public int getPrice() {
        return price;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public boolean isLoading() {
        return loading;
    }
}
