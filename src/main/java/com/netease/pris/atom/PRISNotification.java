/*
 * Models a pris:notification node and, once parsing finishes, turns selected descendants into
 * wrapper objects: recommended apps, a combined message list and content updates. It also records
 * the updated dates of the messages and content_update sections. PrisMessage reads its title, id,
 * href and other fields straight from the wrapped tag's attributes. It can be passed through a
 * Parcel, which carries only those attributes and the text value. Lists stay null when their
 * section or entries are absent.
 */
package com.netease.pris.atom;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.atom.data.Subscribe;
import com.netease.util.ISO8601DateFormat;
import com.netease.xml.XMLTag;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PRISNotification extends XMLTag {

    List<RecommendApp> recommendApps;

    List<PrisMessage> messages;

    Date messagesUpdated;

    List<PrisMessage> contentUpdates;

    Date contentUpdated;

    /**
     * Returns null for a null string or for any parse failure, so callers get no date rather than
     * an exception.
     */
    private static Date parseDate(String dateString) {
        if (dateString != null) {
            try {
                return ISO8601DateFormat.sharedInstance().parse(dateString);
            } catch (Exception e) {

            }
        }
        return null;
    }

    public PRISNotification() {
        super("pris:notification");
    }

    @Override
    public void onParsed() {
        /**
         * 推荐的应用列表
         */
        XMLTag recmdTag = findChild("pris:app_recommend");
        // Each pris:app child is wrapped, in document order, as a RecommendApp holding the tag
        // itself.
        if (recmdTag != null) {
            List<XMLTag> appTags = recmdTag
                    .findChildren("pris:app");
            if (appTags != null) {
                recommendApps = new LinkedList<RecommendApp>();
                for (XMLTag tag : appTags) {
                    RecommendApp app = new RecommendApp();
                    app.setTag(tag);
                    recommendApps.add(app);
                }
            }
        }
        /**
         * 消息列表
         */
        XMLTag msgsTag = findChild("pris:messages");
        if (msgsTag != null) {
            // The updated attribute is parsed even when there are no messages; a missing or
            // malformed value leaves messagesUpdated null.
            messagesUpdated = parseDate(msgsTag
                    .getAttributeValue("updated"));

            List<XMLTag> msgTags = msgsTag
                    .findChildren("pris:message");
            if (msgTags != null) {
                messages = new LinkedList<PrisMessage>();
                for (XMLTag tag : msgTags) {
                    PrisMessage msg = new PrisMessage();
                    msg.setTag(tag);
                    messages.add(msg);
                }
            }
            // pris:newmessage entries are appended after all pris:message entries, and the list is
            // created here if no pris:message existed.
            msgTags = msgsTag
                    .findChildren("pris:newmessage");
            if (msgTags != null) {
                if (messages == null)
                    messages = new LinkedList<PrisMessage>();
                for (XMLTag tag : msgTags) {
                    PrisMessage msg = new PrisMessage();
                    msg.setTag(tag);
                    messages.add(msg);
                }
            }
        }
        /**
         * 内容更新数据
         */
        XMLTag updateTag = findChild("pris:content_update");
        if (updateTag != null) {
            // Each pris:source is wrapped as a PrisMessage too, so content updates share the
            // message getters.
            contentUpdated = parseDate(updateTag
                    .getAttributeValue("updated"));
            List<XMLTag> sourceTags = updateTag
                    .findChildren("pris:source");
            if (sourceTags != null) {
                contentUpdates = new LinkedList<PrisMessage>();
                for (XMLTag tag : sourceTags) {
                    PrisMessage msg = new PrisMessage();
                    msg.setTag(tag);
                    contentUpdates.add(msg);
                }
            }
        }
    }

    public List<PrisMessage> getMessages() {
        return messages;
    }

    public static class RecommendApp {

        XMLTag tag;

        protected void setTag(XMLTag tag) {
            this.tag = tag;
        }
    }

    public static class PrisMessage implements Parcelable {
        /**
         * These maps start empty, change only through the setters, and are not written to a
         * Parcel.
         */
        Map<String, Subscribe> subscribes = new HashMap<String, Subscribe>();
        Map<String, Subscribe> otherSubscribes = new HashMap<String, Subscribe>();
        XMLTag tag;
        byte flag;

        public PrisMessage() {
        }

        public PrisMessage(Parcel in) {
            // The first byte says whether a tag was written. When it was, the tag is rebuilt as
            // pris:message from the fields in writeToParcel order. A pris:newmessage or
            // pris:source tag therefore comes back under that name, without child tags such as
            // xhtml.
            if (in.readByte() != 0) {

                this.flag = in.readByte();
                this.tag = new XMLTag("pris:message");
                this.tag.setAttribute("title", in.readString());
                this.tag.setAttribute("id", in.readString());
                this.tag.setAttribute("sourceid", in.readString());
                this.tag.setAttribute("href", in.readString());
                this.tag.setAttribute("type", in.readString());
                this.tag.setAttribute("updated", in.readString());
                this.tag.setValue(in.readString());
                // popup is written as an int and restored as its decimal string, so getPopup reads
                // the same number back.
                this.tag.setAttribute("popup", String.valueOf(in.readInt()));
            } else {
                this.flag = in.readByte();
            }

        }

        public Map<String, Subscribe> getSubscribes() {
            return subscribes;
        }

        public void setSubscribes(Map<String, Subscribe> subscribes) {
            this.subscribes = subscribes;
        }

        public Map<String, Subscribe> getOtherSubscribes() {
            return otherSubscribes;
        }

        public void setOtherSubscribes(
                Map<String, Subscribe> otherSubscribes) {
            this.otherSubscribes = otherSubscribes;
        }

        public XMLTag getTag() {
            return tag;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            // A presence byte precedes the flag so the reader knows whether the eight tag fields
            // follow; this order must match the Parcel constructor.
            if (this.tag == null) {
                dest.writeByte((byte) 0);
                dest.writeByte(this.flag);
            } else {
                dest.writeByte((byte) 1);
                dest.writeByte(this.flag);
                dest.writeString(this.getTitle());
                dest.writeString(this.getId());
                dest.writeString(this.getSourceId());
                dest.writeString(this.getHref());
                dest.writeString(this.getAttribute("type"));
                dest.writeString(this.getUpdated());
                // getContent turns a null value into an empty string, so an unparceled message has
                // the value "" instead of null.
                dest.writeString(this.getContent());
                dest.writeInt(this.getPopup());
            }
        }

        private String getAttribute(String key) {
            return tag != null ? tag.getAttributeValue(key) : null;
        }

        protected void setTag(XMLTag tag) {
            this.tag = tag;
        }

        public String getTitle() {
            return getAttribute("title");
        }

        public String getId() {
            return getAttribute("id");
        }

        public String getSourceId() {
            return getAttribute("sourceid");
        }

        public String getContent() {
            String str = null;
            if (tag != null) {
                str = tag.getValue();
            }
            // Never returns null: a missing tag or value yields an empty string.
            return str == null ? "" : str;
        }

        public String getXhtmlContent() {
            String str = null;
            if (tag != null) {
                // Reads the value of the xhtml child that findChild returns, or an empty string
                // when the tag or that child is missing.
                XMLTag xhtml = tag.findChild("xhtml");
                if (xhtml != null) {
                    str = xhtml.getValue();
                }
            }
            return str == null ? "" : str;
        }

        /**
         * Does nothing when there is no tag or no xhtml child; it never creates one.
         */
        public void setXhtmlContent(String content) {
            if (tag != null) {
                XMLTag xhtml = tag.findChild("xhtml");
                if (xhtml != null) {
                    xhtml.setValue(content);
                }
            }
        }

        public String getHref() {
            return getAttribute("href");
        }

        public int getPopup() {
            // A present tag without a popup attribute defaults to 1, while a missing tag gives 0.
            return tag != null ? tag.getAttributeInt("popup", 1) : 0;
        }

        public String getUpdated() {
            return getAttribute("updated");
        }

        public Date getDate() {
            return parseDate(getUpdated());
        }

        /** Atom's type rule: "text", the default when absent, is plain; "html"/"xhtml" are markup. */
        public boolean isPlainText() {
            String type = getAttribute("type");
            return type == null || "text".equalsIgnoreCase(type);
        }

        public static final Parcelable.Creator<PrisMessage> CREATOR = new Parcelable.Creator<PrisMessage>() {
            @Override
            public PrisMessage createFromParcel(Parcel in) {
                return new PrisMessage(in);
            }

            @Override
            public PrisMessage[] newArray(int size) {
                return new PrisMessage[size];
            }
        };
    }

}
