package com.cydanex.commonreader;

/** An image of a book: its source and where it stands. */
public class ImageInfo {
    private final String url;
    private final BookProgress progress;

    public ImageInfo(String url, BookProgress progress) {
        this.url = url;
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public BookProgress getProgress() {
        return progress;
    }

    /** What the image overlay shows under the image: its source. */
    public String getDetail() {
        return url;
    }
}
