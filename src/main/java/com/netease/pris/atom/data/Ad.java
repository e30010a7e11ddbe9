/*
 * Data holder for one ad: its link, image content, expiry, id and title, plus a list of images
 * with local path, URL and duration.
 */
package com.netease.pris.atom.data;

import java.util.LinkedList;

public class Ad {
    public String mHref;
    public String mImgContent;
    public long mExpires;
    public String mId;
    public String mTitle;

    public LinkedList<Img> mImages;

    public static class Img {
        public String mLocalPath;
        public String mURL;
        public int mDuration;
    }
}
