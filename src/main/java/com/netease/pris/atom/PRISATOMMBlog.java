/*
 * Represents a pris:mblog node whose layout child is built as a LayoutTag. That LayoutTag keeps
 * references to its user, retweeted and translated children and, once parsed, to the first link
 * marked rel="translated". The getters read the name and profile_img_url attributes from the user
 * and retweeted children, and return null whenever the layout or the needed child is absent.
 */
package com.netease.pris.atom;

import com.netease.xml.XMLTag;

import java.util.Iterator;
import java.util.List;

public class PRISATOMMBlog extends XMLTag {

    LayoutTag layout;

    public PRISATOMMBlog() {
        super("pris:mblog");
    }

    @Override
    public XMLTag addChild(String tag, String value) {
        XMLTag child = new XMLTag(tag, value);
        // A layout child is replaced by a LayoutTag with the same name and value, so later
        // addChild calls on it go through LayoutTag.addChild. If there are several layout
        // children, the field keeps the last one.
        if (tag != null) {
            if (tag.equals("layout")) {
                layout = new LayoutTag(tag, value);
                child = layout;
            }
        }
        return addChild(child);
    }

    /**
     * 用户名
     * 
     * @return 用户名
     */
    public String getUserName() {
        String name = null;
        if (layout != null) {
            if (layout.user != null) {
                name = layout.user.getAttributeValue("name");
            }
        }
        return name;
    }

    public String getUserProfileImgUrl() {
        String url = null;
        if (layout != null) {
            if (layout.user != null) {
                url = layout.user.getAttributeValue("profile_img_url");
            }
        }
        return url;
    }

    /**
     * 转发信息中的用户名
     * 
     * @return 转发的用户名
     */
    public String getRetweetedName() {
        String name = null;
        if (layout != null) {
            if (layout.retweeted != null) {
                name = layout.retweeted.getAttributeValue("name");
            }
        }
        return name;
    }

    public String getRetweetedProfileImgUrl() {
        String url = null;
        if (layout != null) {
            if (layout.retweeted != null) {
                url = layout.retweeted.getAttributeValue("profile_img_url");
            }
        }
        return url;
    }

    /**
     * 内容节点：用户，转发，翻译信息
     */
    class LayoutTag extends XMLTag {

        XMLTag user;

        XMLTag retweeted;

        XMLTag translated;

        XMLTag translatedLink;

        public LayoutTag(String tag, String value) {
            super(tag, value);
        }

        @Override
        public XMLTag addChild(String tag, String value) {
            XMLTag child = new XMLTag(tag, value);
            // Each recognised name overwrites its field, so the last user, retweeted or translated
            // child wins. Every child, recognised or not, is appended.
            if (tag != null) {
                if (tag.equals("user")) {
                    user = child;
                } else if (tag.equals("retweeted")) {
                    retweeted = child;
                } else if (tag.equals("translated")) {
                    translated = child;
                }
            }
            return addChild(child);
        }

        @Override
        public void setValue(String value) {
            super.setValue(value);
        }

        @Override
        public void onParsed() {
            super.onParsed();
            // Scans the link children in order and stops at the first whose rel attribute is
            // "translated". If none matches, translatedLink keeps its previous value, which is
            // null unless set earlier.
            List<XMLTag> list = findChildren("link");
            if (list != null) {
                Iterator<XMLTag> iterator = list.iterator();
                while (iterator.hasNext()) {
                    XMLTag tag = iterator.next();
                    if ("translated".equals(tag.getAttributeValue("rel"))) {
                        translatedLink = tag;
                        return;
                    }
                }
            }
        }
    }
}
