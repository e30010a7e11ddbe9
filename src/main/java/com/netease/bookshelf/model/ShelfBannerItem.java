package com.netease.bookshelf.model;

import com.netease.library.ui.base.adapter.entity.MultiItemEntity;

import org.json.JSONObject;

/**
 * A shelf banner: an image (item type 0) or a book (item type 1, when it names a book); type is the
 * target kind its click opens.
 */
public class ShelfBannerItem implements MultiItemEntity {
    private String id;
    private int type;
    private String title;
    private String imageUrl;
    private String content;
    private String readCount;
    private boolean playable;
    private String bookId;

    public ShelfBannerItem(JSONObject json) {
        id = json.optString("id");
        type = json.optInt("type");
        title = json.optString("title");
        imageUrl = json.optString("imageUrl");
        content = json.optString("content");
        readCount = json.optString("readCount");
        playable = json.optBoolean("playable");
        bookId = json.optString("bookId");
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    public String getReadCount() {
        return readCount;
    }

    public boolean isPlayable() {
        return playable;
    }

    public String getBookId() {
        return bookId;
    }

    @Override
    public int getItemType() {
        return bookId == null || bookId.length() == 0 ? 0 : 1;
    }
}
